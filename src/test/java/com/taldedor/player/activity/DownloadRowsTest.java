/*
 * Exercises DownloadsActivity against the server. Each test logs in, buys products through
 * DownloadsTest.buy, opens the downloads screen and clicks buttons on the row found for a product
 * id. To hold a download mid-flight, a test swaps Robolectric's AsyncTask executor for a list that
 * keeps the task, clicks another button, then runs the held task by hand. Afterwards it checks the
 * row list, the DownloadDao and ProductRepository records, files on disk and the download
 * notification.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;

import app.book.BookFile;
import events.ContentEventHub;
import events.DataListener;
import app.dao.DownloadDao;
import app.dao.ProductRepository;
import app.download.DownloadManager;
import app.notify.NotificationId;
import app.res.ViewIds;
import app.shop.BasketItem;
import app.shop.BookProduct;
import app.shop.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloads: opening, cancelling and removing rows, the progress notification, an audio product's file. */
public class DownloadRowsTest extends ServerTest {
    @Before
    public void freshStorage() throws Exception {
        // Runs before each test so storage left by one test does not reach the next.
        DownloadsTest.freshStorageDir();
    }

    /**
     * Scans the adapter's DownloadInfo items for a contentId equal to the product id; -1 means no
     * row has it, which the removal test uses to prove the row is gone.
     */
    static int position(DownloadsActivity a, long productId) {
        ListView list = a.findViewById(ViewIds.lstDownloads);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((DownloadInfo) list.getAdapter().getItem(i)).contentId == productId)
                return i;
        return -1;
    }

    static void click(DownloadsActivity a, long productId, int buttonId) {
        // The position is looked up on every click, because rows can move or vanish between
        // clicks.
        DownloadsTest.row(a, position(a, productId)).findViewById(buttonId).performClick();
    }

    static Notification downloadNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under the DOWNLOAD id from Robolectric's shadow manager;
        // null when none is showing.
        return shadowOf(manager).getNotification(NotificationId.DOWNLOAD.getId());
    }

    @Test
    public void finishedRowOpensItsLocalDetailsAndAnUnfinishedOneTheShopPage() throws Exception {
        logIn();
        DownloadsTest.buy(2301);
        DownloadsTest.buy(2401);
        DownloadsActivity a = DownloadsTest.open();
        // Cancel on a row that is not downloading neither starts it nor stops the running one.
        click(a, 2401, ViewIds.btnCancel);
        List<Runnable> waiting = new ArrayList<>();
        // The download task for 2301 is queued in waiting instead of run, so it stays in progress
        // while the cancel below is clicked.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        click(a, 2301, ViewIds.btnDownload);
        // Direct running is restored so the cancel's own work completes at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(a, 2401, ViewIds.btnCancel);
        // The held task for 2301 runs only now, after the cancel on the other row, so it can
        // finish normally.
        waiting.remove(0).run();
        settle();
        ListView list = a.findViewById(ViewIds.lstDownloads);

        list.performItemClick(null, position(a, 2301), 0);
        // 2301 finished, so its row opens the local detail screen.
        assertEquals(LocalContentDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, position(a, 2401), 0);
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopContentDetailActivity.class.getName(), shop.getComponent().getClassName());
        // 2401 never downloaded, so its row opens the shop page, with contentId 24 as the content
        // the server data ties to product 2401.
        assertEquals(24, shop.getIntExtra("contentId", -1));
    }

    @Test
    public void cancelStopsTheRunningDownloadAndYesRemovesItsRow() throws Exception {
        logIn();
        DownloadsTest.buy(2501);
        // The record is read before removal so its segment and local file paths can be checked
        // after it is gone.
        DownloadInfo info = new DownloadDao().getDownload(2501);
        DownloadsActivity a = DownloadsTest.open();
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        click(a, 2501, ViewIds.btnDownload);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The cancel lands while the task for 2501 is still held, so it targets a running
        // download.
        click(a, 2501, ViewIds.btnCancel);
        waiting.remove(0).run();
        settle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        settle();

        assertEquals(-1, position(a, 2501));
        assertNull(new DownloadDao().getDownload(2501));
        assertNull(new ProductRepository().getProductById(2501, true));
        // Segment 0 and the final file are deleted together with the record.
        assertFalse(DownloadManager.getSegmentFile(info, 0).exists());
        assertFalse(info.getLocalFile().exists());
    }

    @Test
    public void removeAllEmptiesTheList() throws Exception {
        logIn();
        DownloadsTest.buy(2601);
        DownloadsTest.buy(2701);
        DownloadsActivity a = DownloadsTest.open();
        a.findViewById(ViewIds.btnRemoveAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        settle();

        // Both rows leave the adapter, and the DAO holds no downloads.
        assertEquals(0, ((ListView) a.findViewById(ViewIds.lstDownloads)).getAdapter().getCount());
        assertTrue(new DownloadDao().getAllDownloads().isEmpty());
    }

    @Test
    public void audioDownloadShowsItsProgressAndBecomesAnMp3InTheLibrary() throws Exception {
        logIn();
        BasketItem item = DownloadsTest.buy(501);
        DownloadsActivity a = DownloadsTest.open();
        // Looks at the notification right after the task's "started" report has been handled.
        Notification[] shown = new Notification[1];
        // postAtFrontOfQueue runs the snapshot ahead of anything already queued, so the
        // notification is read right after the started event, before the download ends and the
        // notification disappears.
        DataListener started = (event, data) -> new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> shown[0] = downloadNotification());
        ContentEventHub.getInstance().registerListener(started, 0);
        click(a, 501, ViewIds.btnDownload);
        settle();
        // Unregistered so the listener does not outlive this test in the shared hub.
        ContentEventHub.getInstance().unregisterListener(started);

        assertEquals(item.getTitle(), shown[0].extras.getString(Notification.EXTRA_TITLE));
        // The progress maximum is the item's size in kilobytes, using integer division: a size of
        // 2048 gives 2, and 1000 would give 0, which the next check rules out.
        assertEquals(Integer.parseInt(item.getSize()) / 1024, shown[0].extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(shown[0].extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0);
        assertNull(downloadNotification());
        // The file lands in the guest directory, named with the title, then the product id, then
        // .mp3.
        File file = new File(PlayerApp.getGuestDir(), item.getTitle() + "501.mp3");
        // The bytes on disk must equal what the server serves for the item's URL.
        assertArrayEquals(DownloadsTest.served(item.getUrl()), Files.readAllBytes(file.toPath()));
        BookProduct product = new ProductRepository().getProductById(501, true);
        assertEquals(file.getPath(), product.getFilePath());
        // BookFile derives its display title from the path; the expected text is the product title
        // with an audiobook suffix.
        assertEquals("The Silent Desert (audiobook)", new BookFile(file.getPath(), null, null).getDisplayTitle());
    }
}
