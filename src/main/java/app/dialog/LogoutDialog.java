/*
 * Yes/no logout confirmation: both buttons are wired to onClick in bindViews during onCreate; no
 * just dismisses, and yes calls UserSession.logout and then dismisses. setCancelable(true) lets
 * the back key close it too.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.taldedor.player.widget.ColorButtonLayout;

import app.res.LayoutIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.util.UserSession;

public class LogoutDialog extends BaseDialog implements View.OnClickListener {
    private ColorButtonLayout noButton;

    private ColorButtonLayout yesButton;
    private final Activity activity;

    public LogoutDialog(Activity host) {
        super(host, StyleRes.dialog);
        this.activity = host;
    }
    private void bindViews() {
        noButton = (ColorButtonLayout) findViewById(ViewIds.btnNo);
        yesButton = (ColorButtonLayout) findViewById(ViewIds.btnYes);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == noButton) {
            dismiss();
        } else if (v == yesButton) {
            // Logout is called before dismiss; clicks from any view other than these two buttons
            // fall through both checks and do nothing.
            UserSession.logout();
            dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.dlg_logout);
        setCancelable(true);

        bindViews();
    }
}
