/*
 * Binds a list of LabelledValue entries to category rows. Each row shows the entry's name in one
 * text view, and recycled rows are reused through a holder stored as the view tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.LabelledValue;
import app.util.ArabicText;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter
{
    private final List categories;

    public CategoryAdapter(Context context, List items)
    {
        super(context, LayoutIds.row_lib_category, items);

        this.categories = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CategoryViewHolder holder;
        // A new row is inflated against parent without attaching it. Its holder is stored as the
        // tag so a recycled row skips the findViewById lookup.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.row_lib_category, parent, false);

            holder = new CategoryViewHolder();
            holder.title = (TextView)convertView.findViewById(ViewIds.txtCategoryName);

            convertView.setTag(holder);
        }
        else
            holder = (CategoryViewHolder)convertView.getTag();

        // Every element of the list is expected to be a LabelledValue; anything else fails this
        // cast.
        LabelledValue item = (LabelledValue) categories.get(position);

        holder.title.setText(item.name);

        // This runs on each bind, recycled rows included, so the font fix is applied again after
        // the text changes.
        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");

        return convertView;
    }

    class CategoryViewHolder {

        TextView title;
    }
}
