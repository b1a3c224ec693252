/*
 * Asks the user to confirm deleting a BookProduct's download in an untitled, cancelable dialog.
 * Callers set the message and the checkbox visibility before showing; onCreate inflates the layout
 * and bindViews applies them once. Yes calls deleteDownload with the checkbox state, reports the
 * result through the optional Callback and dismisses the dialog. No only dismisses it.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldedor.player.widget.ColorButtonLayout;

import app.res.LayoutIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.shop.BookProduct;

public class FileDeleteDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private final BookProduct resourceProvider;
    private final Callback callback;
    private CheckBox deleteCheckBox;
    private String unusedText = "";
    private String message = "";
    /**
     * Controls only whether the checkbox is visible; it never sets whether the box is checked.
     */
    private boolean deleteChecked = true;
    private ColorButtonLayout noButton;
    private TextView messageView;
    private TextView pathView;
    private ColorButtonLayout yesButton;

    public FileDeleteDialog(Context context, BookProduct resourceProvider, Callback callback) {
        super(context, StyleRes.dialog);
        this.context = context;
        this.resourceProvider = resourceProvider;
        this.callback = callback;
    }

    private void bindViews() {
        deleteCheckBox = (CheckBox) findViewById(ViewIds.chkDeleteFile);
        messageView = (TextView) findViewById(ViewIds.txtMessage);
        pathView = (TextView) findViewById(ViewIds.txtPath);
        noButton = (ColorButtonLayout) findViewById(ViewIds.btnNo);
        yesButton = (ColorButtonLayout) findViewById(ViewIds.btnYes);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        unusedText.equals("");
        // An empty message leaves the layout's own text in place.
        if (!message.equals("")) {
            messageView.setText(message);
        }

        if (!deleteChecked) {
            deleteCheckBox.setVisibility(View.GONE);
        }else{
            deleteCheckBox.setVisibility(View.VISIBLE);
        }
        // The path view starts hidden and only a change of the checkbox shows or hides it. A box
        // already checked by the layout therefore shows no path until it is toggled.
        deleteCheckBox.setOnCheckedChangeListener(this::onCheckChanged);

        pathView.setVisibility(View.GONE);
        pathView.setText(resourceProvider.getFilePath());
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        pathView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Read only by bindViews during onCreate, so a call after the first show has no effect on the
     * views.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeleteChecked(boolean isChecked) {
        this.deleteChecked = isChecked;
    }

    @Override
    public void onClick(View v) {
        if (v == noButton) {
            dismiss();
        } else if (v == yesButton) {
            // A hidden checkbox still passes its current checked state. Both outcomes end in
            // dismiss, and the callback is skipped when it is null.
            if (resourceProvider.deleteDownload(deleteCheckBox.isChecked())) {
                if (callback != null) {
                    callback.onDeleted();
                }
            } else {
                if (callback != null) {
                    callback.onDeleteFailed();
                }
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.dlg_file_delete);
        setCancelable(true);

        bindViews();
    }

    public interface Callback {
        void onDeleted();
        void onDeleteFailed();
    }
}
