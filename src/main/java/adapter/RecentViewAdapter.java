/*
 * Feeds a RecyclerView whose first position is a supplied header view and whose other positions
 * show recently viewed books. Adapter positions are shifted down by one to index the BookCoverItem
 * list, and the click, long-click and popup handlers report that shifted index. Each bind sets the
 * cloud and type icons from the book's online state and network connectivity, picks a cached or
 * background-loaded cover, and grays out books whose file is missing.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.utils.StringUtils;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.ContentItem;
import app.util.AnalyticsHelper;
import app.util.ArabicText;
import app.util.LocalProductImageTask;
import app.util.NetworkUtils;

import java.util.List;

public class RecentViewAdapter extends RecyclerView.Adapter {

    private final AvaaActivity activity;
    private final View header;
    private List<BookCoverItem> items;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    public RecentViewAdapter(
            final AvaaActivity activity,
            final View header,
            final List<BookCoverItem> items,
            final AdapterView.OnItemClickListener clickListener,
            final AdapterView.OnItemLongClickListener longClickListener) {
        super();
        this.activity = activity;
        this.header = header;
        this.items = items;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }

    /**
     * Listener calls pass a null AdapterView and use the item index both as the position and as
     * the id.
     */
    private void notifyItemLongClick(int position, View v) {
        itemLongClickListener.onItemLongClick(null, v, position, position);
    }

    private void notifyItemClick(int position, View v) {
        itemClickListener.onItemClick(null, v, position, position);
    }

    private boolean handleItemLongClick(int position, View v) {
        return itemLongClickListener.onItemLongClick(null, v, position, position);
    }

    /**
     * RecyclerView passes the view type here, so the 0 from getItemViewType selects the header
     * view given to the constructor rather than a newly inflated one.
     */
    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {

        if (position == 0) {
            return new RecentViewHolder(header);
        } else {

            // The row is inflated with no parent, so the layout parameters on the row's XML root
            // are not applied.
            final View v = activity.getLayoutInflater().inflate(LayoutIds.row_recently_viewed, null);
            RecentViewHolder holder = new RecentViewHolder(v);
            ArabicText.fixView(v);

            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecentViewHolder) holder, position);
    }

    /**
     * For online books, connectivity picks both the cloud icon and the type icon tint. Books that
     * are not online hide the cloud and always tint with app_color.
     */
    private void bindStatusIcons(BookCoverItem item, RecentViewHolder holder) {
        holder.type.setImageResource(ContentItem.getIconForContentType(item.book.getContentKind()));
        if (item.book.isOnline()) {
            VectorDrawableCompat cloudDrawable = VectorDrawableCompat.create(activity.getResources(),
                    NetworkUtils.isNetworkConnected() ? DrawableIds.ic_cloud : DrawableIds.ic_cloud_disconnect,
                    activity.getTheme());
            holder.cloudIcon.setImageDrawable(cloudDrawable);
            holder.cloudIcon.setVisibility(View.VISIBLE);
            activity.tintDrawable(holder.type.getDrawable(), NetworkUtils.isNetworkConnected() ? ColorIds.app_color : ColorIds.GrayLight);
        } else {
            holder.cloudIcon.setVisibility(View.GONE);
            activity.tintDrawable(holder.type.getDrawable(), ColorIds.app_color);
        }
    }

    public void bindItem(RecentViewHolder holder, int pos) {

        if (pos == 0) return; // header

        // Example: adapter position 3 binds items[2]. getItemCount adds one for the header to
        // match this shift.
        final int itemPosition = pos - 1;

        BookCoverItem item = items.get(itemPosition);

        bindStatusIcons(item, holder);

        holder.title.setText(ArabicText.localizeDigits(item.book.getTitle()));
        holder.artist.setText((!StringUtils.isEmpty(item.book.getApiKey())) ? item.book.getApiKey() : item.book.getSubtitle());

        // getCover loads and stores the bitmap on its first call, so the second call here returns
        // the stored value without another cache lookup.
        if (item.getCover() != null) {
            holder.cover.setImageBitmap(item.getCover());
        } else {
            try {
                holder.cover.setImageResource(DrawableIds.cover);
                new LocalProductImageTask(holder.cover, item.book, true, true).execute();
            } catch (OutOfMemoryError e) {
            }
        }

        if (item.book.isFileAvailable()) {
            holder.title.setTextColor(activity.getResources().getColor(ColorIds.colorText));
            holder.artist.setTextColor(activity.getResources().getColor(ColorIds.GrayDark));
        } else {
            holder.title.setTextColor(activity.getResources().getColor(ColorIds.GrayLight));
            holder.artist.setTextColor(activity.getResources().getColor(ColorIds.GrayLight));
            // The cover's current drawable is desaturated for books without a local file, whether
            // it is the bitmap or the placeholder.
            AnalyticsHelper.desaturate(holder.cover.getDrawable());
        }

        // The popup button calls the long-click listener without a null check, so that listener
        // must be supplied whenever rows are bound.
        holder.popupButton.setOnClickListener(v -> RecentViewAdapter.this.notifyItemLongClick(itemPosition, v));
        // Each handler is set only when its matching listener exists.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(v -> RecentViewAdapter.this.notifyItemClick(itemPosition, v));
        }

        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> RecentViewAdapter.this.handleItemLongClick(itemPosition, v));
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks the header and 1 marks every book row; onCreateViewHolder relies on these
        // values.
        return (position == 0) ? 0 : 1;
    }

    class RecentViewHolder extends RecyclerView.ViewHolder {


        ImageView cover;
        ImageView type;
        ImageView cloudIcon;

        View popupButton;

        TextView title;
        TextView artist;

        public RecentViewHolder(View view) {
            super(view);

            cover = (ImageView) view.findViewById(ViewIds.imgRecentView);
            type = (ImageView) view.findViewById(ViewIds.imgType);
            cloudIcon = (ImageView) view.findViewById(ViewIds.imgCloud);
            popupButton = (View) view.findViewById(ViewIds.btnPopup);
            title = (TextView) view.findViewById(ViewIds.txtTitleRecentView);
            artist = (TextView) view.findViewById(ViewIds.txtArtistRecentView);
        }
    }
}
