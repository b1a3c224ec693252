/*
 * Opens the about screen and reads the URL its WebView last loaded. It checks that this is the
 * expected asset URL, and that the asset it names opens and holds a body tag.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.res.ViewIds;

import com.taldedor.player.ServerTest;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/** About: the page shipped in the assets. */
public class AboutUsActivityTest extends ServerTest {
    @Test
    public void aboutShowsItsPageFromTheAssets() throws Exception {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        WebView page = activity.findViewById(ViewIds.wbvContent);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/about/about_us.html", url);
        // Stripping the asset URL prefix leaves the path AssetManager.open expects, here
        // about/about_us.html.
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<body"));
        }
    }
}
