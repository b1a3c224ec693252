/*
 * Walks the share screen page by page against the test server: the agreement, picking and cropping
 * a picture, writing the text and reaching the chooser. It then checks the share record the server
 * stored. The @Before method clears Glide's static state, registers the file provider and grants
 * storage reading, so content URIs and image loading work in this test's application. The next and
 * shown helpers wait out each page's fade. Background work is driven by hand, because Glide and
 * the upload service run off the main thread.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.droid4you.util.cropimage.CropImage;
import com.taldedor.player.GenericFileProvider;
import com.taldedor.player.R;
import com.taldedor.player.ServerTest;
import com.taldedor.player.data_access.structure.ShareItem;

import app.util.FileUtils;

import net.gotev.uploadservice.UploadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Share and earn, step by step: the pages a user goes through, up to the chooser's pick reaching the server. */
public class ShareFlowTest extends ServerTest {
    /**
     * The screen under test. The test sets it before view, next or shown are used.
     */
    private ShareActivity share;

    @Before
    public void provider() throws Exception {
        // Glide, its application-wide request manager and its disk cache keep the first application's cache folder.
        for (Class<?> kind : new Class<?>[]{Glide.class, DiskLruCacheWrapper.class}) {
            // Glide keeps its instance in a field named glide and the disk cache wrapper in one
            // named wrapper. Both are static, so null is set with no receiver.
            Field single = kind.getDeclaredField(kind == Glide.class ? "glide" : "wrapper");
            single.setAccessible(true);
            single.set(null, null);
        }
        // The retriever's application-wide manager is an instance field on its singleton, so it is
        // cleared on that object.
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
        // The provider is registered under the authority the app's file URIs use, with URI grants
        // allowed, so FileUtils.getUri can hand out readable content URIs.
        ProviderInfo info = new ProviderInfo();
        info.authority = "org.example.reader.provider";
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(GenericFileProvider.class).create(info);
        // Reading external storage is granted so the picked picture can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private View view(int id) {
        return share.findViewById(id);
    }

    /** The pages fade out and in (300 ms each); the frames run as the clock moves (some 0.8 s a page). */
    private void next(int page) {
        view(R.id.btnNext).performClick();
        shown(page);
    }

    private void shown(int page) {
        // Up to 60 settle rounds, stopping once the page is visible and Next is enabled again. The
        // assertion afterwards checks only visibility.
        for (int i = 0; i < 60 && !(view(page).getVisibility() == View.VISIBLE && view(R.id.btnNext).isEnabled()); i++)
            settle();
        assertEquals(View.VISIBLE, view(page).getVisibility());
    }

    @Test
    public void aPickedCroppedPictureAndTheTextReachTheServer() throws Exception {
        logIn();
        // An 80 by 60 green JPEG is written to the app's files folder for the picker to return.
        // Its size is checked again at the end.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "garden.jpg");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareItem item = new ShareItem(3, "55", "", "The Garden", "A book about gardens.", false);
        share = Robolectric.buildActivity(ShareActivity.class, new Intent().setClassName("org.example.reader", ShareActivity.class.getName())
                .putExtra("shareItem", item)).setup().get();
        shown(R.id.layoutStep2);

        // The agreement: Next follows its box.
        CheckBox agreement = (CheckBox) view(R.id.chkAgreement);
        ((View) agreement.getParent()).performClick();
        // Clicking the row around the box ticks it, which lets Next move on.
        assertTrue(agreement.isChecked());
        next(R.id.layoutStep3);

        // A picture from the picker goes to the crop screen and comes back as the preview.
        view(R.id.btnPickFromFiles).performClick();
        Intent picker = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The picker's result is a content URI from the registered provider, and the screen
        // answers by starting the crop activity.
        shadowOf(share).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FileUtils.getUri(share, picture)));
        Intent cropIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        // The crop activity is only created. Its result code and intent are then handed back to
        // the share screen as the crop's answer.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).create().get();
        shadowOf(share).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(View.VISIBLE, view(R.id.layoutPreview).getVisibility());
        next(R.id.layoutStep4);

        ((EditText) view(R.id.edtShareText)).setText("Read this garden book");
        next(R.id.layoutStep5);

        // Share: the text with the link goes to the clipboard, and the chooser reports the pick.
        view(R.id.btnNext).performClick();
        // Pressing Next on the last page copies the text, ending with the user's words, to the
        // clipboard. It also opens a chooser whose send intent carries a JPEG.
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("Read this garden book"));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The chooser's result sender is how the screen learns the pick. Sending it with a chosen
        // component does what the system would after the user picks an app.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        int before = server.getAttributions().size();
        sender.sendIntent(share, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity")), null, null);

        // Glide fetches the picture and the upload service sends it, each on its own thread.
        for (int i = 0; i < 500 && server.getAttributions().size() == before; i++) {
            // Each round, up to 500 of 10 ms (about five seconds), lets the worker threads
            // progress and runs the main looper. It also starts by hand any service the app asked
            // for, since Robolectric does not start services itself.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (upload != null)
                Robolectric.buildService(UploadService.class, upload).create().get().onStartCommand(upload, 0, 1);
        }
        List<JSONObject> all = server.getAttributions();
        assertEquals(before + 1, all.size());
        JSONObject a = all.get(all.size() - 1);
        assertEquals("Read this garden book", a.getString("text"));
        assertEquals("org.telegram.messenger", a.getString("social_media"));
        // The picture is re-encoded (legacy graphics write PNG bytes for any format) and sent whole.
        assertEquals("image/webp", a.getString("mimetype"));
        // The stored file is fetched from the server and must decode to the original 80 by 60
        // size, so the crop and the upload kept the whole picture.
        byte[] media = DownloadsTest.served(a.getString("file"));
        Bitmap sent = BitmapFactory.decodeByteArray(media, 0, media.length);
        assertEquals(80, sent.getWidth());
        assertEquals(60, sent.getHeight());
    }
}
