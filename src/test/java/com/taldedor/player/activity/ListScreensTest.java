/*
 * Checks the product lists that other screens open, against the stub server's catalogue. The open
 * helper aims the given intent at the list screen, builds it, and settles so the server's answer
 * fills its items. The names helper joins item names with a ';' after each, so one item "X" gives
 * "X;". The second test logs in and changes the user's data through ApiClient before opening the
 * user's lists. The third test runs logged out.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldedor.player.ApiClient;
import com.taldedor.player.ServerTest;

import app.dao.FavoriteDao;
import app.shop.ContentType;
import app.shop.ShopListItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The product lists other screens open: a tag, a group, a subject, and the user's own lists. */
public class ListScreensTest extends ServerTest {

    static <T extends ShopListActivity> T open(Class<T> screen, Intent extras) {
        // setClass changes the caller's intent in place, so every extra the caller put on it
        // reaches the screen.
        T list = Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        settle();
        return list;
    }

    static String names(ShopListActivity list) {
        StringBuilder s = new StringBuilder();
        // Each item is cast to ShopListItem; an item of another type would throw
        // ClassCastException here.
        for (Object item : list.items)
            s.append(((ShopListItem) item).getName()).append(';');
        return s.toString();
    }

    @Test
    public void tagGroupAndSubjectListsShowTheirProducts() {
        // As a product's tag opens it: its title and id.
        ShopListActivity tag = open(ShopContentListTagActivity.class, new Intent().putExtra("content_list_title", "Organic").putExtra("id", "3"));
        assertEquals(3, tag.items.size());
        // As a product's group opens it: the id only, so the title comes from the server.
        ShopListActivity group = open(ShopContentGroupItemsActivity.class, new Intent().putExtra("id", "1"));
        assertEquals(3, group.items.size());
        // Only the id was passed, so this title can only have come from the server's answer.
        assertEquals("The Desert books", group.listTitle);
        ShopListActivity subject = open(ShopContentListSubjectActivity.class, new Intent().putExtra("id", "13"));
        assertEquals("Stars and Atoms;", names(subject));
        assertEquals("Science", subject.listTitle);
    }

    @Test
    public void theUsersListsShowWhatTheServerHoldsForThem() throws Exception {
        logIn();
        // Three requests are queued with their answers discarded, and a single settle delivers all
        // of them before any list is opened.
        ApiClient.post(null, Arrays.asList("2", "favorite"), new JSONObject().put("id", 9), null, new Answer());
        // Fetching product 11 is the only step before the recently viewed list is opened, and that
        // list must then show exactly this product.
        ApiClient.get(null, Arrays.asList("1", "content?shop_id=1&id=11"), null, new Answer());
        ApiClient.post(null, Arrays.asList("2", "basket"), new JSONObject().put("shop_id", "1").put("serial", "BOOK-0003-7788"), null, new Answer());
        settle();

        assertEquals("Rosemary Oil 30 ml;", names(open(FavoriteActivity.class, new Intent())));
        // Favourite 9 must also be present in the local FavoriteDao after the favourites screen
        // has loaded.
        assertNotNull(new FavoriteDao().getFavorite(9));
        assertEquals("Digital Thermometer;", names(open(RecentViewedActivity.class, new Intent())));
        // As the library's cloud button opens it: books only.
        assertEquals("A Short History of Tea;", names(open(CloudLibraryActivity.class, new Intent().putExtra("content_type", ContentType.Book))));
    }

    @Test
    public void favouritesAskALoggedOutUserToLogIn() {
        FavoriteActivity favorites = open(FavoriteActivity.class, new Intent());
        // Nobody is logged in here, because ServerTest logs out after each test, so favourites
        // starts LoginActivity instead of showing a list.
        assertEquals(LoginActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
    }
}
