/*
 * Builds a simple alert whose texts and listeners are first kept in fields and only put on the
 * views by initViews during onCreate. Buttons must therefore be set before the first show. A null
 * or empty title falls back to a notice string resource. show goes through
 * BaseDialog.showWithMessage, passing a font file name.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleRes;
import app.res.ViewIds;

/**
 * MessageDialog makes creating simple alert dialogs easy.
 * <p>Shows a title, a message and up to three buttons (positive, negative and neutral),
 * which are added with {@link #addButton} or {@link #setButton} before showing.</p>
 */
public class MessageDialog extends BaseDialog {
    private String title;
    private String message;
    private String positiveText;
    private String neutralText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener neutralListener;
    private View.OnClickListener negativeListener;
    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView neutralButton;
    private TextView negativeButton;
    private TextView positiveButton;
    /**
     * Only used for setCanceledOnTouchOutside; this class does not change cancelling by the back
     * key.
     */
    private boolean cancelable = true;

    public MessageDialog(Activity activity, String message) {
        super(activity, StyleRes.dialog);
        this.message = message;
    }

    public MessageDialog(Activity activity, String title, String message) {
        super(activity, StyleRes.dialog);
        this.title = title;
        this.message = message;
    }

    public MessageDialog(Activity activity, String title, String message, boolean cancelable) {
        super(activity, StyleRes.dialog);
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    private void initViews() {
        titleView = (TextView) findViewById(ViewIds.txtTitle);
        titleLayout = (LinearLayout) findViewById(ViewIds.lytTitle);
        messageView = (TextView) findViewById(ViewIds.txtMessage);
        neutralButton = (TextView) findViewById(ViewIds.btnNeutral);
        negativeButton = (TextView) findViewById(ViewIds.btnNegative);
        positiveButton = (TextView) findViewById(ViewIds.btnPositive);

        // StringUtils.isEmpty covers both null and "", so either case shows the notice label.
        if (!StringUtils.isEmpty(title)) titleView.setText(title);
        else titleView.setText(StringResourceIds.public_lbl_notice);

        messageView.setText(message);
        // A button whose text was never set keeps the layout's visibility, and no listener is set
        // on it here.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            // The listener may be null. Nothing in this class dismisses the dialog on a click, so
            // a listener that should close it must do so itself.
            positiveButton.setOnClickListener(positiveListener);
        }

        if (negativeText != null) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(negativeListener);
        }

        if (neutralText != null) {
            neutralButton.setText(neutralText);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(neutralListener);
        }
    }

    public void addButton(int whichButton,
                          int stringRes, View.OnClickListener listener) {
        // Resolves the string through the application context, so it works before the dialog has
        // been created.
        setButton(whichButton, PlayerApp.getAppContext().getString(stringRes), listener);
    }

    public void setButton(int whichButton, String text, final View.OnClickListener listener) {
        // Any other whichButton value is ignored. A second call for the same button replaces the
        // earlier text and listener.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            positiveText = text;
            positiveListener = listener;
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            negativeText = text;
            negativeListener = listener;
        } else if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
            neutralText = text;
            neutralListener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, and the background is set before the
        // layout is inflated.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(DrawableIds.shadow_dialog);
        setContentView(LayoutIds.dlg_alert);
        setCanceledOnTouchOutside(cancelable);
        // The views exist only after setContentView, so initViews has to run last.
        initViews(); // calling method to initialize
    }

    @Override
    public void show() {
        // The font file name is handed to BaseDialog.showWithMessage.
        showWithMessage("IRANYekanMobileRegular.ttf");
    }

}
