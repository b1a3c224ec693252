/*
 * Opens the product detail screen the way a product tile does and checks what it shows, and how
 * favourite and like reach the local store and the test server. The open helper settles only once
 * before returning. mine reads the signed-in user's records straight back from the server with an
 * ApiClient call, so a test can compare what the screen did with what the server now holds. Tests
 * needing the server side call logIn first; without it, a favourite stays on the device and a like
 * leads to the login screen.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taldedor.player.ApiClient;
import com.taldedor.player.ServerTest;

import app.dao.FavoriteDao;
import app.res.DrawableIds;
import app.res.ViewIds;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Product details: a product tile's intent opens the product the server holds; favourite and like. */
public class ProductDetailTest extends ServerTest {
    /** What the server holds for the signed-in user (1/my_content...). */
    static JSONObject mine(String query) throws Exception {
        Answer a = new Answer();
        // The path pieces "1" and "my_content?" plus the query go in as a list; callers pass
        // kind=favorites or id=1 as the query.
        ApiClient.get(null, Arrays.asList("1", "my_content?" + query), null, a);
        // The answer is read only after settling, so the callback has already filled a.json.
        settle();
        return a.json;
    }

    /** Opened as a product tile opens it. */
    static ShopContentDetailActivity open(int contentId) {
        Intent tile = new Intent().putExtra("contentId", contentId);
        ShopContentDetailActivity a = Robolectric.buildActivity(ShopContentDetailActivity.class, tile).setup().get();
        settle();
        return a;
    }

    static int imageRes(Activity a, int viewId) {
        // The drawable is matched by the resource id it was created from, read through its shadow,
        // so it can be compared with DrawableIds constants.
        return shadowOf(((ImageView) a.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tileOpensTheProductFromTheServer() {
        ShopContentDetailActivity a = open(1);
        // A visible lytScroll means the content loaded; on failure lytError shows and lytScroll is
        // GONE.
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.lytScroll).getVisibility());
        assertEquals("The Silent Desert", ((TextView) a.findViewById(ViewIds.txtContentName)).getText().toString());
        assertFalse(((TextView) a.findViewById(ViewIds.txtPrice)).getText().toString().isEmpty());
        assertTrue(((ViewPager) a.findViewById(ViewIds.pagSlideImage)).getAdapter().getCount() > 0);
    }

    @Test
    public void favouriteIsKeptLocallyAndOnTheServerWhenLoggedIn() throws Exception {
        logIn();
        ShopContentDetailActivity a = open(1);
        a.findViewById(ViewIds.txtFavorite).performClick();
        settle();
        assertEquals(DrawableIds.ic_hart_selected, imageRes(a, ViewIds.txtFavorite));
        // Locally, content 1 is stored with kind 1.
        assertEquals(1, new FavoriteDao().getFavorite(1).kind);
        // On the server, the first favourite record is content 1.
        assertEquals(1, mine("kind=favorites").getJSONArray("data").getJSONObject(0).getInt("content_id"));

        a.findViewById(ViewIds.txtFavorite).performClick();
        settle();
        assertEquals(DrawableIds.ic_hart, imageRes(a, ViewIds.txtFavorite));
        // The second tap clears it on the server, leaving an empty data array.
        assertEquals(0, mine("kind=favorites").getJSONArray("data").length());
    }

    @Test
    public void likeRatesTheContentOnTheServerAndUnlikeTakesItBack() throws Exception {
        logIn();
        ShopContentDetailActivity a = open(1);
        a.findViewById(ViewIds.btnProf).performClick();
        settle();
        assertEquals(DrawableIds.ic_new_hand_like, imageRes(a, ViewIds.btnProf));
        // A like is stored as rate 5; taking it back sets rate 0.
        assertEquals(5, mine("id=1").getJSONObject("data").getInt("rate"));
        // The trailing space in "1 " keeps a count such as 10 or 12 from passing.
        assertTrue(((TextView) a.findViewById(ViewIds.txtProfferCount)).getText().toString().startsWith("1 "));

        a.findViewById(ViewIds.btnProf).performClick();
        settle();
        assertEquals(0, mine("id=1").getJSONObject("data").getInt("rate"));
        assertTrue(((TextView) a.findViewById(ViewIds.txtProfferCount)).getText().toString().startsWith("0 "));

        // A screen opened on a liked item starts liked, so its tap takes the like back.
        a.findViewById(ViewIds.btnProf).performClick();
        settle();
        ShopContentDetailActivity again = open(1);
        again.findViewById(ViewIds.btnProf).performClick();
        settle();
        // Rate 0 shows that the new screen's tap removed the like; had the screen started unliked,
        // the tap would have left rate 5.
        assertEquals(0, mine("id=1").getJSONObject("data").getInt("rate"));
    }

    @Test
    public void loggedOutFavouriteStaysLocalAndLikeAsksToLogIn() {
        ShopContentDetailActivity a = open(2);
        a.findViewById(ViewIds.txtFavorite).performClick();
        // Checked with no settle, so the local write has already happened during the click itself.
        assertEquals(1, new FavoriteDao().getFavorite(2).kind);
        a.findViewById(ViewIds.btnProf).performClick();
        // A like without a session starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsTheRetryLayoutAndRetryLoads() throws Exception {
        server.stop();
        ShopContentDetailActivity a = open(3);
        // The server is down during the first load and up again before the checks and the retry.
        server.start(18765);
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.lytError).getVisibility());
        assertEquals(View.GONE, a.findViewById(ViewIds.lytScroll).getVisibility());

        // Retry loads again with the server back, and the content layout shows.
        a.findViewById(ViewIds.btnRefresh).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.lytScroll).getVisibility());
    }
}
