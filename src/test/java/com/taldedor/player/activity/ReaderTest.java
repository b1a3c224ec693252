/*
 * Opens books and media along the app's own path and checks the reader and player screens.
 * importFile writes bytes to a uniquely named file in app storage and adds it to the library
 * through ProductAdderTask.loadContent; openFromLibrary calls checkStorageAndOpen from a plain
 * activity and returns the intent it started, or null if none; open builds ReadBookActivity from
 * that intent. The test books are built in code: a three-page PDF string, ten MP3 frames and a
 * two-chapter EPUB zip. Contents, search and settings are built on their own from the reader's
 * started-for-result intent, and their result is handed back with receiveResult.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.taldedor.player.AppPreferences;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;
import com.taldedor.player.widget.ProductAdderTask;

import app.book.BaseBook;
import app.dao.ProductRepository;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.util.NetworkUtils;
import app.util.ArabicText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Reading and playing: a book file in the app's storage, added to the library as the app adds it, opened as the library opens it. */
public class ReaderTest extends ServerTest {
    /** A plain PDF of three pages. */
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R 5 0 R]/Count 3>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R>>endobj\n4 0 obj<</Type/Page/Parent 2 0 R>>endobj\n"
            + "5 0 obj<</Type/Page/Parent 2 0 R>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

    /** Writes the file into the app's storage under a fresh name and adds it to the library. */
    static BookProduct importFile(String extension, byte[] data) throws Exception {
        // A random UUID name keeps every import a new file; the extension is the only part of the
        // name that tells the format.
        File file = new File(PlayerApp.getAppContext().getFilesDir(), UUID.randomUUID() + "." + extension);
        // The stream is closed before loadContent reads the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return ProductAdderTask.loadContent(file.getPath());
    }

    /** Opens the product as a library row does and follows the intent it starts. */
    static Intent openFromLibrary(BookProduct product) {
        // Any activity can start the reader, so a plain one is built to catch the started intent.
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        product.checkStorageAndOpen(library, null, null);
        settle();
        // This is null when nothing was started, which encryptedBookStopsAtTheRefusedLicence
        // relies on.
        return shadowOf(library).getNextStartedActivity();
    }

    /** Starts the reader with the intent the app sent; the book opens, then its page loads, each in the background. */
    static ReadBookActivity open(Intent intent) {
        ReadBookActivity reader = Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();
        settle();
        settle();
        return reader;
    }

    static String pageNumber(Activity reader) {
        // Digits are made Latin so the regexes below match whatever digits the app displays.
        return ArabicText.toLatinDigits(((TextView) reader.findViewById(ViewIds.txtPageNumber)).getText().toString());
    }

    @Test
    public void importedPdfOpensAtPageOneAndTurnsPages() throws Exception {
        Intent intent = openFromLibrary(importFile("pdf", PDF.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(ReadBookActivity.class.getName(), intent.getComponent().getClassName());
        // A non-null resolve shows the intent reaches a declared activity.
        assertNotNull(PlayerApp.getAppContext().getPackageManager().resolveActivity(intent, 0));
        assertEquals(BaseBook.BookType.Pdf, intent.getSerializableExtra("bookType"));

        ReadBookActivity reader = open(intent);
        // The page text is the failure message; ".*" allows the words between the page and the
        // total.
        assertTrue(pageNumber(reader), pageNumber(reader).matches("Page 1 .* 3"));
        reader.findViewById(ViewIds.btnNext).performClick();
        settle();
        assertTrue(pageNumber(reader), pageNumber(reader).matches("Page 2 .* 3"));
        reader.findViewById(ViewIds.btnPrev).performClick();
        settle();
        assertTrue(pageNumber(reader), pageNumber(reader).matches("Page 1 .* 3"));
    }

    @Test
    public void bookmarkAndNoteAppearInTheirTabsAndReopenTheReaderThere() throws Exception {
        ReadBookActivity reader = open(openFromLibrary(importFile("pdf", PDF.getBytes(StandardCharsets.ISO_8859_1))));
        reader.findViewById(ViewIds.btnNext).performClick();
        settle();
        reader.findViewById(ViewIds.imgBookmark).performClick();
        reader.findViewById(ViewIds.imgNote).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(ViewIds.edtText)).setText("Remember this page");
        note.findViewById(ViewIds.btnConfirm).performClick();
        reader.findViewById(ViewIds.btnPrev).performClick();
        settle();

        // Tab 1 holds the bookmarks and tab 2 the notes; both were made on page 2.
        for (int tab : new int[]{1, 2}) {
            reader.findViewById(ViewIds.imgTOC).performClick();
            Intent contents = shadowOf(reader).getNextStartedActivityForResult().intent;
            LocalContentDetailActivity detail = Robolectric.buildActivity(LocalContentDetailActivity.class, contents).setup().get();
            settle();
            settle();
            ((ViewPager) detail.findViewById(ViewIds.viewPager)).setCurrentItem(tab);
            settle();
            ListView list = (ListView) detail.findViewById(tab == 1 ? ViewIds.lstBookmarks : ViewIds.lstNotes);
            assertEquals(1, list.getAdapter().getCount());
            if (tab == 1) {
                View row = list.getAdapter().getView(0, null, list);
                // The bookmark row names page 2 of the three pages.
                assertEquals("Page 2 of 3", ArabicText.toLatinDigits(((TextView) row.findViewById(ViewIds.txtTocPage)).getText().toString()));
            }
            list.performItemClick(null, 0, 0);
            assertTrue(detail.isFinishing());
            shadowOf(reader).receiveResult(contents, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
            settle();
            assertTrue(pageNumber(reader), pageNumber(reader).matches("Page 2 .* 3"));
            // Back to page 1 so the next tab's tap visibly moves the reader.
            reader.findViewById(ViewIds.btnPrev).performClick();
            settle();
        }
    }

    @Test
    public void encryptedBookStopsAtTheRefusedLicence() throws Exception {
        logIn();
        // A bought book as a finished download leaves it: the app's encrypted format, no key yet.
        File file = new File(PlayerApp.getAppContext().getFilesDir(), UUID.randomUUID() + ".ava");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        BookProduct product = new BookProduct();
        // Built by hand with id 1 rather than through importFile, so it never passes through
        // loadContent.
        product.setId(1);
        product.setFilePath(file.getPath());
        product.setEncryptedKey("");

        // No reader starts, and the user sees the "Not activated" toast.
        assertNull(openFromLibrary(product));
        assertEquals("Not activated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mp3PlaysPausesAndResumesAtItsTime() throws Exception {
        // Continue-reading is turned on for the resume check and off again at the end.
        AppPreferences.getInstance().setContinueReading(true);
        BookProduct product = importFile("mp3", MP3);
        Intent intent = openFromLibrary(product);
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(PlayerApp.getAppContext().getPackageManager().resolveActivity(intent, 0));
        assertEquals(BaseBook.BookType.Audio, intent.getSerializableExtra("bookType"));

        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        VideoView video = videoView(player.get());
        shadowOf(video).setDuration(60000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        // Paused at 12000 ms of 60000; that time is stored for the reopened player.
        video.seekTo(12000);
        player.pause();
        assertFalse(video.isPlaying());

        // Reopened from the library, it goes on from where it stopped.
        player = Robolectric.buildActivity(MediaPlayerActivity.class, openFromLibrary(new ProductRepository().getProductById(product.getId()))).setup();
        video = videoView(player.get());
        shadowOf(video).setDuration(60000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        // The new player starts from the stored 12000 ms.
        assertEquals(12000, video.getCurrentPosition());
        AppPreferences.getInstance().setContinueReading(false);
    }

    static VideoView videoView(Activity player) {
        ViewGroup root = (ViewGroup) player.findViewById(android.R.id.content);
        // Relies on the player layout: the content root's first child is a group whose child 0 is
        // the image behind the video and child 1 the VideoView; reordering that layout breaks this
        // lookup.
        return (VideoView) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
    }

    /** Ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), 417 bytes each. */
    static final byte[] MP3 = new byte[4170];

    static {
        // Worked: i runs 0, 417, ..., 3753; the last header ends at byte 3756, inside the
        // 4170-byte array, and every other byte stays zero.
        for (int i = 0; i < MP3.length; i += 417) {
            MP3[i] = (byte) 0xFF;
            MP3[i + 1] = (byte) 0xFB;
            MP3[i + 2] = (byte) 0x90;
            MP3[i + 3] = (byte) 0x64;
        }
    }

    /** An EPUB of two chapters. */
    static byte[] epub() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // mimetype is written first, as EPUB readers expect; content.opf's spine orders c1 before
        // c2, giving the two pages.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] entries = {
                    {"mimetype", "application/epub+zip"},
                    {"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>"},
                    {"content.opf", "<package><manifest><item id=\"c1\" href=\"c1.xhtml\"/><item id=\"c2\" href=\"c2.xhtml\"/></manifest>"
                            + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
                    {"toc.ncx", "<ncx><navMap><navPoint id=\"n1\"><navLabel><text>One</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                            + "<navPoint id=\"n2\"><navLabel><text>Two</text></navLabel><content src=\"c2.xhtml#top\"/></navPoint></navMap></ncx>"},
                    {"c1.xhtml", "<html><body><h1>One</h1><p>The river rose.</p></body></html>"},
                    {"c2.xhtml", "<html><body><h1>Two</h1><p>The desert was silent.</p></body></html>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // The bytes are taken after the zip is closed, so the archive is complete.
        return bytes.toByteArray();
    }

    @Test
    public void epubOpensAndAChangedFontSizeApplies() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        // The font size is saved and restored at the end.
        int size = prefs.getFontSize();
        ReadBookActivity reader = open(openFromLibrary(importFile("epub", epub())));
        // Two chapters open as two pages.
        assertTrue(pageNumber(reader), pageNumber(reader).matches("Page 1 .* 2"));

        reader.findViewById(ViewIds.btnConfigRead).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        settings.findViewById(ViewIds.btnFontPlus).performClick();
        settings.findViewById(ViewIds.btnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // One tap of the plus button raises the stored size by one.
        assertEquals(size + 1, prefs.getFontSize());
        shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, null);
        settle();
        settle();
        // The page text must use the scaled size from preferences, within 0.1.
        assertEquals(prefs.getScaledFontSize(), ((TextView) reader.findViewById(ViewIds.tvContent)).getTextSize(), 0.1);
        prefs.setFontSize(size);
    }

    @Test
    public void unreadableEpubClosesTheReaderNamingTheBook() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The archive holds only the mimetype entry, with no container.xml or chapters.
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes(StandardCharsets.UTF_8));
        }
        BookProduct product = importFile("epub", bytes.toByteArray());
        ReadBookActivity reader = open(openFromLibrary(product));
        assertTrue(reader.isFinishing());
        // The toast names the book by its library title.
        assertEquals("Unable to open " + product.getTitle(), ArabicText.toLatinDigits(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchInTheEpubFindsAWordAndOpensItsPage() throws Exception {
        ReadBookActivity reader = open(openFromLibrary(importFile("epub", epub())));
        reader.findViewById(ViewIds.btnSearch).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(ViewIds.edtSearch)).setText("desert");
        search.findViewById(ViewIds.btnSearch).performClick();
        settle();
        ListView hits = (ListView) search.findViewById(ViewIds.lstResult);
        // Exactly one hit.
        assertEquals(1, hits.getAdapter().getCount());
        hits.performItemClick(null, 0, 0);
        shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        settle();
        // The hit opens page 2 of 2.
        assertTrue(pageNumber(reader), pageNumber(reader).matches("Page 2 .* 2"));
    }

    @Test
    public void contentsListTheChaptersAndOpenTheReaderAtOne() throws Exception {
        ReadBookActivity reader = open(openFromLibrary(importFile("epub", epub())));
        reader.findViewById(ViewIds.imgTOC).performClick();
        Intent contents = shadowOf(reader).getNextStartedActivityForResult().intent;
        LocalContentDetailActivity detail = Robolectric.buildActivity(LocalContentDetailActivity.class, contents).setup().get();
        settle();
        settle();
        ExpandableListView toc = (ExpandableListView) detail.findViewById(ViewIds.lstToc);
        // Two groups, one for each navPoint in toc.ncx.
        assertEquals(2, toc.getExpandableListAdapter().getGroupCount());
        // Position 1 is the second chapter, "Two".
        toc.performItemClick(null, 1, 1);
        shadowOf(reader).receiveResult(contents, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        settle();
        assertTrue(pageNumber(reader), pageNumber(reader).matches("Page 2 .* 2"));
    }

    /** A "live" link reads the content's free PDF from the server, page by page over ranges. */
    @Test
    public void liveLinkReadsTheServersPdfOnline() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Content 4 with null as the last argument; two settles let the server's answers arrive
        // before the started intent is read.
        NetworkUtils.startOnlineRead(home, 4, null);
        settle();
        settle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BaseBook.BookType.Pdf, intent.getSerializableExtra("bookType"));
        ReadBookActivity reader = open(intent);
        // The total is matched with \d+, since the server's PDF sets the page count.
        assertTrue(pageNumber(reader), pageNumber(reader).matches("Page 1 .* \\d+"));
    }
}
