/*
 * Tests the three ways a file enters the library: chosen in LocalFragment's picker, shared alone
 * with ACTION_SEND, or shared with others through ACTION_SEND_MULTIPLE. Each test writes real PDF
 * bytes fetched from the test server and starts HomeActivity with the intent that carries the
 * file. It then checks the dialog shown, the copy written to storage, or the ReadBookActivity
 * start, which opened() turns back into a stored BookProduct. Storage is reset before every test,
 * so copies left by one test never satisfy another's checks.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.taldedor.player.GenericFileProvider;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.fragment.LocalFragment;

import app.book.BaseBook;
import app.dao.ProductRepository;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Importing files: the library's file picker and files shared to the app become library items and open. */
public class ImportTest extends ServerTest {
    @Before
    public void freshStorageDir() throws Exception {
        // Runs before every test, so files copied into storage by an earlier test are gone.
        DownloadsTest.freshStorageDir();
    }

    static File pdf(File dir, String name) throws Exception {
        // The name gets ".pdf" appended; for example, pdf(cache, "Known Atoms") writes cache/Known
        // Atoms.pdf with the bytes served at /files/401/guest.pdf.
        File file = new File(dir, name + ".pdf");
        Files.write(file.toPath(), DownloadsTest.served(server.getBaseUrl() + "/files/401/guest.pdf"));
        return file;
    }

    static HomeActivity home(Intent intent) {
        // HomeActivity is where shared and forwarded files arrive, so the intent is passed at
        // build time and settle() follows setup.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        settle();
        return home;
    }

    /** The reader the app started for a book, and the library's product it names. */
    static BookProduct opened(Activity from) {
        Intent next;
        // Drains the started-activity queue, discarding other starts until the first
        // ReadBookActivity intent. Its productId extra is looked up in the repository, and 0 is
        // used when the extra is absent. The method returns null when no such start was queued.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(ReadBookActivity.class.getName())) {
                // Every book opened in these tests must be a PDF, so an intent naming another type
                // fails here instead of returning.
                assertEquals(BaseBook.BookType.Pdf, next.getSerializableExtra("bookType"));
                return new ProductRepository().getProductById(next.getLongExtra("productId", 0), true);
            }
        }
        return null;
    }

    @Test
    public void fileChosenInTheLibraryPickerIsAddedAndOpens() throws Exception {
        File file = pdf(RuntimeEnvironment.getApplication().getFilesDir(), "Picked Atoms");
        // The read permission is granted before the host and fragment exist, so the picker button
        // finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AvaaActivity host = Robolectric.buildActivity(AvaaActivity.class).setup().get();
        LocalFragment fragment = new LocalFragment();
        // commitNow attaches the fragment at once, so its view exists for the click that follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.getView().findViewById(ViewIds.btnAddProductLib).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answers the chooser with a file: URI, as if the PDF had been picked. The host is
        // expected to forward it to HomeActivity, not open it itself.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent forwarded = shadowOf(host).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), forwarded.getComponent().getClassName());
        BookProduct book = opened(home(forwarded));
        assertNotNull(book);
        // The stored path equals the picked file's own path, so a picked file is referenced where
        // it lies, not copied.
        assertEquals(file.getPath(), book.getFilePath());
    }

    /** Another app shares files through its provider; the app's own provider stands in for it. */
    static void sharingProvider() {
        // Called before any content URI is built; every test that shares through content URIs
        // calls this first.
        ProviderInfo info = new ProviderInfo();
        info.authority = "org.example.reader.provider";
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(GenericFileProvider.class).create(info);
    }

    @Test
    public void sharedContentIsCopiedIntoStorageOnYes() throws Exception {
        sharingProvider();
        File shared = pdf(RuntimeEnvironment.getApplication().getCacheDir(), "Shared Atoms");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(RuntimeEnvironment.getApplication(), shared));

        HomeActivity home = home(send);
        // The positive button of the latest dialog accepts the import offer. settle() lets the
        // copy finish before the bytes are compared.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        settle();

        // The copy keeps the shared file's name inside PlayerApp's storage dir. The full byte
        // comparison shows the copy is complete, and the last assertion shows the reader opens the
        // copy, not the shared original.
        File copy = new File(PlayerApp.getStorageDir(), "Shared Atoms.pdf");
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), opened(home).getFilePath());
    }

    /** A shared file already in Downloads is taken from there, and the next shared file is still offered. */
    @Test
    public void aSharedFileFoundInDownloadsLeavesTheNextOneOffered() throws Exception {
        sharingProvider();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Both files hold identical bytes, so only their names tell them apart; that is why the
        // offer is checked by file name.
        File known = pdf(cache, "Known Atoms"), fresh = pdf(cache, "Fresh Atoms");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // A same-named copy of Known Atoms.pdf is placed in public Downloads, with write access
        // granted, before the share arrives.
        Files.copy(known.toPath(), new File(downloads, known.getName()).toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<Uri> streams = new ArrayList<>();
        for (File file : new File[]{known, fresh})
            streams.add(FileUtils.getUri(RuntimeEnvironment.getApplication(), file));

        home(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        // The latest dialog names Fresh Atoms.pdf, so finding the first file in Downloads did not
        // end the handling of the list.
        assertTrue(((TextView) offer.findViewById(ViewIds.txtMessage)).getText().toString().contains("Fresh Atoms.pdf"));
    }

    /** A PDF and an MP3 shared together are both added (neither opens) and the library lists them. */
    @Test
    public void aPdfAndAnMp3SharedTogetherAreListedInTheLibrary() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File mp3 = new File(dir, "Spoken Atoms.mp3");
        Files.write(mp3.toPath(), ReaderTest.MP3);
        File pdf = pdf(dir, "Written Atoms");
        ArrayList<Uri> streams = new ArrayList<>(Arrays.asList(Uri.fromFile(pdf), Uri.fromFile(mp3)));
        HomeActivity home = home(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
        // null means the multi-file share queued no ReadBookActivity start.
        assertNull(opened(home));

        LibraryActivity all = LibraryTest.library(new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class));
        List<String> titles = LibraryTest.titles(all.findViewById(ViewIds.lstProducts), ViewIds.txtBookName);
        // Each product is looked up by its file path, so the check holds whatever title the import
        // assigned.
        for (File file : new File[]{pdf, mp3})
            assertTrue(titles.contains(new ProductRepository().getProductForFile(file.getPath()).getTitle()));
    }
}
