/*
 * Feeds a RecyclerView of local library books. Each row shows title, subtitle and author text, a
 * cover taken from the bitmap cache or loaded in the background, and a title color that shows
 * whether the book's file is present. Taps and long presses are passed by position to optional
 * ItemListener callbacks, and either listener may be null.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.utils.StringUtils;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.shop.BookProduct;
import app.shop.ContentItem;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.LocalProductImageTask;

import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;
    private final ItemListener clickListener;
    private final ItemListener longClickListener;

    public LibraryAdapter(Context context, List items, ItemListener clickListener, ItemListener longClickListener) {

        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Only the position reaches the click listener; the view argument is dropped.
     */
    private void dispatchClick(int position, View v) {

        if (clickListener != null)
            clickListener.onItemClick(position);
    }


    /**
     * Returns false when there is no listener, so the long press is not consumed.
     */
    private boolean dispatchLongClick(int position, View v) {

        if (longClickListener != null)
            return longClickListener.onItemLongClick(v, position);
        else return false;
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.row_local_library, viewGroup, false);
        LibraryViewHolder holder = new LibraryViewHolder(v);
        ArabicText.fixViewTree(v, "IRANSansMobile.ttf");

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        bindItem((LibraryViewHolder) holder, position);
    }

    /**
     * Binds a row position to the book at that index, so the list must hold BookProduct objects.
     * The book is also stored on the holder.
     */
    public void bindItem(LibraryViewHolder holder, final int position) {


        BookProduct book = (BookProduct) items.get(position);
        holder.book = book;

        if (book.isFileAvailable()) {
            holder.title.setTextColor(context.getResources().getColor(ColorIds.colorText));
        } else {
            holder.title.setTextColor(context.getResources().getColor(ColorIds.gray_normal));
        }

        // These lambdas capture this bind's position. A later bind replaces them, so the handlers
        // follow the row as it is recycled.
        holder.itemView.setOnClickListener(v -> LibraryAdapter.this.dispatchClick(position, v));

        holder.itemView.setOnLongClickListener(v -> LibraryAdapter.this.dispatchLongClick(position, v));

        // Padding is set on every bind, not only for the first row, so a recycled former first row
        // loses the 70dp gap.
        holder.itemView.setPadding(0, DisplayUtils.convertDpToPx(context, (position == 0) ? 70 : 0), 0, 0);// extra top padding for the first item

        holder.typeIcon.setVisibility(View.GONE);
        holder.title.setText(book.getTitle());
        holder.subtitle.setText(book.getApiKey());
        // An empty API key hides the subtitle view instead of leaving a blank line.
        holder.subtitle.setVisibility(StringUtils.isEmpty(book.getApiKey()) ? View.GONE : View.VISIBLE);
        holder.author.setText(book.getSubtitle());

        Bitmap image = ContentItem.loadCachedBitmap(book.getContentId(), true, true);

        if (image != null) {
            holder.cover.setImageBitmap(image);
        }
        else {
            // When no cached bitmap exists, the placeholder is shown at once and
            // LocalProductImageTask is started to fill in the cover.
            holder.cover.setImageResource(DrawableIds.cover);
            new LocalProductImageTask(holder.cover, book, true, true).execute();
        }

        ArabicText.fixViewTree(holder.title, "IRANYekanMobileRegular.ttf");
        ArabicText.fixViewTree(holder.subtitle, "IRANYekanMobileRegular.ttf");
        ArabicText.fixViewTree(holder.author, "IRANSansMobile.ttf");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
