/*
 * Drives the home screen's second tab in Robolectric and checks the subject tree it builds from
 * the server's answer. Two static helpers find views by their text: text walks the view hierarchy
 * depth first, and row climbs from that text to the enclosing node header, which is what the tests
 * tap. Each test builds HomeActivity and calls settle after every step that waits on the server.
 * It then reads the intent the activity starts to see which list is opened.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.taldedor.player.ServerTest;

import app.res.ViewIds;
import app.shop.ShopListItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The categories tab shows the server's subject tree; a leaf opens the list of its products. */
public class CategoriesTest extends ServerTest {

    /** The text view showing this text. */
    static TextView text(View root, String text) {
        // The whole rendered text must equal the wanted string, so a prefix does not match; the
        // first match in depth-first order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // A view that is neither a matching TextView nor a container ends the search on its branch
        // with null.
        return null;
    }

    /** The tree row showing this text: the node header the user taps. */
    static View row(View root, String text) {
        View v = text(root, text);
        while (v != null && v.getId() != ViewIds.node_header)
            v = (View) v.getParent();
        // Null comes back when the text is not on screen at all, which lets a test assert that a
        // row is absent.
        return v;
    }

    @Test
    public void aLeafOfTheSubjectTreeOpensItsProducts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ((TabLayout) home.findViewById(ViewIds.tabLayout)).getTabAt(1).view.performClick();
        settle();
        View tree = home.findViewById(ViewIds.subjectContainer);
        assertNotNull(row(tree, "Herbal goods"));
        // Child rows are not in the tree until their parent is expanded, so Science is missing
        // before Books is tapped.
        assertEquals(null, row(tree, "Science"));
        row(tree, "Books").performClick();
        settle();
        // Science is a leaf, so tapping it starts the product list rather than expanding further.
        row(tree, "Science").performClick();

        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Science", list.getStringExtra("content_list_title"));
        ShopListActivity shopList = Robolectric.buildActivity(ShopListActivity.class, list).setup().get();
        settle();
        // Science's list holds exactly one product in the server's data.
        assertEquals(1, shopList.items.size());
        assertEquals("Stars and Atoms", ((ShopListItem) shopList.items.get(0)).getName());
    }

    @Test
    public void theAllEntryListsItsWholeBranchAndOpeningABranchClosesTheOpenOne() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ((TabLayout) home.findViewById(ViewIds.tabLayout)).getTabAt(1).view.performClick();
        settle();
        View tree = home.findViewById(ViewIds.subjectContainer);
        View books = row(tree, "Books");
        books.performClick();
        row(tree, "All").performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        // The All entry under Books asks for the whole branch by subject index 10 and keeps the
        // parent's title.
        assertEquals(10, list.getIntExtra("subject_index", 0));
        assertEquals("Books", list.getStringExtra("content_list_title"));
        View fiction = row(tree, "Fiction");
        fiction.performClick();
        // All is searched only inside Fiction's own children, because Books' All row comes earlier
        // in depth-first order and would be found first.
        row(((View) fiction.getParent()).findViewById(ViewIds.node_items), "All").performClick();
        list = shadowOf(home).getNextStartedActivity();
        assertEquals(11, list.getIntExtra("subject_index", 0));
        assertEquals("Fiction", list.getStringExtra("content_list_title"));

        // The children container sits beside the header under the same node, so it is reached
        // through the header's parent.
        View booksChildren = ((View) books.getParent()).findViewById(ViewIds.node_items);
        assertEquals(View.VISIBLE, booksChildren.getVisibility());
        row(tree, "Herbal goods").performClick();
        // Opening another top-level branch collapses Books to GONE.
        assertEquals(View.GONE, booksChildren.getVisibility());
    }
}
