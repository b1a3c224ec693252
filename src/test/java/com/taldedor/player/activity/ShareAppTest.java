/*
 * Opens Home with frames paused, presses the send button and inspects the chooser it starts. The
 * wrapped send intent must carry the APK type and a content URI from the app's provider that names
 * shared_app.apk.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.res.ViewIds;

import com.taldedor.player.ServerTest;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** Sharing the app from Home's drawer offers the app's own APK through its file provider. */
public class ShareAppTest extends ServerTest {
    @Test
    public void sendOffersTheAppsOwnApk() {
        // Paused frames run only as the looper clock moves, so the 50 ms idle below decides how
        // far Home draws.
        ShadowChoreographer.setPaused(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Clears Home's startup launches so that the next started activity is the chooser.
        shadowOf(home).clearNextStartedActivities();

        home.findViewById(ViewIds.btnSend).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", send.getType());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("org.example.reader.provider", files.get(0).getAuthority());
        assertTrue(files.get(0).getPath().endsWith("/shared_app.apk"));
    }
}
