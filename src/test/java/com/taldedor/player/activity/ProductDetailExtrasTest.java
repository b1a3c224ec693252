/*
 * Checks the parts of ShopContentDetailActivity around the product itself against the server and
 * the bundled assets. Helpers build the activity from an intent or a content id, read its title,
 * count items in a related section's list and find the web view inside a dialog. Tests click
 * buttons, then inspect the started intent, the latest dialog or the web view's shadow. Two tests
 * poll with short sleeps because the answer they wait for arrives on another thread.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taldedor.player.ServerTest;

import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/** Product details, the rest of the screen: notify me, share, the info pages, related items, deep links, slides. */
public class ProductDetailExtrasTest extends ServerTest {
    /** Answers come back through the main looper: the content, then what it asks for (the user's side, related items). */
    static ShopContentDetailActivity open(Intent intent) {
        ShopContentDetailActivity a = Robolectric.buildActivity(ShopContentDetailActivity.class, intent).setup().get();
        settle();
        settle();
        return a;
    }

    static ShopContentDetailActivity open(int contentId) {
        // The content id travels in the contentId extra.
        return open(new Intent().putExtra("contentId", contentId));
    }

    static String title(ShopContentDetailActivity a) {
        return ((TextView) a.findViewById(ViewIds.txtContentName)).getText().toString();
    }

    static int shownItems(ShopContentDetailActivity a, int sectionId) {
        View section = a.findViewById(sectionId);
        // A hidden section counts as zero items whatever its adapter holds, so a product without
        // related items can be asserted as 0.
        if (section.getVisibility() != View.VISIBLE)
            return 0;
        return ((RecyclerView) section.findViewById(ViewIds.lstContents)).getAdapter().getItemCount();
    }

    static WebView pageOf(Dialog dialog) {
        // Returns the page view by its resource id; null when the dialog has none.
        return dialog.findViewById(ViewIds.webWiew);
    }

    @Test
    public void notifyMeOnAnItemOutOfStockIsConfirmedByTheServer() throws Exception {
        ShopContentDetailActivity guest = open(9);
        guest.findViewById(ViewIds.btnNotify).performClick();
        // A guest who taps notify is sent to LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        logIn();
        ShopContentDetailActivity a = open(9);
        // Content 9 is out of stock, so the notify button is shown.
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.btnNotify).getVisibility());
        a.findViewById(ViewIds.btnNotify).performClick();
        settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(ViewIds.txtMessage);
        assertEquals("We will let you know when it is back in stock.", message.getText().toString());
    }

    @Test
    public void shareOffersTheProductLinkWithTheUser() throws Exception {
        logIn();
        ShopContentDetailActivity a = open(1);
        a.findViewById(ViewIds.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the site URL from resources, then content/1/, then the user's id, so
        // the link carries the sharer.
        assertEquals(a.getString(StringResourceIds.public_url_official_site) + "content/1/" + UserSession.getUserId(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoRowsShowTheirPagesAndFreeSendComesFromTheServer() throws Exception {
        ShopContentDetailActivity a = open(7);
        // rows and pages are parallel arrays: the i-th row must open the i-th asset page.
        int[] rows = {ViewIds.lytFastSend, ViewIds.lytGrranty, ViewIds.lytSecretSend};
        String[] pages = {"dialog_new_fast_send.html", "dialog_gra.html", "secret.html"};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Each info page loads from the asset directory, and the asset must exist for the
            // check to pass.
            assertEquals("file:///android_asset/" + pages[i], shadowOf(pageOf(dialog)).getLastLoadedUrl());
            assertNotNull(a.getAssets().open(pages[i]));
            // Dismissed so the latest dialog in the next iteration is the new one.
            dialog.dismiss();
        }

        a.findViewById(ViewIds.lytFreeSend).performClick();
        settle();
        ShadowWebView page = shadowOf(pageOf(ShadowDialog.getLatestDialog()));
        // OkHttp answers on its own thread and posts the page to the main thread; the clock moves
        // too, so a frame the dialog waits for does not hold the post back.
        for (int i = 0; i < 100 && page.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(30);
            settle();
        }
        // Up to 100 tries 30 ms apart, about three seconds, must bring a non-empty page from the
        // server.
        assertTrue(page.getLastLoadDataWithBaseURL().data.length() > 0);
    }

    @Test
    public void serverDownFreeSendShowsTheBundledPage() throws Exception {
        ShopContentDetailActivity a = open(8);
        // With the server stopped, the free-send request fails and the bundled page is expected
        // instead.
        server.stop();
        a.findViewById(ViewIds.lytFreeSend).performClick();
        settle();
        ShadowWebView page = shadowOf(pageOf(ShadowDialog.getLatestDialog()));
        for (int i = 0; i < 100 && page.getLastLoadedUrl() == null; i++) {
            Thread.sleep(30);
            settle();
        }
        // Restarted before the assertion so that a failure does not leave the server down for
        // later tests.
        server.start(18765);
        assertEquals("file:///android_asset/dialog_free_send.html", page.getLastLoadedUrl());
    }

    @Test
    public void relatedAndSimilarSectionsShowTheOtherItems() {
        ShopContentDetailActivity a = open(1);
        // Group 1 and subject 11 hold contents 1, 2 and 5; the product itself is left out.
        assertEquals(2, shownItems(a, ViewIds.lytRelatedItems));
        assertEquals(2, shownItems(a, ViewIds.lytSimilarItems));

        ShopContentDetailActivity alone = open(6);
        // Content 6 shares nothing with other items, so its related section is hidden and counts
        // as 0.
        assertEquals(0, shownItems(alone, ViewIds.lytRelatedItems));
    }

    @Test
    public void deepLinksOpenTheirProductAndTheBasketKeepsTheReferrer() throws Exception {
        // A VIEW intent carrying a content link opens product 4 by the id in its path.
        assertEquals("Stars and Atoms", title(open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.taldedor.test/content/view/id/4")))));
        // A string id extra also opens a product; the referrer does not change which one.
        assertEquals("A Short History of Tea", title(open(new Intent().putExtra("id", "3").putExtra("referrer", "77"))));

        logIn();
        ShopContentDetailActivity a = open(new Intent().putExtra("contentId", 3).putExtra("productId", 301L).putExtra("referrer", "55"));
        assertEquals("A Short History of Tea", title(a));
        a.findViewById(ViewIds.btnBasket).performClick();
        Intent basket = shadowOf(a).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), basket.getComponent().getClassName());
        // The basket intent carries productId and referrer over from the opening intent.
        assertEquals(301L, basket.getLongExtra("productId", 0));
        assertEquals("55", basket.getStringExtra("referrer"));
    }

    @Test
    public void slideOpensTheImageViewerWithThePictureShown() {
        ShopContentDetailActivity a = open(1);
        ViewPager pager = a.findViewById(ViewIds.pagSlideImage);
        // The first slide's view is tagged view0.
        pager.findViewWithTag("view0").performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given an http or https image URL.
        assertTrue(viewer.getStringExtra("url").startsWith("http"));

        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup();
        ImageViewerActivity v = controller.get();
        // The loading view stays visible until the picture arrives.
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.lytLoading).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.touchImageView).getVisibility());
        // Back before the picture's load has started closes the viewer without it.
        settle();
        // The activity is torn down, then the looper idles one more second so delayed posts run
        // after destroy.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
