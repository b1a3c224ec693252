/*
 * A dialog-styled screen for setting a new password with a reset code taken from the intent. Send
 * validates the fields in a fixed order and shows the first error found. Only when every check
 * passes does it call UserService.resetPassword with this activity as the callback. On success the
 * server message is shown in a dialog, and dismissing it opens LoginActivity with CLEAR_TOP.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.api.ApiCallback;
import app.api.UserService;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetForgotPasswordActivity extends AvaaActivity implements ApiCallback, View.OnClickListener {

    private TextView messageText;
    private EditText newPasswordEdit, confirmPasswordEdit;
    private Button sendButton, cancelButton;
    /**
     * Read from the reset_pass_code extra. onClick calls equals on it, so the extra has to be
     * present.
     */
    private String resetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(ColorIds.Dialog);
        setContentView(LayoutIds.act_reset_forgot_password);

        bindViews();
        resetCode = getIntent().getStringExtra("reset_pass_code");
    }

    private void bindViews() {
        messageText = (TextView) findViewById(ViewIds.txtMessage);
        String message = getString(StringResourceIds.profile_lbl_use_code_reset_password);
        messageText.setText(message);
        newPasswordEdit = (EditText) findViewById(ViewIds.edtNewPassword);
        confirmPasswordEdit = (EditText) findViewById(ViewIds.edtConfirmNewPassword);
        sendButton = (Button) findViewById(ViewIds.btnSend);
        cancelButton = (Button) findViewById(ViewIds.btnCancel);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onError(int id, String msg) {
        PlayerApp.showShortToast(msg);
    }

    @Override
    public void onSuccess(JSONObject respJson) {
        try {
            // The user reaches the login screen only by dismissing this message.
            PlayerApp.showConfirmDialog(ResetForgotPasswordActivity.this, android.R.drawable.ic_dialog_alert, "", respJson.getString("msg")).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Intent intent = new Intent(ResetForgotPasswordActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            PlayerApp.logError("RESET_FORGOT_PASSWORD_ACTIVITY", e.getMessage(), e.fillInStackTrace());
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: code present, new password not empty, at least 6 characters,
        // and confirmation equal. Example: abc12 fails the length check, while abc123 with abc124
        // fails the match check.
        if (v == sendButton) {
            String newPass = newPasswordEdit.getText().toString();
            String confirmNewPass = confirmPasswordEdit.getText().toString();
            if (resetCode.equals("")) {
                PlayerApp.showConfirmDialog(this, android.R.drawable.ic_dialog_alert, "", StringUtils.formatNamed(
                        getString(StringResourceIds.public_err_field_required),
                        "field", getString(StringResourceIds.profile_lbl_code_reset_password))
                );
            } else if (newPass.equals("")) {
                PlayerApp.showConfirmDialog(this, android.R.drawable.ic_dialog_alert, "", StringUtils.formatNamed(
                        getString(StringResourceIds.public_err_field_required),
                        "field", getString(StringResourceIds.profile_lbl_new_password))
                );
            } else if (newPass.length() < 6) {
                PlayerApp.showConfirmDialog(this, android.R.drawable.ic_dialog_alert, "", ArabicText.getRtlString(StringResourceIds.profile_err_password_invalid));
            } else if (newPass.compareTo(confirmNewPass) != 0) {
                PlayerApp.showConfirmDialog(this, android.R.drawable.ic_dialog_alert, "", ArabicText.getRtlString(StringResourceIds.profile_err_not_match_new_passwords));
            } else {
                UserService.resetPassword(this, resetCode, newPass, this);
            }
            // The keyboard is hidden after every send press, whether validation failed or the
            // request was sent.
            PlayerApp.hideKeyboard(this);
        } else if (v == cancelButton) finish();
    }
}
