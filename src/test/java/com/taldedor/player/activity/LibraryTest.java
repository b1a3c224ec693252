/*
 * Tests the local library screens, using files imported through ProductAdderTask and categories
 * stored by LibraryCategoryDao. The static helpers find things by what the UI shows: titles()
 * reads the title views of laid-out rows, band() and header() find a shelf band by its title text
 * or by the category id tagged on its header, and submitName() fills in the latest name dialog.
 * Tests click, then read the next started Intent and build the target activity from it with
 * library() when its list must be checked. Storage is reset before each test.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.fragment.LocalFragment;
import com.taldedor.player.widget.ProductAdderTask;

import app.dao.LibraryCategoryDao;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.shop.LabelledValue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The local library: LocalFragment's recent items and rows, the shelves and their categories, LibraryActivity's lists. */
public class LibraryTest extends ServerTest {
    @Before
    public void freshStorageDir() throws Exception {
        DownloadsTest.freshStorageDir();
    }

    /** A PDF the shop gives away, saved under this name and added to the library as an imported file is. */
    static BookProduct importPdf(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".pdf");
        Files.write(file.toPath(), DownloadsTest.served(server.getBaseUrl() + "/files/401/guest.pdf"));
        // loadContent returns the stored BookProduct, whose title the tests later look for in
        // lists.
        return ProductAdderTask.loadContent(file.getPath());
    }

    /** The titles the list shows, once laid out. */
    static List<String> titles(RecyclerView list, int titleId) {
        // Settles first so pending changes reach the list. Only attached children are read, so
        // rows scrolled off screen are missing from the result.
        settle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            // Rows without this title view are skipped rather than failing the lookup.
            if (title != null)
                titles.add(title.getText().toString());
        }
        return titles;
    }

    static LibraryActivity library(Intent intent) {
        // The intent's extras, such as category_id, decide which list the activity shows, so
        // callers pass the intent a click started.
        LibraryActivity a = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        settle();
        return a;
    }

    static View band(ShelfActivity shelf, String name) {
        ViewGroup bands = shelf.findViewById(ViewIds.lytContent);
        for (int i = 0; i < bands.getChildCount(); i++) {
            View band = bands.getChildAt(i);
            // Titles are matched by the prefix name + " (". A title starting "Verse (" matches
            // "Verse", but "Verse Two (" does not. null means no band matched, which tests use to
            // assert that a band is gone.
            if (((TextView) band.findViewById(ViewIds.txtGridTitle)).getText().toString().startsWith(name + " ("))
                return band;
        }
        return null;
    }

    /** The band's header, found by its category id (-1 for all downloads). */
    static View header(ShelfActivity shelf, long id) {
        ViewGroup bands = shelf.findViewById(ViewIds.lytContent);
        for (int i = 0; i < bands.getChildCount(); i++) {
            View header = bands.getChildAt(i).findViewById(ViewIds.lytHeaderContents);
            // The tag is cast to int and compared with the long id; passing -1 picks the
            // all-downloads band.
            if ((int) header.getTag(ViewIds.local_category_id_tag_key) == id)
                return header;
        }
        return null;
    }

    /** Types the name into the shelf name dialog and submits it. */
    static void submitName(String name) {
        // Acts on whichever dialog was shown last, so it must directly follow the click that opens
        // the name dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(ViewIds.edtCategoryName);
        edit.setText(name);
        dialog.findViewById(ViewIds.btnSubmit).performClick();
        settle();
    }

    @Test
    public void localFragmentShowsRecentItemsAndOpensAllDownloads() throws Exception {
        BookProduct book = importPdf("Recent Atoms");
        AvaaActivity host = Robolectric.buildActivity(AvaaActivity.class).setup().get();
        LocalFragment fragment = new LocalFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The list refreshes half a second after the fragment's view is attached.
        settle();
        // Idling 600 ms passes the half-second delay; before it, the recent list would not yet
        // hold the imported book.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(titles(fragment.getView().findViewById(ViewIds.rvRecentView), ViewIds.txtTitleRecentView).contains(book.getTitle()));

        // lytBookMyfile is expected to start LibraryActivity titled with the all-downloads label,
        // and lytShelfMyfile to start ShelfActivity.
        fragment.getView().findViewById(ViewIds.lytBookMyfile).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        LibraryActivity all = library(next);
        assertEquals(host.getString(StringResourceIds.player_lbl_category_all_downloads), ((TextView) all.findViewById(ViewIds.txtTitle)).getText().toString());
        assertTrue(titles(all.findViewById(ViewIds.lstProducts), ViewIds.txtBookName).contains(book.getTitle()));

        fragment.getView().findViewById(ViewIds.lytShelfMyfile).performClick();
        assertEquals(ShelfActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shelfAddsRenamesAndDeletesACategory() {
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        settle();
        shelf.findViewById(ViewIds.btnCreatShelfe).performClick();
        submitName("Poems");
        View band = band(shelf, "Poems");
        // The rename step below relies on the edit icon being visible on the new band.
        assertEquals(View.VISIBLE, band.findViewById(ViewIds.imgEditHeaderContents).getVisibility());

        band.findViewById(ViewIds.imgEditHeaderContents).performClick();
        // After the rename no band title starts with "Poems (", and the id tagged on the Verse
        // header maps to a stored category named Verse.
        submitName("Verse");
        assertNull(band(shelf, "Poems"));
        int id = (int) band(shelf, "Verse").findViewById(ViewIds.lytHeaderContents).getTag(ViewIds.local_category_id_tag_key);
        assertEquals("Verse", new LibraryCategoryDao().getCategory(id).name);

        band(shelf, "Verse").findViewById(ViewIds.imgDeletetHeaderContents).performClick();
        // The latest dialog's submit button confirms the deletion; afterwards both the band and
        // the stored category are gone.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnSubmit).performClick();
        settle();
        assertNull(band(shelf, "Verse"));
        assertNull(new LibraryCategoryDao().getCategory(id));
    }

    @Test
    public void emptyShelfNameAddsNothing() {
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        settle();
        int before = new LibraryCategoryDao().getAllCategories().size();
        shelf.findViewById(ViewIds.btnCreatShelfe).performClick();
        // An empty name keeps the dialog showing and leaves the category count unchanged.
        submitName("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, new LibraryCategoryDao().getAllCategories().size());
    }

    @Test
    public void productPutOnAShelfIsListedThereAndLeavesAllDownloads() throws Exception {
        BookProduct book = importPdf("Shelved Atoms");
        // The category is inserted before the shelf is built, so its band exists when the activity
        // loads.
        long id = new LibraryCategoryDao().insertCategory("Science");
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        settle();
        header(shelf, id).performClick();
        Intent toShelf = shadowOf(shelf).getNextStartedActivity();
        // Both header clicks come before either intent is used; each getNextStartedActivity call
        // takes the start that the click before it queued.
        header(shelf, -1).performClick();
        Intent toAll = shadowOf(shelf).getNextStartedActivity();
        // A user category's intent carries special_type 0 and that category's id as category_id.
        assertEquals(0, toShelf.getIntExtra("special_type", -1));
        assertEquals(id, toShelf.getIntExtra("category_id", -1));

        LibraryActivity all = library(toAll);
        RecyclerView list = all.findViewById(ViewIds.lstProducts);
        // The index from titles() is also the child index, because both walk getChildAt over the
        // same attached rows.
        int row = titles(list, ViewIds.txtBookName).indexOf(book.getTitle());
        list.getChildAt(row).performLongClick();
        // The long press shows a popup; its btnJoinToCat opens a dialog listing categories as
        // LabelledValue items, and the item whose id matches the new category is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.btnJoinToCat).performClick();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(ViewIds.lstCategories);
        for (int i = 0; i < categories.getCount(); i++)
            if (((LabelledValue) categories.getItemAtPosition(i)).id == id)
                categories.performItemClick(null, i, i);
        settle();

        // Once shelved, the book leaves the all-downloads list and appears in the list built from
        // toShelf.
        assertFalse(titles(list, ViewIds.txtBookName).contains(book.getTitle()));
        assertTrue(titles(library(toShelf).findViewById(ViewIds.lstProducts), ViewIds.txtBookName).contains(book.getTitle()));
    }
}
