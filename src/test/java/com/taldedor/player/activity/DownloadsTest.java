/*
 * Tests downloading a paid product into the library. buy() adds to the basket and creates the sale
 * through the app's API calls, turns the sale's first product into a BasketItem and hands it to
 * DownloadManager. open() builds DownloadsActivity and settles, and row() builds a row view
 * straight from the list's adapter. The downloaded bytes are compared with a fresh fetch of the
 * item's URL, and the finished product is looked up in ProductRepository. The storage dir is
 * cleared before each test because PlayerApp keeps it for the whole process.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;

import app.api.ContentApi;
import app.dao.DownloadDao;
import app.dao.ProductRepository;
import app.download.DownloadManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BasketItem;
import app.shop.BookProduct;
import app.util.ArabicText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloads: a paid item's row downloads in Range segments into the library; pause and resume; errors. */
public class DownloadsTest extends ServerTest {
    @Before
    public void freshStorage() throws Exception {
        freshStorageDir();
    }

    /** The app keeps its storage dir for the process; each test's application has new dirs. */
    static void freshStorageDir() throws Exception {
        // Setting the private static storageDir to null lets it be set up again for the current
        // application.
        Field dir = PlayerApp.class.getDeclaredField("storageDir");
        dir.setAccessible(true);
        dir.set(null, null);
    }

    /**
     * Buys the product with the demo user's credit through the app's basket calls and queues its
     * download as a paid basket does.
     */
    static BasketItem buy(int productId) throws Exception {
        Answer added = new Answer();
        // Each call is settled before its Answer is read; paid holds the createSell answer.
        ContentApi.addToBasketWithReferrer(null, 0L, productId, null, added);
        settle();
        Answer paid = new Answer();
        ContentApi.createSell(null, 0L, paid);
        settle();
        // Only the sale's first product is queued, so each call buys and queues one product.
        BasketItem item = BasketItem.fromJson(paid.json.getJSONObject("data").getJSONArray("products").getJSONObject(0));
        DownloadManager.getInstance().startDownload(item);
        return item;
    }

    static DownloadsActivity open() {
        DownloadsActivity a = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        settle();
        return a;
    }

    static View row(DownloadsActivity a, int position) {
        ListView list = a.findViewById(ViewIds.lstDownloads);
        // Passing a null convertView builds a fresh row from current data, so tests fetch the row
        // again after each change.
        return list.getAdapter().getView(position, null, list);
    }

    static byte[] served(String url) throws Exception {
        // Fetches the file as the server serves it, giving the expected bytes.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void paidItemDownloadsInSegmentsAndJoinsTheLibrary() throws Exception {
        logIn();
        BasketItem item = buy(101);
        DownloadsActivity a = open();
        row(a, 0).findViewById(ViewIds.btnDownload).performClick();
        settle();

        // The final name is title + product id + ".pdf" in the guest dir.
        File file = new File(PlayerApp.getGuestDir(), item.getTitle() + "101.pdf");
        assertArrayEquals(served(item.getUrl()), Files.readAllBytes(file.toPath()));
        // Segment 0's file is gone after the join; SEGMENT_COUNT is pinned at 5.
        assertFalse(DownloadManager.getSegmentFile(new DownloadDao().getDownload(101), 0).exists());
        assertEquals(5, DownloadManager.SEGMENT_COUNT);
        BookProduct product = new ProductRepository().getProductById(101, true);
        assertEquals(file.getPath(), product.getFilePath());
        View done = row(a, 0);
        assertEquals(ArabicText.getRtlString(StringResourceIds.player_lbl_status_downloaded),
                ((TextView) done.findViewById(ViewIds.txtStatus)).getText().toString());
        assertEquals(View.GONE, done.findViewById(ViewIds.btnDownload).getVisibility());
    }

    @Test
    public void pausedDownloadKeepsItsBytesAndResumeFinishesIt() throws Exception {
        logIn();
        buy(102);
        DownloadsActivity a = open();
        // The task waits in the queue, so pause reaches it before its segments start.
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        row(a, 0).findViewById(ViewIds.btnDownload).performClick();
        // pause() is called while the task is still held; running the task afterwards saves some
        // bytes and leaves status 2.
        DownloadManager.getInstance().pause();
        waiting.remove(0).run();
        settle();

        // The paused download keeps status 2, some bytes and a resume button, and there is no
        // library product yet.
        assertEquals(2, new DownloadDao().getDownload(102).status);
        assertTrue(new DownloadDao().getDownload(102).getDownloadedBytes() > 0);
        View paused = row(a, 0);
        assertEquals(View.VISIBLE, paused.findViewById(ViewIds.btnResume).getVisibility());
        assertNull(new ProductRepository().getProductById(102, true));

        // Direct running again, so the resume task completes within settle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        paused.findViewById(ViewIds.btnResume).performClick();
        settle();
        assertEquals(new File(PlayerApp.getGuestDir(), "The Silent Desert (EPUB)102.epub").getPath(), new ProductRepository().getProductById(102, true).getFilePath());
    }

    @Test
    public void serverGoneDropsTheRowWithANotice() throws Exception {
        logIn();
        buy(2101);
        DownloadsActivity a = open();
        // Stopping the server makes the download's request fail; finally restarts it even if the
        // click throws, so later tests can still reach it.
        server.stop();
        try {
            row(a, 0).findViewById(ViewIds.btnDownload).performClick();
            settle();
        } finally {
            server.start(18765);
        }
        // The failure shows the link-missing toast and deletes both the download record and the
        // product.
        assertEquals(ArabicText.getRtlString(StringResourceIds.shop_err_link_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(new DownloadDao().getDownload(2101));
        assertNull(new ProductRepository().getProductById(2101, true));
    }

    @Test
    public void longPressDeleteRemovesTheRow() throws Exception {
        logIn();
        buy(2201);
        DownloadsActivity a = open();
        ListView list = a.findViewById(ViewIds.lstDownloads);
        int rows = list.getAdapter().getCount();
        // The long-click listener is called directly for row 0; the delete button is found in the
        // popup window it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.btnDelete).performClick();
        settle();

        assertNull(new DownloadDao().getDownload(2201));
        // The same list's adapter now reports one row fewer.
        assertEquals(rows - 1, list.getAdapter().getCount());
    }
}
