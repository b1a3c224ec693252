/*
 * Progress dialog that cannot be dismissed by tapping outside it and shows a bar, a percentage and
 * a done/total count, all updated through setProgress.
 */
package app.dialog;

import android.app.Activity;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

public class ProcessDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView messageView;
    private TextView maxView;
    private TextView processView;

    public ProcessDialog(Activity activity) {
        super(activity);
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(ColorIds.NightDark);
        setContentView(LayoutIds.dlg_product_process);
        setCanceledOnTouchOutside(false);

        initViews(); // calling method to initialize
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(ViewIds.prgPercentage);
        progressBar.setMax(100);
        messageView = (TextView) findViewById(ViewIds.txtMessage);
        maxView = (TextView) findViewById(ViewIds.txtMax);
        processView = (TextView) findViewById(ViewIds.txtProcess);
    }

    /**
     * Requires a non-zero max (integer division by zero throws) and a non-null process (it is
     * unboxed). With max 200 and process 50, percent is 5000 / 200 = 25, shown as "25%" and
     * "50/200"; fractions are truncated, not rounded.
     */
    public void setProgress(int max, Integer process) {

        int percent = (int) ((process * 100) / max);
        progressBar.setProgress(percent);
        maxView.setText(percent + "%");
        processView.setText(process + "/" + max);
    }
}
