/*
 * Holds the view references of one local-library row, looked up once from the inflated view, plus
 * the book that LibraryAdapter last bound to it.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import app.shop.BookProduct;

class LibraryViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TextView subtitle;
    TextView author;
    ImageView typeIcon;
    ImageView cover;
    View container;

    /**
     * LibraryAdapter.bindItem sets this on each bind, so it changes as the row is recycled.
     */
    BookProduct book;

    public LibraryViewHolder(View view) {
        super(view);

        title = view.findViewById(ViewIds.txtBookName);
        subtitle = view.findViewById(ViewIds.txtSubTitle);
        author = view.findViewById(ViewIds.txtAuthor);
        typeIcon = view.findViewById(ViewIds.imgContentType);
        cover = view.findViewById(ViewIds.imgCover);
        container = view.findViewById(ViewIds.lytLibraryItem);
    }
}
