/*
 * Drives a two-level table of contents in an ExpandableListView. Groups come from a list of
 * NamedEntry objects, and each group's children come from a map keyed by that group entry. Both
 * levels inflate the same row layout with heading and page number views. Group rows are bold with
 * a marker and hide the page number when they have children, while child rows are indented and
 * shrunk according to their level. A group with no map entry behaves as having no children.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.book.NamedEntry;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.DisplayUtils;

import java.util.HashMap;
import java.util.List;

public class TocAdapter extends BaseExpandableListAdapter
{

    private Context context;
    private List<NamedEntry> groups;
    /**
     * The map is keyed by the group objects themselves, so lookups depend on NamedEntry's equals
     * and hashCode matching the entries held in groups.
     */
    private HashMap<NamedEntry, List<NamedEntry>> children;

    public TocAdapter(Context context, List<NamedEntry> groups, HashMap<NamedEntry, List<NamedEntry>> children)
    {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, so they do not follow an entry if the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public NamedEntry getChild(int groupPosition, int childPosition)
    {
        // A group missing from the map yields null here instead of an exception.
        List<NamedEntry> childrens = children.get(groups.get(groupPosition));
        if (childrens == null)
        {
            return null;
        }
        return childrens.get(childPosition);
    }

    @Override
    public NamedEntry getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        TocViewHolder holder;
        if (convertView == null)
        {
            // The row is inflated against parent without attaching it. The holder is kept as the
            // view's tag so recycled rows reuse the lookups.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.row_local_content_toc, parent, false);
            holder = new TocViewHolder();
            holder.heading = (TextView) convertView.findViewById(ViewIds.txtTocHeading);
            holder.pageNumber = (TextView) convertView.findViewById(ViewIds.txtPageNumber);
            convertView.setTag(holder);
        }
        else
            holder = (TocViewHolder) convertView.getTag();

        final NamedEntry namedEntry = getChild(groupPosition, childPosition);
        if (namedEntry == null) return null;

        // The indent grows by 35dp for each level below the first: level 1 gets none and level 3
        // gets 70dp, converted to pixels.
        int paddingFromRight = DisplayUtils.convertDpToPx(context, 35.0F) * (namedEntry.level - 1);

        // Right-aligned headings take the indent as right padding and all others as left padding.
        // The other three padding sides keep their current values.
        if ((holder.heading.getGravity() & Gravity.RIGHT) > 0)
        {
            holder.heading.setPadding(holder.heading.getPaddingLeft(), holder.heading.getPaddingTop(), paddingFromRight, holder.heading.getPaddingBottom());
        }
        else
        {
            holder.heading.setPadding(paddingFromRight, holder.heading.getPaddingTop(), holder.heading.getPaddingRight(), holder.heading.getPaddingBottom());
        }
        holder.heading.setText(namedEntry.title);
        holder.pageNumber.setText(String.valueOf(namedEntry.page));
        // Text shrinks by 2 pixels per level from the font_2 dimension. A 28px base gives 28px at
        // level 1 and 24px at level 3.
        holder.heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(DimenIds.font_2) - (namedEntry.level - 1) * 2);
        holder.pageNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(DimenIds.font_2) - (namedEntry.level - 1) * 2);

        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        List<NamedEntry> childrens = children.get(groups.get(groupPosition));
        if (childrens == null)
        {
            return 0;
        }
        return childrens.size();
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        TocViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.row_local_content_toc, parent, false);
            holder = new TocViewHolder();
            holder.heading = (TextView) convertView.findViewById(ViewIds.txtTocHeading);
            holder.pageNumber = (TextView) convertView.findViewById(ViewIds.txtPageNumber);
            convertView.setTag(holder);
        }
        else
            holder = (TocViewHolder) convertView.getTag();

        NamedEntry namedEntry = getGroup(groupPosition);

        holder.heading.setText("\u25CF " + namedEntry.title);
        holder.heading.setTypeface(null, Typeface.BOLD);

        // A group with children hides its page number and leaves the pages to its children. A
        // group without children shows its own page.
        if (getChildrenCount(groupPosition) > 0)
        {
            holder.pageNumber.setVisibility(View.GONE);
        }
        else
        {
            holder.pageNumber.setVisibility(View.VISIBLE);
            holder.pageNumber.setText(String.valueOf(namedEntry.page));
        }

        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");

        return convertView;
    }

    /**
     * Group rows and child rows share this holder because both inflate row_local_content_toc.
     */
    class TocViewHolder {
        TextView heading;
        TextView pageNumber;
    }
}
