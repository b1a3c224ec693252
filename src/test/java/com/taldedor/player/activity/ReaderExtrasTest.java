/*
 * Exercises the reader beyond page turning: highlights listed in the contents screen, video
 * playback with a stored position, cloud sync of bookmarks, highlights and the last page, and
 * reading settings. It uses ReaderTest's helpers and three-page PDF: importFile adds a book to the
 * library, openFromLibrary returns the intent the library would start, and ReaderTest.open runs
 * the reader until its page shows. A child screen's result intent reaches the reader by a direct
 * receiveResult call. Tests that change shared preferences (continue reading, auto sync, font
 * family, brightness) set them back at their end.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;
import com.taldedor.player.receivers.WhatsNewsReceiver;

import app.api.ContentApi;
import app.book.BaseBook;
import app.dao.AnnotationDao;
import app.dao.BookmarkDao;
import app.dao.ProductRepository;
import app.res.ViewIds;
import app.shop.Annotation;
import app.shop.BookProduct;
import app.shop.Bookmark;
import app.shop.DownloadInfo;
import app.util.ArabicText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/** The reader's highlights, video, cloud sync and reading settings; books imported and opened as in ReaderTest. */
public class ReaderExtrasTest extends ServerTest {

    static byte[] pdf() {
        // ISO-8859-1 turns each character into exactly one byte, so the bytes are the PDF text
        // unchanged.
        return ReaderTest.PDF.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aHighlightIsListedInItsTabAndReopensTheReaderThere() throws Exception {
        ReadBookActivity reader = ReaderTest.open(ReaderTest.openFromLibrary(ReaderTest.importFile("pdf", pdf())));
        // Go to page 2 and highlight it, then back to page 1, so opening the highlight visibly
        // moves the reader.
        reader.findViewById(ViewIds.btnNext).performClick();
        settle();
        reader.findViewById(ViewIds.imgHighlight).performClick();
        reader.findViewById(ViewIds.btnPrev).performClick();
        settle();

        reader.findViewById(ViewIds.imgTOC).performClick();
        // The contents screen is started for a result; the same intent builds it here and later
        // returns its result to the reader.
        Intent contents = shadowOf(reader).getNextStartedActivityForResult().intent;
        LocalContentDetailActivity detail = Robolectric.buildActivity(LocalContentDetailActivity.class, contents).setup().get();
        settle();
        settle();
        ((ViewPager) detail.findViewById(ViewIds.viewPager)).setCurrentItem(3);
        settle();
        ListView list = (ListView) detail.findViewById(ViewIds.lstHighlights);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Tapping the row finishes the contents screen with a result intent naming the page.
        assertTrue(detail.isFinishing());
        shadowOf(reader).receiveResult(contents, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        settle();
        // Back on page 2 of the book's three pages.
        assertTrue(ReaderTest.pageNumber(reader), ReaderTest.pageNumber(reader).matches("Page 2 .* 3"));
    }

    /** A video plays in the video view with no cover behind it, and a reopened one goes on from its stored time. */
    @Test
    public void videoPlaysAndResumesAtItsTime() throws Exception {
        // Continue-reading is turned on so the player resumes from the stored time; it is turned
        // off again at the end.
        AppPreferences.getInstance().setContinueReading(true);
        // The 2048 zero bytes are never decoded here; the shadow VideoView takes its duration from
        // setDuration.
        BookProduct product = ReaderTest.importFile("mp4", new byte[2048]);
        Intent intent = ReaderTest.openFromLibrary(product);
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BaseBook.BookType.Video, intent.getSerializableExtra("bookType"));

        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        settle();
        VideoView video = ReaderTest.videoView(player.get());
        // The first child beside the video is an image view with no drawable, so no cover sits
        // behind a video.
        assertNull(((ImageView) ((android.view.ViewGroup) video.getParent()).getChildAt(0)).getDrawable());
        shadowOf(video).setDuration(90000);
        // The prepared listener is called by hand because the shadow never prepares media itself;
        // playback starts from it.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        video.seekTo(45000);
        // Pausing at 45000 ms, halfway through 90000, stores that position in the library.
        player.pause();
        assertFalse(video.isPlaying());
        assertEquals(45000, new ProductRepository().getProductById(product.getId()).getAudioTime(), 0);

        // The product is read again from the repository, so the stored time comes from storage,
        // not from the earlier object.
        player = Robolectric.buildActivity(MediaPlayerActivity.class, ReaderTest.openFromLibrary(new ProductRepository().getProductById(product.getId()))).setup();
        video = ReaderTest.videoView(player.get());
        shadowOf(video).setDuration(90000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(45000, video.getCurrentPosition());
        AppPreferences.getInstance().setContinueReading(false);
    }

    /**
     * The background sync (WhatsNewsReceiver's step for a licensed product) sends the bookmark, the
     * highlight and the last read page to the cloud; a second device with none of them gets the
     * bookmark and the highlight back.
     */
    @Test
    public void cloudSyncKeepsBookmarksHighlightsAndTheLastReadPage() throws Exception {
        logIn();
        // Auto sync is on for this test and turned off again at its end.
        AppPreferences.getInstance().setAutoSync(true);
        // A finished download of a bought plain PDF, licensed by the server (this server licenses
        // nothing, so the test marks it as the licence call would).
        File file = new File(PlayerApp.getAppContext().getFilesDir(), UUID.randomUUID() + ".pdf");
        Files.write(file.toPath(), pdf());
        DownloadInfo download = new DownloadInfo();
        download.contentId = 7001;
        download.title = "Synced book";
        download.category = "";
        download.localPath = file.getPath();
        ProductRepository products = new ProductRepository();
        BookProduct product = products.getOrCreateProduct(download);
        product.setSource(BookProduct.SourceType.Server);
        // The changed source is saved to the library with updateProduct.
        products.updateProduct(product);

        // Built through a controller, not ReaderTest.open, because the test needs the controller
        // to pause the reader.
        ActivityController<ReadBookActivity> controller = Robolectric.buildActivity(ReadBookActivity.class, ReaderTest.openFromLibrary(product)).setup();
        settle();
        settle();
        ReadBookActivity reader = controller.get();
        reader.findViewById(ViewIds.btnNext).performClick();
        settle();
        reader.findViewById(ViewIds.imgBookmark).performClick();
        reader.findViewById(ViewIds.imgHighlight).performClick();
        // Paused, as leaving the screen would, before the sync runs.
        controller.pause();

        // One sync pass; settling lets its uploads finish before the cloud is read.
        WhatsNewsReceiver.checkPendingUpdate();
        settle();
        Answer cloud = new Answer();
        ContentApi.getCloudProduct(null, product.getId(), cloud);
        settle();
        // The "data" field is itself a JSON array held in a string, and each item's own "data" is
        // another JSON string, so both are parsed again.
        JSONArray items = new JSONArray(cloud.json.getString("data"));
        // Three items: the bookmark, the highlight and the last read page.
        assertEquals(3, items.length());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject data = new JSONObject(item.getString("data"));
            if (item.getString("type").equals("LAST_READ_PAGE"))
                assertEquals(1, data.getInt("page_index"));
            else
                assertEquals(item.getString("type"), 1, data.getInt("page"));
        }

        // A second device: the same user and book, with no bookmark or highlight of its own.
        new BookmarkDao().deleteByProduct(product.getId());
        new AnnotationDao().deleteByProduct(product.getId());
        // A second pass, now with no local bookmark or highlight, brings them back from the cloud.
        WhatsNewsReceiver.checkPendingUpdate();
        settle();
        List<Bookmark> bookmarks = new BookmarkDao().getActiveBookmarks(product.getId());
        // Exactly one of each, so the cloud copy arrived once with its page 1.
        assertEquals(1, bookmarks.size());
        assertEquals(1, bookmarks.get(0).page);
        List<Annotation> highlights = new AnnotationDao().getHighlights(product.getId());
        assertEquals(1, highlights.size());
        assertEquals(1, highlights.get(0).page);
        AppPreferences.getInstance().setAutoSync(false);
    }

    /** Font family and night mode chosen in the preferences, and the reader's brightness bar, apply to the open page. */
    @Test
    public void nightModeFontFamilyAndBrightnessApply() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        // Font family and auto brightness are saved here and restored at the end.
        String family = prefs.getFontFamily();
        boolean autoBrightness = prefs.isAutoBrightness();
        ReadBookActivity reader = ReaderTest.open(ReaderTest.openFromLibrary(ReaderTest.importFile("pdf", pdf())));

        reader.findViewById(ViewIds.btnConfigRead).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        settings.findViewById(ViewIds.lytFontFamily).performClick();
        ListView families = (ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.lstLang);
        // Position 2, the third family in the list, is picked; the page should then use
        // DejaVuSerif.ttf.
        families.performItemClick(null, 2, 2);
        settings.findViewById(ViewIds.lytNightMode).performClick();
        settings.findViewById(ViewIds.btnBack).performClick();
        // Leaving with the back button returns RESULT_OK to the reader.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // No data intent comes back; the reader then shows the font and night mode chosen in the
        // settings screen.
        shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, null);
        settle();

        TextView page = (TextView) reader.findViewById(ViewIds.tvContent);
        assertEquals(ArabicText.getTypeface("DejaVuSerif.ttf"), page.getTypeface());
        // Night mode draws white text; the reader's own button turns it back to black.
        assertEquals(Color.WHITE, page.getCurrentTextColor());
        // Night mode is also the reader's own button, which turns it off again.
        reader.findViewById(ViewIds.btnNightMode).performClick();
        assertEquals(Color.BLACK, page.getCurrentTextColor());

        SeekBar brightness = (SeekBar) reader.findViewById(ViewIds.brightnessSeekBar);
        // Worked: progress 40, marked as from the user, turns auto brightness off and sets window
        // brightness to 40 / 100 = 0.4.
        reader.onProgressChanged(brightness, 40, true);
        assertFalse(prefs.isAutoBrightness());
        assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001);
        prefs.setFontFamily(family);
        prefs.setAutoBrightness(autoBrightness);
    }
}
