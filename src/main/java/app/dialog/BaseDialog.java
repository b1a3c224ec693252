/*
 * Base for the app's dialogs: both show paths run the normal Dialog.show() first and only then
 * pass the displayed dialog to ArabicText, adding the message when one is given.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import app.util.ArabicText;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showWithMessage(String message) {
        super.show();
        ArabicText.fixHostActivityWithFont(this, message);
    }

    @Override
    public void show() {
        super.show();
        ArabicText.fixHostActivity(this);
    }
}
