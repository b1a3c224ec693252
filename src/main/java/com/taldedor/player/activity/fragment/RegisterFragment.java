/*
 * Validates the registration form and sends it through UserService.register, with this fragment as
 * the callback. submit checks the fields and keeps the mobile number. onSuccess reads the answer:
 * it either swaps in RegisterActivationFragment with the message, the raw data and the mobile as
 * arguments, or it shows the message and closes the host when that dialog is dismissed. The host
 * activity kept in onAttach is used for dialogs, for the request and for closing.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.api.ApiCallback;
import app.api.UserService;
import app.dialog.TermsDialog;
import app.res.AnimationIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} with the registration form of the password login: mobile, optional email,
 * password twice and the terms. The mobile number is also the user name. When the server answers
 * with an activation {@code code} in {@code data}, {@link RegisterActivationFragment} takes over;
 * otherwise its message is shown and the screen closes.
 */
public class RegisterFragment extends Fragment implements ApiCallback, View.OnClickListener {
    /**
     * Version of the terms the checkbox accepts; sent as terms_accepted_version.
     */
    private static final int TERMS_VERSION = 1;
    /**
     * The inflated form. It stays null when onCreateView gets no container, and then bindViews
     * never runs.
     */
    private View view;
    private Activity activity;
    private EditText mobileEdit, emailEdit, passwordEdit, confirmPasswordEdit;
    private CheckBox termsCheck;
    private TextView termsText;
    private Button submitButton, cancelButton;
    /**
     * This is kept from submit until onSuccess, which passes it on as the "user" argument.
     */
    private String mobile;

    private void bindViews() {
        mobileEdit = (EditText) view.findViewById(ViewIds.edtMobile);
        emailEdit = (EditText) view.findViewById(ViewIds.edtEmail);
        passwordEdit = (EditText) view.findViewById(ViewIds.edtPassword);
        confirmPasswordEdit = (EditText) view.findViewById(ViewIds.edtConfirmPassword);
        termsCheck = (CheckBox) view.findViewById(ViewIds.chkTermsAndConditions);
        termsText = (TextView) view.findViewById(ViewIds.txtTermsAndConditions);
        submitButton = (Button) view.findViewById(ViewIds.btnSubmit);
        cancelButton = (Button) view.findViewById(ViewIds.btnCancel);
        // The terms text, not the checkbox, opens the terms dialog.
        termsText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private String invalidFieldMessage(String value, int fieldName) {
        // Fills the named placeholders "value" and "field" with the text that was entered and the
        // label of the field.
        return StringUtils.formatNamedArrays(getString(StringResourceIds.public_err_field_invalid),
                new String[]{"value", "field"}, new String[]{value, getString(fieldName)});
    }

    private void submit() {
        // The mobile and email are trimmed, but the passwords are not, so spaces count toward
        // their length.
        mobile = mobileEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        // Checks run in order and only the first failure is shown.
        String error = null;
        // An empty email skips the format check, because the field is optional.
        if (mobile.equals(""))
            error = getString(StringResourceIds.profile_err_mobile_is_required);
        else if (!email.equals("") && !StringUtils.isValidEmail(email))
            error = invalidFieldMessage(email, StringResourceIds.profile_lbl_email);
        else if (password.equals(""))
            error = getString(StringResourceIds.profile_err_password_can_not_be_blank);
        else if (password.length() < 6)
            error = ArabicText.getRtlString(StringResourceIds.profile_err_password_invalid);
        else if (!password.equals(confirmPassword))
            error = ArabicText.getRtlString(StringResourceIds.profile_err_not_match_new_passwords);
        else if (!termsCheck.isChecked())
            error = getString(StringResourceIds.profile_err_condition_accept_is_required);

        // The request goes out only when every check has passed. The mobile number is sent in two
        // argument positions, as the number and as the user name.
        if (error != null)
            PlayerApp.showConfirmDialog(activity, android.R.drawable.ic_dialog_alert, "", error);
        else
            UserService.register(activity, mobile, email, mobile, password, TERMS_VERSION, this);
    }

    @Override
    public void onError(int code, String msg) {
        PlayerApp.showShortToast(msg);
    }

    /**
     * {@code msg} is shown to the user; {@code data} (string-JSON) may hold the activation
     * {@code code} that the user has to send by SMS.
     */
    @Override
    public void onSuccess(JSONObject response) {
        try {
            String msg = response.getString("msg");
            // optString gives "" when there is no "data", and that case takes the message branch.
            String data = response.optString("data");
            // If data is not a JSON object, parsing throws here and the catch below logs it.
            if (!data.equals("") && new JSONObject(data).has("code")) {
                Fragment f = new RegisterActivationFragment();
                Bundle args = new Bundle();
                args.putString("msg", msg);
                args.putString("data", data);
                args.putString("user", mobile);
                f.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(AnimationIds.slide_in_right, AnimationIds.slide_out_left);
                // The same tag as the form, which RegisterActivity looks up for request 123.
                transaction.replace(ViewIds.lytFragmentContainer, f, "register_activation_fragment");
                // Being on the back stack, a back press from the activation step returns to this
                // form.
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                // The host closes only after the user dismisses the message dialog.
                PlayerApp.showConfirmDialog(activity, android.R.drawable.ic_dialog_info, "", msg)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                activity.finish();
                            }
                        });
            }
        } catch (JSONException e) {
            PlayerApp.logError("REGISTER_FRAGMENT", e.getMessage(), e.fillInStackTrace());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for the dialogs, the request and finish().
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submit();
            // The keyboard is hidden whether the checks passed or failed.
            PlayerApp.hideKeyboard(activity);
        } else if (v == termsText) {
            new TermsDialog(activity, TermsDialog.TermsType.conditions).show();
        } else if (v == cancelButton) {
            // The host decides where cancelling leads.
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // With no container there is no view. The fields stay unbound and no listener is set.
            return null;
        }
        view = inflater.inflate(LayoutIds.frg_register_form, container, false);
        bindViews();
        ArabicText.fixView(view);
        return view;
    }
}
