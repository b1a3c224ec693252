/*
 * Hosts the forgot-password fragments. A first start adds the form fragment. A result for request
 * 123 makes the code fragment, found by its tag, start polling with the static reset code,
 * whatever the result code is. Back always returns to the login screen, with CLEAR_TOP, instead of
 * popping fragments.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.taldedor.player.activity.fragment.ForgotPassCodeFragment;
import com.taldedor.player.activity.fragment.ForgotPassFormFragment;

public class ForgotPasswordActivity extends FragmentActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            ForgotPassCodeFragment fragment = (ForgotPassCodeFragment) getSupportFragmentManager().findFragmentByTag("forgot_pass_code_fragment");
            fragment.startPolling(ForgotPassCodeFragment.resetCode);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.act_forgot_password);
        // After recreation the fragment manager restores the fragments itself, so adding the form
        // here again would duplicate it.
        if (savedInstanceState != null) {
            return;
        }

        ForgotPassFormFragment formFragment = new ForgotPassFormFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(ViewIds.lytFragmentContainer, formFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
