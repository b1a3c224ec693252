/*
 * Checks how URIHandler routes a VIEW intent for a link. Each test goes through open, which
 * requires the handler to finish itself and returns the activity it started. A product link or a
 * shared app file link must start ShopContentDetailActivity with its extras. A link that matches
 * neither must start a chooser over the other apps that resolve it.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.taldedor.player.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** Deep links: a link from the browser opens its screen, or other apps are offered. */
public class URIHandlerTest extends ServerTest {
    /** These screens run their frames as the clock moves. */
    @Before
    public void runFrames() {
        ShadowChoreographer.setPaused(false);
    }

    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        URIHandler handler = Robolectric.buildActivity(URIHandler.class, view).setup().get();
        // If the handler started nothing, getNextStartedActivity gives null and the callers'
        // assertions fail on it.
        assertTrue(handler.isFinishing());
        return shadowOf(handler).getNextStartedActivity();
    }

    @Test
    public void productLinksOpenTheProductPage() {
        // The path's two numbers become string extras: the first, 3, as id and the second, 77, as
        // referrer.
        Intent detail = open("https://www.taldedor.test/product/3/77");
        assertEquals(ShopContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals("77", detail.getStringExtra("referrer"));

        // A shared app file names the referrer and the product; the server tells its content.
        detail = open("https://www.taldedor.test/dl/mofidteb_55__301.apk");
        assertEquals(ShopContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // From mofidteb_55__301.apk the test expects 55 as referrer and 301 as productId, while
        // contentId 3 is not in the link at all.
        assertEquals(3, detail.getIntExtra("contentId", 0));
        assertEquals(301, detail.getLongExtra("productId", 0));
        assertEquals("55", detail.getStringExtra("referrer"));
    }

    @Test
    public void anUnmatchedLinkOffersTheOtherAppsThatOpenIt() {
        Uri link = Uri.parse("https://www.taldedor.test/help");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // The package manager learns that a browser activity answers this exact VIEW intent, so
        // the offered intent can be checked for that browser's package and the unchanged link.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), browser);

        Intent chooser = open(link.toString());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.browser", offered.getComponent().getPackageName());
        assertEquals(link, offered.getData());
    }
}
