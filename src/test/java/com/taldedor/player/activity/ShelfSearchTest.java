/*
 * Exercises ShelfActivity, the local library, with files in the storage folder that DownloadsTest
 * prepares before each test. The tests import PDFs or write media files, open the shelf with
 * shelf(), and then drive its search dialog, its options menu and the FileDialog picker. They
 * check both the screen and ProductRepository. The first-visit test also resets preferences and
 * clears DatabaseRepositoryBase's static connection fields by reflection, so the offer it expects
 * can appear against an empty library.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.dialog.FileDialog;

import adapter.ShelfProductAdapter;
import adapter.SelectableItem;

import app.dao.DatabaseRepositoryBase;
import app.dao.ProductRepository;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The shelves and adding files: search in the library, bands per category, the options menu and its file dialog. */
public class ShelfSearchTest extends ServerTest {
    @Before
    public void freshStorageDir() throws Exception {
        // Shared with DownloadsTest so both set up the storage folder the same way.
        DownloadsTest.freshStorageDir();
    }

    static ShelfActivity shelf() {
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        settle();
        return shelf;
    }

    @Test
    public void searchKeepsOnlyMatchingItemsInTheBands() throws Exception {
        // Both titles contain "Quarks", so keeping only one shows the search does not match on a
        // shared word alone.
        LibraryTest.importPdf("Searched Quarks");
        LibraryTest.importPdf("Unrelated Quarks");
        ShelfActivity shelf = shelf();
        shelf.findViewById(ViewIds.btnShowSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.edtSearch)).setText("Searched Quarks");
        dialog.findViewById(ViewIds.btnConfirm).performClick();
        settle();

        // The screen title gets the search text appended in parentheses.
        assertEquals(shelf.getString(StringResourceIds.shelf_lbl) + " (Searched Quarks)", ((TextView) shelf.findViewById(ViewIds.txtTitle)).getText().toString());
        // -1 picks the header of the all-downloads band.
        View all = LibraryTest.header(shelf, -1);
        // The expected label goes through ArabicText.localizeDigits as the screen's does; "(1)"
        // counts only the matching item.
        assertEquals(ArabicText.localizeDigits(shelf.getString(StringResourceIds.player_lbl_category_all_downloads) + " (1)"),
                ((TextView) all.findViewById(ViewIds.txtGridTitle)).getText().toString());
        // The band's list is found through the header's parent, as a sibling of the header.
        RecyclerView band = ((View) all.getParent()).findViewById(ViewIds.lstContents);
        assertTrue(band.getAdapter() instanceof ShelfProductAdapter);
        assertEquals(1, band.getAdapter().getItemCount());
    }

    @Test
    public void menuAddFilesPicksAFileIntoTheLibrary() throws Exception {
        File file = new File(PlayerApp.getGuestDir(), "Dialog Quarks.pdf");
        // The file's bytes are the test server's guest PDF, so the picker finds a PDF with real
        // content under this name.
        java.nio.file.Files.write(file.toPath(), DownloadsTest.served(server.getBaseUrl() + "/files/401/guest.pdf"));
        // The add-files path is tested with storage write permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShelfActivity shelf = shelf();
        shadowOf(shelf).clickMenuItem(ViewIds.mnuAddProduct);
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertEquals(FileDialog.class.getName(), next.getComponent().getClassName());

        FileDialog picker = Robolectric.buildActivity(FileDialog.class, next).setup().get();
        settle();
        ListView files = picker.findViewById(ViewIds.lstFiles);
        // Rows are matched by title, which drops the .pdf extension; performItemClick selects the
        // row as a tap would.
        for (int i = 0; i < files.getCount(); i++)
            if ("Dialog Quarks".equals(((SelectableItem) files.getItemAtPosition(i)).title))
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
        // Confirming imports the selected file and finishes the picker.
        picker.findViewById(ViewIds.btnSelectProducts).performClick();
        settle();

        assertTrue(picker.isFinishing());
        // The imported product is looked up by the file's full path.
        assertNotNull(new ProductRepository().getProductByPath(file.getPath()));
        // The same shelf's other menu items open the preferences and contact screens.
        shadowOf(shelf).clickMenuItem(ViewIds.mnuSetting);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        shadowOf(shelf).clickMenuItem(ViewIds.mnuComment);
        assertEquals(ContactUsActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first visit to an empty library offers, once, to add the media files in the storage folder. */
    @Test
    public void theFirstVisitOffersToAddTheFilesInStorageOnce() throws Exception {
        BasketTest.freshPreferences();
        // The library's database connection outlasts a test's application: this library opens this test's empty one.
        for (String name : new String[]{"database", "dbHelper"}) {
            // getDeclaredField and setAccessible reach the static fields from the test; null is
            // written for each because they are static.
            java.lang.reflect.Field field = DatabaseRepositoryBase.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The empty library's band shows one placeholder, so two files are more than it shows.
        for (String name : new String[]{"Found Quarks.mp3", "Found Atoms.mp3"})
            java.nio.file.Files.write(new File(PlayerApp.getGuestDir(), name).toPath(), ReaderTest.MP3);
        // Opening the shelf shows the offer at once, with no click.
        ShelfActivity shelf = shelf();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Accepting the offer starts FileDialog.
        offer.findViewById(ViewIds.btnPositive).performClick();
        assertEquals(FileDialog.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // The recorded dialogs are cleared so that a null below means the second visit showed
        // none.
        ShadowDialog.reset();
        // A second visit with the same preferences and files shows no offer, because it is made
        // once.
        shelf();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
