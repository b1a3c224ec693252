/*
 * Shows SearchHit results in a ListView, each row holding the hit's truncated text and a page
 * label. A view holder kept in the row's tag lets recycled rows skip the view lookups.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;

import java.util.List;

import app.search.SearchHit;

public class SearchAdapter extends ArrayAdapter {
    private Context context;
    private List results;

    /**
     * The resource is handed to ArrayAdapter, but getView always inflates row_search.
     */
    public SearchAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context = context;
        results = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.row_search, parent, false);
            viewHolder = new SearchViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(ViewIds.txtText);
            viewHolder.page = (TextView) convertView.findViewById(ViewIds.txtPage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }

        SearchHit hit = (SearchHit) results.get(position);
        viewHolder.text.setText(StringUtils.truncate(hit.text));
        // pageIndex is zero-based, so index 0 shows as page 1.
        String pageText = PlayerApp.getStringRes(StringResourceIds. product_lbl_page) + " " + (hit.pageIndex + 1);
        viewHolder.page.setText(String.valueOf(pageText));

        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");

        return convertView;
    }

    static class SearchViewHolder {
        TextView text, page;
    }
}
