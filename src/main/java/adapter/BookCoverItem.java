/*
 * Pairs a book with its content id and loads the book's cover from the bitmap cache on first
 * request, then keeps it for later calls.
 */
package adapter;

import android.graphics.Bitmap;

import app.shop.BookProduct;
import app.shop.ContentItem;

public class BookCoverItem {

    public BookProduct book;

    private int bookId;

    protected Bitmap cover;

    public BookCoverItem(BookProduct book, int bookId) {
        this.book = book;
        this.bookId = bookId;
    }

    public Bitmap getCover() {
        // A null load result leaves cover null, so the next call tries the cache again.
        if (cover == null){
            cover = ContentItem.loadCachedBitmap(bookId, true, true);
        }
        return cover;
    }
}
