/*
 * Shows a message with up to two optional buttons, positive and negative. The constructor stores
 * the message and the outside-touch flag, setButton or setNegativeButton store each button's label
 * and listener, and onCreate inflates the layout and lets bindViews copy that stored state into
 * the views. Because that copy happens only once, in onCreate, buttons must be configured before
 * the dialog is first shown.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.widget.ColorButtonLayout;

import app.res.LayoutIds;
import app.res.StyleRes;
import app.res.ViewIds;

public class BasketErrorDialog extends BaseDialog {

    private boolean cancelable;
    private String message;
    private TextView messageView;
    private TextView negativeLabel;
    private TextView positiveLabel;
    private ColorButtonLayout negativeButton;
    private ColorButtonLayout positiveButton;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;


    public BasketErrorDialog(Activity host, String message, boolean cancelable) {
        super(host, StyleRes.dialog);
        this.message = message;
        this.cancelable = cancelable;
    }
    private void bindViews() {
        messageView = (TextView) findViewById(ViewIds.txtMessage);
        negativeLabel = (TextView) findViewById(ViewIds.txtBtnNegative);
        positiveLabel = (TextView) findViewById(ViewIds.txtBtnPositive);
        negativeButton = (ColorButtonLayout) findViewById(ViewIds.btnNegative);
        positiveButton = (ColorButtonLayout) findViewById(ViewIds.btnPositive);
        messageView.setText(message);
        // A button is made visible and wired only when its label was set; a null label leaves that
        // button as the layout defines it.
        if (positiveText != null) {
            positiveLabel.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(positiveListener);
        }

        if (negativeText != null) {
            negativeLabel.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(negativeListener);
        }

    }

    /**
     * The int named listener is passed on as the button type, and label is a string resource id
     * resolved through the application context, so any type other than BUTTON_POSITIVE or
     * BUTTON_NEGATIVE is ignored by setButton.
     */
    public void setNegativeButton(int listener, int label, View.OnClickListener listener1) {
        setButton(listener, PlayerApp.getAppContext().getString(label), listener1);
    }

    public void setButton(int type, String label, View.OnClickListener listener) {
        if (type == DialogInterface.BUTTON_POSITIVE) {
            this.positiveText = label;
            this.positiveListener = listener;
        } else if (type == DialogInterface.BUTTON_NEGATIVE) {
            this.negativeText = label;
            this.negativeListener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.dlg_basket_error);
        setCanceledOnTouchOutside(cancelable);
        bindViews();
    }
}
