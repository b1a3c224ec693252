package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.taldedor.player.activity.fragment.LoginFormFragment;
import com.taldedor.player.activity.fragment.RegisterActivationFragment;

/**
 * Sign-in screen: hosts LoginFormFragment in lytContainer; the fragments that follow it (code entry,
 * registration activation) replace it there, and LoginCodeFragment sets RESULT_OK when the login
 * finishes. The extras description, submitText and productId are read by the fragments.
 */
public class LoginActivity extends AvaaActivity {
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // act_login is OldLoginActivity's password form; this screen uses the container layout.
        setContentView(LayoutIds.act_login_old);
        scrollView = (ScrollView) findViewById(ViewIds.scrollView);
        // Only on first creation. After recreation the fragment manager restores the current
        // fragment itself, and adding here would stack a second form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.lytContainer, new LoginFormFragment())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 is the messaging app opened by RegisterActivationFragment: polling for the
        // activation starts with the code it sent, as in RegisterActivity.
        if (requestCode == 123) {
            // The tag must match the one the fragment was added under. The result is ignored when
            // that fragment is not present.
            RegisterActivationFragment fragment = (RegisterActivationFragment) getSupportFragmentManager().findFragmentByTag("register_activation_fragment");
            if (fragment != null)
                fragment.startActivationPolling(RegisterActivationFragment.smsCode);
        }
    }

    /**
     * Scrolls the form back to its top once the current layout pass is done, so a fragment that
     * has just replaced another one starts at its first field.
     */
    public void postScrollToTop() {
        // Posted, so the scroll runs after the layout pass and sees the new fragment's height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }
}
