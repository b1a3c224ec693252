/*
 * Tests the home showcase's extras: the offline retry, the login button, the search icon's filter
 * dialog, and a shop tab link handled by URIHandler. showcase() returns the ShopFragment whose
 * menu is visible, which is the tab the user sees, since several may be attached. It returns null
 * if none is, so openHome must run first. Network state is faked through Robolectric's
 * ConnectivityManager shadow. ShopListTest.idle settles each load before the assertions.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.fragment.ShopFragment;

import app.res.ViewIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The showcase's retry button, login button and search icon. */
public class ShowcaseExtrasTest extends ServerTest {
    /**
     * Set by openHome; showcase() reads its fragments.
     */
    HomeActivity home;

    /** The showcase tab the user sees. */
    View showcase() {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ShopFragment && f.isMenuVisible())
                return f.getView();
        return null;
    }

    void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShopListTest.idle();
    }

    @Test
    public void retryAfterAnOfflineStartLoadsTheBands() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so the retry step can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the showcase starts in its offline state.
        shadowOf(cm).setActiveNetworkInfo(null);
        openHome();
        assertEquals(View.VISIBLE, showcase().findViewById(ViewIds.lytConnection).getVisibility());
        // Offline, the bands list never gets an adapter.
        assertNull(((RecyclerView) showcase().findViewById(ViewIds.lstBands)).getAdapter());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry reloads now that the network info is back.
        showcase().findViewById(ViewIds.btnRefresh).performClick();
        ShopListTest.idle();
        assertEquals(View.GONE, showcase().findViewById(ViewIds.lytConnection).getVisibility());
        assertTrue(((RecyclerView) showcase().findViewById(ViewIds.lstBands)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void aLoggedOutUserGetsTheLoginButtonWhichLeadsToLogin() {
        openHome();
        View login = showcase().findViewById(ViewIds.btnLogin);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // The login button first shows a dialog; only its positive button starts LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSearchIconOpensTheFilterDialogWhichListsTheTab() {
        openHome();
        showcase().findViewById(ViewIds.imgSearchGlassBookTab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming without choosing anything lists the whole tab.
        dialog.findViewById(ViewIds.btnConfirm).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
        // -1 is the fallback, so 0 shows the extra was set to the first tab.
        assertEquals(0, list.getIntExtra("tab_index", -1));

        ShopListActivity shopList = Robolectric.buildActivity(ShopListActivity.class, list).setup().get();
        ShopListTest.idle();
        // The list loads its first page of 20.
        assertEquals(20, shopList.items.size());
    }

    @Test
    public void aShopTabLinkOpensTheShopScreenWithThatTabsBands() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taldedor.test/shop/tab/3"));
        URIHandler handler = Robolectric.buildActivity(URIHandler.class, link).setup().get();
        Intent started = shadowOf(handler).getNextStartedActivity();
        // The intent URIHandler started resolves to an activity in the app.
        assertNotNull(handler.getPackageManager().resolveActivity(started, 0));

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started).setup().get();
        ShopListTest.idle();
        RecyclerView bands = (RecyclerView) shop.findViewById(ViewIds.lstBands);
        // The bands are laid out so their rows are bound and their text can be found.
        ShopListTest.layOut(bands);
        // The third tab's first band, as the catalogue defines it.
        assertNotNull(CategoriesTest.text(bands, "Personal care"));
    }
}
