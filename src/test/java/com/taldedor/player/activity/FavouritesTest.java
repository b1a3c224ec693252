/*
 * Robolectric tests of the favourites list. One test logs in, marks a product from its detail page
 * and expects FavoriteActivity to list exactly that product by name. The other opens the list
 * without logging in and expects LoginActivity to be the next activity started.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.taldedor.player.ServerTest;

import app.res.ViewIds;
import app.shop.ShopListItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Favourites: a product marked on its page shows in the favourites list the profile opens. */
public class FavouritesTest extends ServerTest {
    /**
     * Builds and sets up the activity, then calls settle() before returning, so callers read items
     * only after that step has run.
     */
    static FavoriteActivity openList() {
        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        settle();
        return f;
    }

    @Test
    public void favouriteMarkedOnTheProductPageIsListed() throws Exception {
        // A product no other test marks: the local favourites table outlasts one test.
        logIn();
        ShopContentDetailActivity d = ProductDetailExtrasTest.open(24);
        d.findViewById(ViewIds.txtFavorite).performClick();
        settle();

        FavoriteActivity f = openList();
        // A count of exactly 1 holds only while product 24 is the sole favourite stored for this
        // user.
        assertEquals(1, f.items.size());
        assertEquals("Letters from Shiraz 4", ((ShopListItem) f.items.get(0)).getName());
    }

    @Test
    public void loggedOutListAsksToLogIn() {
        FavoriteActivity f = openList();
        // No logIn() call precedes this, and the list responds by starting LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
    }
}
