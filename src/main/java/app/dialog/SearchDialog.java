/*
 * Shows a titled text field whose title, starting text and button listeners the caller sets before
 * showing; these are applied once, when the dialog is created. getQuery then reads the trimmed
 * text.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.player.widget.ColorButtonLayout;

import app.res.LayoutIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.util.ArabicText;

public class SearchDialog extends BaseDialog {
    private TextView titleView;
    private String titleText;
    private EditText searchEdit;
    private String initialQuery;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public SearchDialog(Activity hostActivity) {
        super(hostActivity, StyleRes.dialog);
    }

    /**
     * Applies the values stored by the setters. Listeners or text set after onCreate are not wired
     * up, because they are read only here.
     */
    private void initViews() {
        titleView = ((TextView) findViewById(ViewIds.txtTitle));
        if (titleText != null)
            titleView.setText(titleText);
        searchEdit = ((EditText) findViewById(ViewIds.edtSearch));

        if (initialQuery != null) {
            searchEdit.setText(initialQuery);
            searchEdit.setSelectAllOnFocus(true);
            searchEdit.setSelection(0, initialQuery.length());
        }

        ColorButtonLayout cancelButton = (ColorButtonLayout) findViewById(ViewIds.btnCancel);
        cancelButton.setOnClickListener(cancelListener);

        ColorButtonLayout confirmButton = (ColorButtonLayout) findViewById(ViewIds.btnConfirm);
        confirmButton.setOnClickListener(confirmListener);
    }

    /**
     * Valid only after onCreate has bound searchEdit.
     */
    public String getQuery() {
        return searchEdit.getText().toString().trim();
    }

    /**
     * Only the positive and negative button ids are recognized; any other id is ignored.
     */
    public void setButtonListener(int buttonId, View.OnClickListener listener) {
        if (buttonId == DialogInterface.BUTTON_POSITIVE)
            this.confirmListener = listener;
        else if (buttonId == DialogInterface.BUTTON_NEGATIVE)
            cancelListener = listener;
    }

    public void setQuery(String query) {
        initialQuery = query;
    }

    public void setDialogTitle(String s) {
        titleText = s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dlg_search);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // The font is applied after super.show(), once the title view exists.
        ArabicText.fixViewTree(titleView, "IRANYekanMobileLight.ttf");
    }

}
