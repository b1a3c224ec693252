/*
 * Tests ShopListActivity, the paged product list, reached from a home band header, from an
 * explicit intent, and relaunched through its own search dialog. idle replaces a settle step by
 * idling the main looper in short steps, and layOut gives recycler views a fixed size so their
 * rows are actually created and bound. A relaunch is simulated by reading the intent the list
 * starts and delivering it back with newIntent, after which the items must match the new query.
 * The last test binds one view holder twice to check that a rebound row resets its discount badge.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.ServerTest;

import adapter.ShopContentViewHolder;
import app.res.ViewIds;
import app.shop.ShopListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The showcase band headers open the paged product list. */
public class ShopListTest extends ServerTest {
    static void idle() {
        // Advances the main looper six times by 50 ms, 300 ms in all, running what falls due at
        // each step so chains of posts can finish.
        for (int i = 0; i < 6; i++)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Lays the list out in a phone-sized box so its rows are bound. */
    static void layOut(View v) {
        // A RecyclerView creates no child rows without a measure and layout pass; this sizes it
        // exactly 1080 by 1920 pixels.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void bandHeaderOpensItsListWhichPagesOnScroll() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        RecyclerView bands = (RecyclerView) home.findViewById(ViewIds.lstBands);
        layOut(bands);
        View header = null;
        // Takes the header from the first laid-out band that has one.
        for (int i = 0; header == null && i < bands.getChildCount(); i++)
            header = bands.getChildAt(i).findViewById(ViewIds.lytHeaderContents);
        header.performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());

        ShopListActivity shopList = Robolectric.buildActivity(ShopListActivity.class, list).setup().get();
        idle();
        RecyclerView contents = (RecyclerView) shopList.findViewById(ViewIds.lstContents);
        // The first page holds 20 items.
        assertEquals(20, shopList.items.size());
        layOut(contents);
        // Scrolling far past the end reaches the last row, which requests the next page.
        contents.scrollBy(0, 100000);
        idle();
        assertTrue(shopList.items.size() > 20);
    }

    private static ActivityController<ShopListActivity> openNewEbooks() {
        Intent band = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class)
                .putExtra("content_list_title", "New e-books").putExtra("content_list_request_params", "tab=1&kind=newest");
        return Robolectric.buildActivity(ShopListActivity.class, band).setup();
    }

    @Test
    public void filterDialogRelaunchesTheListWithTheChosenSubject() {
        ActivityController<ShopListActivity> controller = openNewEbooks();
        ShopListActivity shopList = controller.get();
        idle();
        shopList.findViewById(ViewIds.btnShowSearch).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The advanced-search link must be visible before it can reveal the subject spinner.
        View advanced = dialog.findViewById(ViewIds.txtAdvacneSearch);
        assertEquals(View.VISIBLE, advanced.getVisibility());
        advanced.performClick();
        Spinner subjects = (Spinner) dialog.findViewById(ViewIds.spinAdvanceSearchValue);
        // Selects Science by its label; if several positions match, the last one is kept.
        for (int i = 0; i < subjects.getCount(); i++)
            if (subjects.getItemAtPosition(i).toString().equals("Science"))
                subjects.setSelection(i);
        dialog.findViewById(ViewIds.btnConfirm).performClick();

        Intent relaunch = shadowOf(shopList).getNextStartedActivity();
        // The chosen subject becomes filter=subject||eq||13, ahead of the list's tab filter; the
        // next test also reaches Science through subject index 13.
        assertEquals("filter=subject||eq||13&filter=tab||eq||1", relaunch.getStringExtra("query"));
        // Delivers the relaunch to the same activity, so shopList now shows the filtered items.
        controller.newIntent(relaunch);
        idle();
        assertEquals(1, shopList.items.size());
        assertEquals("Stars and Atoms", ((ShopListItem) shopList.items.get(0)).getName());
    }

    @Test
    public void aNewIntentListsWhatItAsksFor() {
        ActivityController<ShopListActivity> controller = openNewEbooks();
        idle();
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class)
                .putExtra("content_list_title", "Science").putExtra("subject_index", 13));
        idle();
        assertEquals(1, controller.get().items.size());
        assertEquals("Stars and Atoms", ((ShopListItem) controller.get().items.get(0)).getName());
    }

    @Test
    public void aSecondSearchWithNoMatchEmptiesTheListAndShowsTheEmptyView() {
        ActivityController<ShopListActivity> controller = openNewEbooks();
        ShopListActivity shopList = controller.get();
        idle();
        assertTrue(shopList.items.size() > 0);
        shopList.findViewById(ViewIds.btnShowSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.edtSearch)).setText("nothing matches this");
        dialog.findViewById(ViewIds.btnConfirm).performClick();

        // The search dialog starts a new intent carrying the query, which is delivered back to the
        // same activity.
        controller.newIntent(shadowOf(shopList).getNextStartedActivity());
        idle();
        RecyclerView contents = (RecyclerView) shopList.findViewById(ViewIds.lstContents);
        // A missing adapter and an empty one both count as an empty list.
        assertTrue(contents.getAdapter() == null || contents.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, shopList.findViewById(ViewIds.lytEmpty).getVisibility());
    }

    @Test
    public void aRowReboundFromADiscountedItemToAPlainOneHidesTheDiscountBadge() {
        ShopListActivity shopList = openNewEbooks().get();
        idle();
        int discounted = -1, plain = -1;
        for (int i = 0; i < shopList.items.size(); i++) {
            // Keeps the last discounted and the last plain position; the first page must hold at
            // least one of each, or a -1 reaches bindItem.
            if (((ShopListItem) shopList.items.get(i)).hasDiscount()) discounted = i;
            else plain = i;
        }
        // The holder is created straight from the adapter, so no layout pass is needed.
        ShopContentViewHolder row = shopList.adapter.onCreateViewHolder(shopList.findViewById(ViewIds.lstContents), 0);
        shopList.adapter.bindItem(row, discounted);
        assertEquals(View.VISIBLE, row.discountBadge.getVisibility());
        // Binding the same holder to a plain item after a discounted one checks that the badge is
        // hidden rather than left visible from the earlier bind.
        shopList.adapter.bindItem(row, plain);
        assertEquals(View.GONE, row.discountBadge.getVisibility());
    }
}
