/*
 * Lets the user enter a charge serial and submit it to UserService.applyChargeCode, with this
 * dialog as the ApiCallback. Submit either shows a required-field dialog for an empty entry or
 * starts the request, and dismisses in both cases, so the result callbacks run after the dialog is
 * gone and report only through PlayerApp toasts. Any click also hides the keyboard of the host
 * activity.
 */
package app.dialog;

import events.EventBus2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import app.api.ApiCallback;
import app.api.UserService;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleRes;
import app.res.ViewIds;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCardDialog extends BaseDialog implements ApiCallback, View.OnClickListener {
    private final Activity host;
    private EditText serialInput;
    private ColorButtonLayout submitButton;
    private ColorButtonLayout cancelButton;

    public ChargeCardDialog(Activity host) {
        super(host, StyleRes.dialog);
        this.host = host;
    }

    private void bindViews() {
        serialInput = (EditText) findViewById(ViewIds.edtChargeSerial);
        submitButton = (ColorButtonLayout) findViewById(ViewIds.btnSubmit);
        cancelButton = (ColorButtonLayout) findViewById(ViewIds.btnCancel);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        PlayerApp.showShortToast(errorMessage);
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            PlayerApp.showShortToast(result.getString("msg"));
            // Posted only after msg was read; if the reply has no msg string, the exception is
            // logged and no event is posted.
            EventBus2.getInstance().post(3);
        } catch (JSONException e) {
            PlayerApp.logError("CHARGE_CARD_DIALOG", e.getMessage(), e.fillInStackTrace());
        }
    }

    @Override
    public void onClick(View v) {
        String serial = serialInput.getText().toString();
        if (v == submitButton) {
            // matches("") is true only for the empty string, so a serial made of spaces still
            // reaches the service.
            if (serial.matches("")) {
                // The required-field text gets the charge label as the value for the name field.
                String message = StringUtils.formatNamedArrays(host.getString(StringResourceIds.public_err_field_required),
                        new String[]{"field"},
                        new String[]{host.getString(StringResourceIds.payment_lbl_charge)});
                PlayerApp.showConfirmDialog(host, android.R.drawable.ic_dialog_alert, "", message);
            } else {
                UserService.applyChargeCode(PlayerApp.createStartable(host), serial, this);
            }
           // Dismisses on both branches, even while the request is still pending.
           dismiss();
        }
        else if (v == cancelButton) {
            dismiss();
        }
        PlayerApp.hideKeyboard(host);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.dlg_charge_card);
        setCanceledOnTouchOutside(false);

        bindViews();
    }
}
