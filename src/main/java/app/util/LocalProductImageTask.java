/*
 * Loads a product image off the main thread and shows it in an ImageView. It tries the cached
 * bitmap first. Otherwise it opens the book from its file path or online source, reads thumbnail
 * or cover bytes, saves them to the product and decodes them. The constructor tags the view with
 * the content id, so a result arriving after the view was retagged for another product is dropped.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.taldedor.player.PlayerApp;

import java.io.IOException;

import app.book.BaseBook;
import app.book.BookFile;
import app.book.OnlineBook;
import app.shop.BookProduct;
import app.shop.ContentItem;

public class LocalProductImageTask extends AsyncTask
{
    private final BookProduct item;
    private ImageView imageView;
    private boolean preferCache;
    private boolean highQuality;

    public LocalProductImageTask(ImageView imageView, BookProduct item, boolean preferCache, boolean highQuality)
    {
        this.imageView = imageView;
        this.item = item;
        this.preferCache = preferCache;
        this.highQuality = highQuality;

        // The tag is written here, before the task runs; applyBitmap later reads it back as an
        // int.
        if (imageView != null && item != null)
        {
            imageView.setTag(item.getContentId());
        }

    }

    protected Bitmap doInBackground(Object... params)
    {
        if (item == null || imageView == null)
        {
            return null;
        }

        byte[] keyBytes = null;
        // A cache hit returns at once without opening the book.
        Bitmap itemBmp = ContentItem.loadCachedBitmap(item.getContentId(), preferCache, highQuality);
        if (itemBmp != null)
        {
            return itemBmp;
        }

        BaseBook book = null;
        try
        {
            // A local file path wins over an online source. With neither, no book is opened and
            // null is returned.
            if (item.getFilePath() != null)
            {
                book = new BookFile(item.getFilePath(), item.getSourceCode(), null);
            }
            else if (item.getOnlineSource() != null)
            {
                book = new OnlineBook(item.getOnlineSource(), item.getSourceCode(), null);
            }
            if (book != null)
            {
                // High quality reads the thumbnail; otherwise the cover is used as image data.
                keyBytes = highQuality ? book.getThumbnail() : book.getCover();
                // Missing or empty data leaves itemBmp null. The bytes are saved to the product
                // before decoding, so they are kept even if decodeByteArray returns null.
                if (keyBytes != null && keyBytes.length != 0)
                {
                    item.saveContent(keyBytes);
                    itemBmp = BitmapFactory.decodeByteArray(keyBytes, 0, keyBytes.length);
                }
            }
        }
        catch (IOException error)
        {
            // Each error, including an OutOfMemoryError from a large image, is logged, and
            // whatever itemBmp holds, normally null, is returned.
            PlayerApp.logError("LOCAL_PRODUCT_IMAGE_EXTRACTOR",
                error.getMessage(), error.fillInStackTrace());
        }
        catch (OutOfMemoryError error)
        {
            PlayerApp.logError("LOCAL_PRODUCT_IMAGE_EXTRACTOR",
                error.getMessage(), error.fillInStackTrace());
        }
        catch (RuntimeException error)
        {
            PlayerApp.logError("LOCAL_PRODUCT_IMAGE_EXTRACTOR",
                error.getMessage(), error.fillInStackTrace());
        }

        return itemBmp;
    }

    protected void applyBitmap(Bitmap bitmap)
    {
        if (imageView != null && item != null && bitmap != null)
        {
            // A newer task for the same view overwrites the tag, so a mismatch means this bitmap
            // is stale and must not replace the newer image.
            int currentId = (int) imageView.getTag();
            if (currentId != item.getContentId())
            {
                return;
            }

            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onPostExecute(Object bmp)
    {
        applyBitmap((Bitmap) bmp);
    }

}
