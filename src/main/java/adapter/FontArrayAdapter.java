/*
 * Array adapter that runs the ArabicText IRANSansMobile.ttf adjustment on each row view when that
 * view is first created.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.util.ArabicText;

public class FontArrayAdapter extends ArrayAdapter {
    public FontArrayAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly created views are processed; recycled views already had the adjustment when
        // they were created.
        if (convertView==null) {
            convertView = super.getView(position, convertView, parent);
            ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");
        } else {
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }
}
