/*
 * Asks for a discount code with cancel and OK buttons whose listeners the caller supplies.
 * setButton and setHint store values that bindViews applies once from onCreate, so they must come
 * before the first show; getCode and showError use the bound views and need onCreate to have run.
 * Nothing here checks the code or dismisses on a button click; the listeners decide.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.widget.ColorButtonLayout;

import app.res.LayoutIds;
import app.res.StyleRes;
import app.res.ViewIds;

public class DiscountCodeDialog extends BaseDialog {

    private EditText codeInput;
    private TextView errorView;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    String hint;
    public DiscountCodeDialog(Activity host) {
        super(host, StyleRes.dialog);
    }

    private void bindViews() {
        errorView = (TextView) findViewById(ViewIds.txtErrorDialog);
        codeInput = (EditText) findViewById(ViewIds.edtDiscountCode);
        // A set hint is shown in the field and also triggers a fixed toast when the views are
        // bound.
        if(hint != null) {
            codeInput.setHint(hint);
            PlayerApp.showShortToast("لطفا کد را وارد کنید ");
        }
        ColorButtonLayout cancelButton = (ColorButtonLayout) findViewById(ViewIds.btnCancel);
        cancelButton.setOnClickListener(cancelListener);
        ColorButtonLayout confirmButton = (ColorButtonLayout) findViewById(ViewIds.btnOk);
        confirmButton.setOnClickListener(confirmListener);
    }

    public String getCode() {
        // Trimmed, so " AB12 " gives "AB12" and spaces alone give an empty string.
        return codeInput.getText().toString().trim();
    }

    public void setButton(int listener, View.OnClickListener callback) {
        if (listener == DialogInterface.BUTTON_POSITIVE) {
            confirmListener = callback;
        } else if (listener == DialogInterface.BUTTON_NEGATIVE) {
            cancelListener = callback;
        }
    }

    /**
     * show is a Boolean that gets unboxed, so it must not be null.
     */
    public void showError(String message, Boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(message);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    public void setHint(String hint){
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.dlg_discount_code);
        setCanceledOnTouchOutside(true);

        bindViews();
    }
}
