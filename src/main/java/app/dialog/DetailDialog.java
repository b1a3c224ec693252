/*
 * Configurable dialog with a title, an icon, a text shown either read-only or in an editable
 * field, a confirm button, a delete icon and a neutral button. Setters only store values; onCreate
 * sizes the window and calls bindViews, which copies them into the views once, so those setters
 * must be called before the first show. setNeutralLabel and getInput are the opposite: they touch
 * views directly and only work after onCreate has bound them. The neutral button always dismisses
 * through onClick.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.player.widget.ColorButtonLayout;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.util.DisplayUtils;

public class DetailDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Kept only to convert the window width from dp to pixels in onCreate.
     */
    private final Context context;
    private String title = "";
    private String text = "";
    private String confirmText = "";
    private String neutralText = "";
    private TextView neutralView;
    private int iconRes = 0;

    private EditText inputView;
    private TextView titleView;
    private TextView confirmView;
    private TextView textView;

    private ImageView iconView;
    public ImageView deleteView;

    private ColorButtonLayout neutralButton;
    private ColorButtonLayout confirmButton;

    private View.OnClickListener confirmListener = null;
    private View.OnClickListener deleteListener = null;

    /**
     * Decides in bindViews whether inputView or textView is visible; the other one is set to GONE.
     */
    private boolean inputMode = false;
    private boolean buttonsHidden = false;
    private boolean deleteHidden = false;


    public DetailDialog(Context host) {
        super(host, StyleRes.dialog);
        this.context = host;
    }
    private void bindViews() {
        LinearLayout container = (LinearLayout) findViewById(ViewIds.lytContainer);
        iconView = (ImageView) findViewById(ViewIds.imgIcon);
        deleteView = (ImageView) findViewById(ViewIds.imgDelete);
        titleView = (TextView) findViewById(ViewIds.txtTitle);
        textView = (TextView) findViewById(ViewIds.txtText);
        neutralView = (TextView) findViewById(ViewIds.txtNeutral);
        confirmView = (TextView) findViewById(ViewIds.txtConfirm);
        inputView = (EditText) findViewById(ViewIds.edtText);
        neutralButton = (ColorButtonLayout) findViewById(ViewIds.btnNeutral);
        confirmButton = (ColorButtonLayout) findViewById(ViewIds.btnConfirm);

        if (title != null && !title.equals("")) {
            titleView.setText(title);
        }
        // The same text goes to both views, and append adds it after anything the field already
        // holds.
        if (text != null && !text.equals("")) {
            inputView.append(text);
            textView.setText(text);
        }
        if (!inputMode) {
            inputView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            inputView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
        // Hiding the buttons covers confirm and the delete icon only; the neutral button stays, so
        // the dialog can still be closed.
        if (buttonsHidden) {
            deleteView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            // confirmText must not be null here; an empty value keeps the layout's own label.
            if (!confirmText.equals("")) {
                confirmView.setText(confirmText);
            }
            // Without custom listeners, confirm and delete clicks go to onClick, which only reacts
            // to the neutral button, so they do nothing.
            if (confirmListener != null) {
                confirmButton.setOnClickListener(confirmListener);
            } else {
                confirmButton.setOnClickListener(this);
            }
            if (deleteListener != null) {
                deleteView.setOnClickListener(deleteListener);
            } else {
                deleteView.setOnClickListener(this);
            }
        }

        if (deleteHidden) {
            deleteView.setVisibility(View.GONE);
        }

        // Only positive ids are applied; 0, the default, keeps the layout's icon.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
        }

        if (!neutralText.equals("")) {
            neutralView.setText(neutralText);
        }
        neutralButton.setOnClickListener(this);
    }

    /**
     * Reads inputView, so onCreate must have run; in read-only mode it returns the hidden field's
     * content.
     */
    public String getInput() {
        return inputView.getText().toString();
    }

    public void hideButtons() {
        buttonsHidden = true;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setConfirmText(String text) {
        confirmText = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInputMode(boolean isInput) {
        inputMode = isInput;
    }

    public void setIconResource(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }


    /**
     * Writes straight to neutralView, which is null until bindViews has run in onCreate.
     */
    public void setNeutralLabel(String neutralText) {
        neutralView.setText(neutralText);
    }

    public void setNeutralText(String text) {
        this.neutralText = text;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(neutralButton)) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dlg_detail);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(DrawableIds.bg_dialog);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // Width is 300 dp converted to pixels by DisplayUtils; height wraps the content.
        wlp.width = DisplayUtils.convertDpToPx(context, 300.0F);
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bindViews();
    }
}
