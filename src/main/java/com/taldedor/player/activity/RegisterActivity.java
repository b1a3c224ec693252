/*
 * Hosts the registration flow inside lytFragmentContainer. onCreate shows
 * RegisterActivationFragment when the intent carries both msg and data, and RegisterFragment
 * otherwise; either one is added under the tag register_activation_fragment. A result for request
 * code 123 restarts activation polling on the fragment found by that tag. Back either finishes
 * this activity or opens Login or Home with CLEAR_TOP.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.UserSession;

import com.taldedor.player.activity.fragment.RegisterActivationFragment;
import com.taldedor.player.activity.fragment.RegisterFragment;

public class RegisterActivity extends AvaaActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cast assumes the tagged fragment is a RegisterActivationFragment.
        if (requestCode == 123)
            ((RegisterActivationFragment) getSupportFragmentManager().findFragmentByTag("register_activation_fragment")).startActivationPolling(RegisterActivationFragment.smsCode);
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // Does not call super, so Back never pops the fragment back stack here. A non-empty skip
        // title just closes this screen. Otherwise the user goes to Login when logged out and to
        // Home when logged in.
        if (getIntent().getStringExtra("btn_skip_title") != null && !getIntent().getStringExtra("btn_skip_title").equals(""))
            finish();
        else {
            if (UserSession.isLoggedOut())
                intent = new Intent(this, LoginActivity.class);
            else
                intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.act_register);
        // After recreation the fragment manager restores the fragments it had, so adding one again
        // would create a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        
        Fragment registerFragment;

        if (getIntent().hasExtra("msg") && getIntent().hasExtra("data")) {
            registerFragment = new RegisterActivationFragment();

            Bundle args = new Bundle();
            args.putString("msg", getIntent().getStringExtra("msg"));
            args.putString("data", getIntent().getStringExtra("data"));
            args.putString("btn_skip_title", getIntent().getStringExtra("btn_skip_title"));
            registerFragment.setArguments(args);
        } else {
            registerFragment = new RegisterFragment();
        }

        // Both fragment types share this tag, and onActivityResult finds the fragment by it.
        ft.add(ViewIds.lytFragmentContainer, registerFragment, "register_activation_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }
}
