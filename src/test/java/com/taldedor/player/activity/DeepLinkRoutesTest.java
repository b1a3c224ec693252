/*
 * Feeds VIEW intents to URIHandler and checks the intent it starts in response. The open helpers
 * build the handler, require it to be finishing after setup, and return its next started intent,
 * or null when it started none. The assertOpens helper compares the target class and the id and
 * referrer extras. The class runs without the stub server, so it registers ShadowAlpha8Bitmap
 * through its own @Config.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.res.StringResourceIds;

import com.taldedor.player.ShadowAlpha8Bitmap;
import com.taldedor.player.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Deep links: each route of the link table opens its screen with the id and referrer it names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlpha8Bitmap.class)
public class DeepLinkRoutesTest {
    private static Intent open(Intent view) {
        URIHandler handler = Robolectric.buildActivity(URIHandler.class, view).setup().get();
        // The handler must finish itself after setup whether it routed the link or refused it.
        assertTrue(handler.isFinishing());
        return shadowOf(handler).getNextStartedActivity();
    }

    private static Intent open(String link) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static void assertOpens(Class<?> screen, String id, String referrer, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
        assertEquals(referrer, started.getStringExtra("referrer"));
    }

    @Test
    public void eachRouteOpensItsScreen() {
        // The path segment gives the id and the utm_source parameter gives the referrer:
        // /category/12?utm_source=tg yields id 12 and referrer tg.
        assertOpens(ShopContentListSubjectActivity.class, "12", "tg", open("https://www.taldedor.test/category/12?utm_source=tg"));
        // With neither a referrer parameter nor an incoming referrer extra, the referrer extra is
        // absent and reads as null.
        assertOpens(ShopContentListPersonActivity.class, "7", null, open("https://www.taldedor.test/person/7"));
        assertOpens(ShopContentListTagActivity.class, "5", null, open("https://www.taldedor.test/t/5"));
        assertOpens(ShopContentGroupItemsActivity.class, "9", null, open("https://www.taldedor.test/contentGroup/9"));
        // On the shop route both values are query parameters: content_id gives id 4, and u gives
        // referrer ad.
        assertOpens(ShopContentDetailActivity.class, "4", "ad", open("https://www.taldedor.test/shop?content_id=4&u=ad"));

        // A referrer the link does not name comes from the incoming intent.
        Intent tab = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taldedor.test/shop/tab/2")).putExtra("referrer", "push");
        assertOpens(ShopActivity.class, "2", "push", open(tab));

        // Index links turn their key/value segments into the list's query.
        Intent list = open("https://www.taldedor.test/content/index.type/2/sort/new");
        assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
        // The segments after index alternate key and value: type, 2, sort, new become
        // type=2&sort=new.
        assertEquals("type=2&sort=new", list.getStringExtra("query"));
    }

    @Test
    public void activityLinksOpenOnlyExportedActivities() {
        Intent shop = open("https://www.taldedor.test/activity/com.taldedor.player.activity.ShopActivity");
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());

        String hidden = "https://www.taldedor.test/activity/com.taldedor.player.activity.SettingsActivity";
        // An activity the route does not allow starts nothing, and the toast shows the error text
        // formatted with the full link.
        assertNull(open(hidden));
        assertEquals(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, hidden), ShadowToast.getTextOfLatestToast());
    }
}
