package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.utils.StringUtils;

import app.util.ArabicText;

import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.UserService;

/**
 * A {@link Fragment} which lets users to enter their email address and/or mobile number
 * to send a request to server for password reset.
 */
public class ForgotPassFormFragment extends Fragment implements ApiCallback, View.OnClickListener {
    /**
     * Default fragment view
     */
    private View view;
    /**
     * Activity which holds this fragment
     */
    private Activity activity;
    /**
     * UI inputs
     */
    private EditText mobileEdit, emailEdit;
    /**
     * UI buttons
     */
    private Button submitButton, cancelButton;

    /**
     * This method finds reference to views and prepares click listeners
     */
    private void bindViews() {
        this.mobileEdit = (EditText) this.view.findViewById(ViewIds.edtMobile);
        this.emailEdit = (EditText) this.view.findViewById(ViewIds.edtEmail);
        this.submitButton = (Button) this.view.findViewById(ViewIds.btnSubmit);
        this.cancelButton = (Button) this.view.findViewById(ViewIds.btnCancel);
        this.submitButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onError(int code, String msg) {
        PlayerApp.showShortToast(msg);
    }

    /**
     * Server response contains an alert message stored in {@code msg}
     * and {@code reset_code} optionally stored in {@code data}.
     * Both are passed on to {@link ForgotPassCodeFragment}.
     */
    @Override
    public void onSuccess(JSONObject response) {
        try {
            Fragment f = new ForgotPassCodeFragment();
            Bundle args = new Bundle();
            // The message is required and the data is optional. If the message is missing the
            // JSONException is logged and no navigation happens.
            args.putString("msg", response.getString("msg"));
            args.putString("data", response.optString("data"));
            f.setArguments(args);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            /*
             * animations for right to left appearance
             */
            fragmentTransaction.setCustomAnimations(AnimationIds.slide_in_right, AnimationIds.slide_out_left);
            /*
             * put the code fragment into the fragment container.
             */
            fragmentTransaction.replace(ViewIds.lytFragmentContainer, f, "forgot_pass_code_fragment");

            // The transaction is added to the back stack, so Back returns to the form.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (JSONException e) {
            PlayerApp.logError("FORGOT_PASS_FORM_FRAGMENT", e.getMessage(), e.fillInStackTrace());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == this.submitButton) {
            String mobile = this.mobileEdit.getText().toString();
            String email = this.emailEdit.getText().toString();
            // At least one of mobile or email is required, and any field that is filled in must be
            // valid.
            if (mobile.equals("") && email.equals("")) {
                PlayerApp.showConfirmDialog(this.activity, 0, "",
                        getString(StringResourceIds.profile_err_email_or_mobile_is_required));
            } else if (!mobile.equals("") && !StringUtils.isNotNull(mobile)) {
                String msg = StringUtils.formatNamedArrays(getString(StringResourceIds.public_err_field_invalid),
                        new String[]{"value", "field"}, new String[]{mobile, getString(StringResourceIds.profile_lbl_mobile)});
                PlayerApp.showConfirmDialog(this.activity, 0, "", msg);
            } else if (!email.equals("") && !StringUtils.isValidEmail(email)) {
                String msg = StringUtils.formatNamedArrays(getString(StringResourceIds.public_err_field_invalid),
                        new String[]{"value", "field"}, new String[]{email, getString(StringResourceIds.profile_lbl_email)});
                PlayerApp.showConfirmDialog(this.activity, 0, "", msg);
            } else {
                // The mobile value is passed for two parameters.
                UserService.requestPasswordReset(activity, mobile, mobile, email, this);
            }
            // The keyboard is hidden whether or not the request was sent.
            PlayerApp.hideKeyboard(this.getActivity());
        } else if (view == this.cancelButton) {
            Intent i = new Intent(activity, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        this.view = inflater.inflate(LayoutIds.frg_forgot_password, container, false);
        this.bindViews();
        ArabicText.fixView(this.view);
        return view;
    }
}
