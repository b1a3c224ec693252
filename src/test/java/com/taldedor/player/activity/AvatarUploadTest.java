package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.droid4you.util.cropimage.CropImage;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;

import app.api.UserService;
import app.res.ViewIds;
import app.util.UserSession;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A new avatar from the profile: the gallery's picture, the crop screen, the upload through
 * uploadservice's background service (started as the host starts it), the server's new link.
 */
public class AvatarUploadTest extends ServerTest {
    @Test
    public void aPictureFromTheGalleryIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        logIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        // Two settles, so the profile's answers are in before the avatar is tapped.
        settle();
        settle();

        profile.findViewById(ViewIds.lytAvatar).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        // The chooser's result carries the picture's Uri as data, as a gallery returns it.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(galleryPicture()));

        Intent cropIntent = shadowOf(profile).getNextStartedActivity();
        // The crop screen is built from the intent the profile started, and its result intent is
        // fed back to the profile as the crop's answer.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The waiting spinner shows from the crop's result until the upload answers.
        assertEquals(View.VISIBLE, profile.findViewById(ViewIds.imgAvatarWaiting).getVisibility());

        // AppMetrica starts its own service too; the upload is the one for UploadService.
        Intent upload;
        do
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(UploadService.class.getName()));
        // Robolectric does not start services by itself, so the service is built and started by
        // hand with start id 1. The loop above throws if no UploadService start was queued,
        // because getNextStartedService then returns null.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // The upload runs on the service's own thread; its answer is posted to the main looper.
        for (int i = 0; i < 500 && !UploadService.getTaskList().isEmpty(); i++)
            Thread.sleep(10);
        // The wait lasts at most 500 × 10 ms = 5 s for the task list to empty; this settle then
        // runs the answer posted to the main looper.
        settle();

        assertEquals("Your picture was changed.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, profile.findViewById(ViewIds.imgAvatarWaiting).getVisibility());
        Answer user = new Answer();
        // The user record fetched again from the server must hold the same link the session saved.
        UserService.getUser(null, user);
        settle();
        String avatar = user.json.getJSONObject("data").getString("avatar_url");
        assertFalse(avatar.isEmpty());
        assertEquals(avatar, UserSession.getLogoLink());
    }

    /** A picture the gallery hands back: a file the app may read. */
    private static Uri galleryPicture() throws Exception {
        // nanoTime gives each run a new file name.
        File file = new File(PlayerApp.getAppContext().getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 800×600 JPEG at quality 90; the length check below makes sure the file is not
            // empty.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(file.length() > 0);
        return Uri.fromFile(file);
    }
}
