/*
 * Backs a horizontal RecyclerView of BookProduct items for one shelf: onCreateViewHolder inflates
 * and fixes a row once, and onBindViewHolder sets padding, texts, cover and handlers for each
 * position. A cached bitmap is used as the cover when there is one; otherwise the default cover is
 * shown and a LocalProductImageTask is started for the image view. A product with content id 0 is
 * bound as an add-files tile and returns early. Shelf actions and a successful open both call
 * activity.refreshShelf.
 */
package adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.LibraryActivity;
import com.taldedor.player.activity.ShelfActivity;
import com.taldedor.player.utils.StringUtils;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.shop.ContentItem;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.LocalProductImageTask;

import java.util.List;

/**
 * The horizontal product band of one shelf. A tap opens the product; a long press or the popup
 * button offers to move it between shelves (categoryId is the shelf shown, -1 for all downloads).
 * The placeholder of an empty all-downloads band (content id 0) opens the file picker instead.
 */
public class ShelfProductAdapter extends RecyclerView.Adapter {
    private final ShelfActivity activity;
    private final List items;
    private final int categoryId;
    /**
     * True when the band runs right to left; it swaps the sides that receive the edge padding of
     * the first and last rows.
     */
    private final boolean reverseLayout;

    public ShelfProductAdapter(ShelfActivity activity, List items, int categoryId, boolean reverseLayout) {
        this.activity = activity;
        this.items = items;
        this.categoryId = categoryId;
        this.reverseLayout = reverseLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(LayoutIds.row_recently_viewed, parent, false);
        ArabicText.fixView(view);
        return new ShelfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShelfViewHolder holder = (ShelfViewHolder) viewHolder;
        final BookProduct product = (BookProduct) items.get(position);

        // The first and last items get 5dp at their outer edge, which is the right edge when the
        // band runs right to left.
        int start = DisplayUtils.convertDpToPx(activity, position == 0 ? 5 : 0);
        // With three items, position 0 gets 5dp at its start, position 2 gets 5dp at its end and
        // position 1 gets none; a single item gets both.
        int end = DisplayUtils.convertDpToPx(activity, position == items.size() - 1 ? 5 : 0);
        // In reverse layout the start padding goes on the right and the end padding on the left,
        // so the gap stays at the band's outer edges.
        holder.itemView.setPadding(reverseLayout ? end : start, 0, reverseLayout ? start : end, 0);

        if (product.getContentId() == 0) {
            holder.title.setText(activity.getString(StringResourceIds.player_lbl_select_files));
            holder.artist.setText("");
            holder.cover.setImageResource(DrawableIds.add_product);
            // The popup button is hidden here and made visible again at 392, since a recycled row
            // may move between the tile and a product.
            holder.popupButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> activity.openFileDialog());
            // Clears a long-press handler left by a product bound earlier to this recycled row, so
            // the tile offers no shelf actions.
            holder.itemView.setOnLongClickListener(null);
            return;
        }

        holder.title.setText(ArabicText.localizeDigits(product.getTitle()));
        holder.artist.setText(!StringUtils.isEmpty(product.getApiKey()) ? product.getApiKey() : product.getSubtitle());
        Bitmap image = ContentItem.loadCachedBitmap(product.getContentId(), true, true);
        if (image != null)
            holder.cover.setImageBitmap(image);
        else {
            // The default cover is set first so a recycled row does not show the previous
            // product's cover while the task loads this one.
            holder.cover.setImageResource(DrawableIds.cover);
            new LocalProductImageTask(holder.cover, product, true, true).execute();
        }
        // Every handler is set again on each bind, so a row reused from the add-files tile loses
        // its file-picker click.
        holder.popupButton.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(v -> product.checkStorageAndOpen(activity, null, new BookProduct.PermissionCallback() {
            @Override
            public void onSuccess() {
                // The missing file was removed from the library.
                activity.refreshShelf();
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onCancel() {
            }
        }));
        holder.itemView.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so the row's click listener does not fire as
            // well.
            LibraryActivity.showShelfActions(activity, v, product, categoryId, activity::refreshShelf);
            return true;
        });
        holder.popupButton.setOnClickListener(v -> LibraryActivity.showShelfActions(activity, v, product, categoryId, activity::refreshShelf));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ShelfViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title, artist;
        View popupButton;

        ShelfViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(ViewIds.imgRecentView);
            title = (TextView) view.findViewById(ViewIds.txtTitleRecentView);
            artist = (TextView) view.findViewById(ViewIds.txtArtistRecentView);
            popupButton = view.findViewById(ViewIds.btnPopup);
        }
    }
}
