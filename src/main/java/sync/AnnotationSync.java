package sync;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.activity.LocalContentDetailActivity;

import app.shop.BookProduct;
import app.sync.ProductSync;
import app.util.UserSession;

/**
 * Sends the bookmarks, notes and highlights of the product open in the detail screen to the cloud
 * after they change, under the same rule as the background sync: auto sync on, a logged-in user
 * and a product licensed from the server.
 */
public class AnnotationSync {
    private static AnnotationSync instance;

    public static synchronized AnnotationSync getInstance() {
        if (instance == null)
            instance = new AnnotationSync();
        return instance;
    }

    public void sync() {
        BookProduct product = LocalContentDetailActivity.getCurrentProduct();
        // Any unmet condition returns silently; nothing is kept to send later.
        if (product == null || UserSession.isLoggedOut() || !AppPreferences.getInstance().isAutoSync()
                || product.getSource() != BookProduct.SourceType.Server)
            return;
        // A new ProductSync is made on every call.
        new ProductSync(product, null).pushLocalChanges(null);
    }

    /**
     * Drops the shared instance; the next getInstance makes a new one.
     */
    public void release() {
        // Uses the class lock, the same one the static synchronized getInstance takes.
        synchronized (AnnotationSync.class) {
            instance = null;
        }
    }
}
