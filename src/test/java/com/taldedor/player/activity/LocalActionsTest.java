/*
 * Tests the actions LocalFragment offers on recent items, and its navigation rows. showFragment()
 * hosts a fresh fragment in AvaaActivity and stores both in fields that actions() and the
 * assertions read, so each test calls it after preparing the data it expects to find. actions()
 * long-presses the row with a given displayed title and returns the popup. Which entries that
 * popup shows differs between an imported file, a downloaded product and an item read online.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.fragment.LocalFragment;

import app.dao.DownloadDao;
import app.dao.ProductRepository;
import app.download.DownloadManager;
import app.res.ViewIds;
import app.util.ArabicText;
import app.shop.BookProduct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The library's recent items: long-press details, delete, download again, view in store; the rows to the cloud library and favourites. */
public class LocalActionsTest extends ServerTest {
    /**
     * Set by showFragment() and null until it runs; a new activity and fragment are made on each
     * call.
     */
    AvaaActivity host;
    LocalFragment fragment;

    @Before
    public void freshStorageDir() throws Exception {
        DownloadsTest.freshStorageDir();
    }

    void showFragment() {
        host = Robolectric.buildActivity(AvaaActivity.class).setup().get();
        fragment = new LocalFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waits out the delayed refresh, so the recent list holds the items created before the
        // fragment was shown.
        refreshed();
    }

    /** The list refreshes half a second after a change. */
    static void refreshed() {
        // settle() runs both before and after the 600 ms idle, so work posted by the delayed
        // refresh is also handled before tests read the list.
        settle();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        settle();
    }

    /** Long-presses the recent item with this title (shown with localized digits) and returns the actions popup. */
    View actions(String title) {
        RecyclerView list = fragment.getView().findViewById(ViewIds.rvRecentView);
        // The rows header fills most of the screen, so the list is scrolled to each item in turn.
        for (int position = 1; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            settle();
            View row = list.getLayoutManager().findViewByPosition(position);
            // Both sides go through ArabicText.localizeDigits because rows show localized digits;
            // a title like "Letters from Shiraz 9 (online)" would otherwise never match.
            if (((TextView) row.findViewById(ViewIds.txtTitleRecentView)).getText().toString().equals(ArabicText.localizeDigits(title))) {
                row.performLongClick();
                break;
            }
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void importedItemShowsItsDetailsAndIsDeletedWithItsFile() throws Exception {
        BookProduct book = LibraryTest.importPdf("Pressed Atoms");
        showFragment();
        View menu = actions(book.getTitle());
        // For an imported file, the download and view-in-store entries are hidden.
        assertEquals(View.GONE, menu.findViewById(ViewIds.lytDownload).getVisibility());
        assertEquals(View.GONE, menu.findViewById(ViewIds.lytViewInStore).getVisibility());
        menu.findViewById(ViewIds.btnDetails).performClick();
        assertEquals(LocalContentDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        actions(book.getTitle()).findViewById(ViewIds.btnDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.chkDeleteFile).getVisibility());
        // Ticking the checkbox before yes asks for the file on disk to go too, not only the
        // product record.
        dialog.findViewById(ViewIds.chkDeleteFile).performClick();
        dialog.findViewById(ViewIds.btnYes).performClick();
        refreshed();

        // After the refresh, the file, the product record and the recent row must all be gone.
        assertFalse(new File(book.getFilePath()).exists());
        assertNull(new ProductRepository().getProductById(book.getId(), true));
        assertFalse(LibraryTest.titles(fragment.getView().findViewById(ViewIds.rvRecentView), ViewIds.txtTitleRecentView).contains(book.getTitle()));
    }

    @Test
    public void downloadedItemIsViewedInTheStoreAndAnOnlineOneDownloadedAgain() throws Exception {
        logIn();
        // Buys product 2801 and queues its download; settle() lets the download finish before the
        // fragment is shown.
        DownloadsTest.buy(2801);
        DownloadManager.getInstance().enqueue(new DownloadDao().getDownload(2801));
        settle();
        // An item read online, as the reader keeps it.
        BookProduct online = new BookProduct();
        online.setProductId(2901);
        online.setContentId(29);
        online.setName("Letters from Shiraz 9 (online)");
        online.setContentType(server.getBaseUrl() + "/files/2901/guest.epub");
        online.setOnline(true);
        new ProductRepository().saveOnlineProduct(online);
        showFragment();

        View menu = actions(new ProductRepository().getProductById(2801, true).getTitle());
        assertEquals(View.GONE, menu.findViewById(ViewIds.lytDownload).getVisibility());
        menu.findViewById(ViewIds.btnViewInStore).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(ShopContentDetailActivity.class.getName(), store.getComponent().getClassName());
        // The store intent for 2801 carries contentId 28 with downloadAction false, while the
        // online item's download entry sends productId 2901 with downloadAction true.
        assertEquals(28, store.getIntExtra("contentId", -1));
        assertEquals(2801, store.getIntExtra("productId", -1));
        assertFalse(store.getBooleanExtra("downloadAction", false));

        actions("Letters from Shiraz 9 (online)").findViewById(ViewIds.btnDownload).performClick();
        Intent again = shadowOf(host).getNextStartedActivity();
        assertEquals(2901, again.getIntExtra("productId", -1));
        assertTrue(again.getBooleanExtra("downloadAction", false));
    }

    @Test
    public void rowsOpenTheCloudLibraryAndFavourites() {
        showFragment();
        fragment.getView().findViewById(ViewIds.lytCloudLibrary).performClick();
        Intent cloud = shadowOf(host).getNextStartedActivity();
        assertEquals(CloudLibraryActivity.class.getName(), cloud.getComponent().getClassName());
        // Only the presence of content_type is checked, not its value.
        assertTrue(cloud.hasExtra("content_type"));
        fragment.getView().findViewById(ViewIds.lytFavorites).performClick();
        assertEquals(FavoriteActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
