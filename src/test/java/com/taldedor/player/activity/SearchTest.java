/*
 * Checks HomeActivity's search tab against the test server. openSearchTab builds the home screen,
 * clicks the first tab and keeps the SearchFragment's view in search. Every helper reads that
 * view, so openSearchTab must run first. find sets the word and clicks a category button, which
 * searches at once. The first test instead types without clicking and waits out the delay. titles
 * lays the results out and joins their titles with ';', so one string compares the whole visible
 * list.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.fragment.SearchFragment;

import app.res.ViewIds;
import app.shop.ShopListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The search tab: a typed word, after a pause, finds contents, persons, subjects and tags. */
public class SearchTest extends ServerTest {
    HomeActivity home;
    /**
     * Null until openSearchTab finds the fragment; the helpers throw if it stays null.
     */
    View search;

    void openSearchTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ((TabLayout) home.findViewById(ViewIds.tabLayout)).getTabAt(0).view.performClick();
        settle();
        // Picks the fragment by type from those the manager holds; if none matches, search keeps
        // its old value.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof SearchFragment)
                search = f.getView();
    }

    /** The result rows' titles, laid out in a phone-sized box. */
    String titles() {
        RecyclerView list = search.findViewById(ViewIds.rcyMainSearch);
        // Without a measured box the RecyclerView creates no children, and getChildCount would be
        // 0.
        ShopListTest.layOut(list);
        StringBuilder s = new StringBuilder();
        // Only rows that fit in the 1920-pixel box exist as children, so titles lists the visible
        // rows, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(((TextView) list.getChildAt(i).findViewById(ViewIds.txtTitle)).getText()).append(';');
        return s.toString();
    }

    /** Types a word and picks a tab, which searches at once. */
    String find(int tabId, String word) {
        ((EditText) search.findViewById(ViewIds.edtSearch)).setText(word);
        search.findViewById(tabId).performClick();
        settle();
        return titles();
    }

    Intent clickFirstRow() {
        ((RecyclerView) search.findViewById(ViewIds.rcyMainSearch)).getChildAt(0).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aTypedWordFindsContentsAfterAPauseAndARowOpensTheProduct() {
        openSearchTab();
        ((EditText) search.findViewById(ViewIds.edtSearch)).setText("desert");
        // Half a second after typing, no search has run yet.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("", titles());
        // After a further second, 1.5 s in all, the search has run and found 3 contents; this
        // count comes from the adapter, not from the laid-out rows.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(3, ((RecyclerView) search.findViewById(ViewIds.rcyMainSearch)).getAdapter().getItemCount());

        Intent open = clickFirstRow();
        assertEquals(ShopContentDetailActivity.class.getName(), open.getComponent().getClassName());
        // The clicked row's title goes to the product screen as content_list_title.
        assertEquals(titles().split(";")[0], open.getStringExtra("content_list_title"));
    }

    @Test
    public void theOtherTabsFindPersonsSubjectsAndTagsAndAPersonOpensTheirList() {
        openSearchTab();
        assertEquals("History;", find(ViewIds.btnSubjects, "hist"));
        assertEquals("Organic;", find(ViewIds.btnTags, "organic"));
        // A word with no match gives an empty string and shows lytEmpty.
        assertEquals("", find(ViewIds.btnTags, "zzzz"));
        assertEquals(View.VISIBLE, search.findViewById(ViewIds.lytEmpty).getVisibility());
        // The brands button is the one that searches persons.
        assertEquals("Ava Karimi;", find(ViewIds.btnBrands, "karimi"));

        Intent open = clickFirstRow();
        assertEquals(ShopContentListPersonActivity.class.getName(), open.getComponent().getClassName());
        ShopContentListPersonActivity list = Robolectric.buildActivity(ShopContentListPersonActivity.class, open).setup().get();
        settle();
        // The person's list holds their 3 contents, in the order the server returns them.
        assertEquals(3, list.items.size());
        assertEquals("The Silent Desert", ((ShopListItem) list.items.get(0)).getName());
    }
}
