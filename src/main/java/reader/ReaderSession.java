package reader;

import app.book.BaseBook;
import app.book.BookFile;
import app.book.OnlineBook;
import app.shop.BookProduct;

import java.io.IOException;

/**
 * The book open in the reader and the product it belongs to, shared by the reader, its detail
 * screen, the bookmark list and the in-book search.
 */
public class ReaderSession {
    private static final ReaderSession INSTANCE = new ReaderSession();

    public BaseBook book;
    public BookProduct product;

    public static ReaderSession getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the product's file, or its stream for an online product, and keeps the book already
     * open for the same product object. Only the app's encrypted format takes the licence key;
     * plain files are opened without one. The session keeps its previous book when opening fails.
     */
    public synchronized BaseBook open(BookProduct product) throws IOException {
        // The product is compared by reference, so an equal but different object opens the file
        // again.
        if (book != null && this.product == product)
            return book;
        byte[] key = product.isEncrypted() ? product.getKeyBytes() : null;
        BaseBook opened;
        if (product.isOnline())
            opened = new OnlineBook(product.getOnlineSource(), product.getSourceCode(), key);
        else
            opened = new BookFile(product.getFilePath(), product.getSourceCode(), key);
        this.product = product;
        this.book = opened;
        return opened;
    }

    /**
     * Null until the first successful open.
     */
    public BaseBook getBook() {
        return book;
    }

    public BaseBook.BookType getBookType() {
        // Throws NullPointerException before any book has been opened.
        return book.getType();
    }
}
