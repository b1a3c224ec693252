/*
 * Single-choice list dialog built entirely in its constructor: it sets the title, passes the items
 * to ArabicText.shapeAll, fills the list through FontArrayAdapter and positions it at index
 * selected. A tap forwards to the optional callback and then always dismisses. The int constructor
 * first resolves the title and string-array resource ids.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.FontArrayAdapter;
import app.res.LayoutIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.util.ArabicText;

public class ChooseItemsDialog extends BaseDialog {
    public ChooseItemsDialog(Activity host, int title, int items, int selected, AdapterView.OnItemClickListener callback) {
        this(host, host.getString(title), host.getResources().getStringArray(items), selected, callback);
    }

    public ChooseItemsDialog(Activity host, String title, String[] items, int selected, AdapterView.OnItemClickListener callback) {
        super(host, StyleRes.dialog);

        // Requested here in the constructor, before setContentView, since window features must be
        // requested before content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dlg_choose_items);
        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(ViewIds.txtTitle)).setText(title);
        ArabicText.shapeAll(items);

        ListView lstItems = (ListView) findViewById(ViewIds.lstLang);
        lstItems.setAdapter(new FontArrayAdapter(host, LayoutIds.row_simple_text, items));
        lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null)
                    callback.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
        lstItems.setSelection(selected);
    }
}
