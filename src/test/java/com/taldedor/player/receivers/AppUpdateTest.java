package com.taldedor.player.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.dialog.MessageDialog;
import app.download.UpdateFiles;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The app's update: the what's-new check learns of a newer version, Home offers it, and accepting downloads and installs it. */
public class AppUpdateTest extends ServerTest {
    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Context app = PlayerApp.getAppContext();
        // One above the installed version code, the smallest version that counts as newer.
        server.releaseVersion(AppPreferences.getInstance().getVersionCode() + 1, false);
        // Robolectric's device has no Android id while the application starts, so the start's
        // what's-new check sent nothing and left its in-progress flag set; a device has one.
        WhatsNewsReceiver.checkInProgress = false;
        WhatsNewsReceiver.checkForUpdates(app, true);
        // The check's request and reply complete before Home starts, so Home already knows of the
        // update.
        settle();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // Home's first start may also show the progress of its config request above it.
        Dialog offer = null;
        // The last MessageDialog shown is taken. If none was shown, offer stays null and the next
        // line throws.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof MessageDialog)
                offer = shown;
        assertEquals(app.getString(StringResourceIds.player_cfm_update_alert_message), ((TextView) offer.findViewById(ViewIds.txtMessage)).getText().toString());
        // Cleared so the next started activity is the installer and not anything Home started on
        // its own.
        shadowOf(home).clearNextStartedActivities();
        offer.findViewById(ViewIds.btnPositive).performClick();
        settle();

        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK is handed over as a content URI from this provider. Newer Android refuses to
        // pass a file URI to another app.
        assertEquals("org.example.reader.provider", install.getData().getAuthority());
        assertEquals("app_new_ver.apk", install.getData().getLastPathSegment());
        try (InputStream sent = new URL(server.getBaseUrl() + "/download/player.apk").openStream()) {
            // Byte equality proves the whole download was written to the update file.
            assertArrayEquals(sent.readAllBytes(), Files.readAllBytes(UpdateFiles.getApkFile().toPath()));
        }
    }
}
