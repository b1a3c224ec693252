/*
 * Tests the orders list and the credit ledger after a single purchase. payABasket logs in before
 * every test, but it builds and pays the basket only once and keeps its id in the static sell.
 * That lets the orders test expect exactly one order, whichever test runs first. Rows are read by
 * asking the adapter for views directly instead of laying out the list.
 */
package com.taldedor.player.activity;

import static com.taldedor.player.activity.BasketTest.idle;
import static com.taldedor.player.activity.BasketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.taldedor.player.ServerTest;

import app.api.ContentApi;
import app.res.ViewIds;
import app.util.ArabicText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Orders and the credit ledger after a basket paid from credit. */
public class OrderTest extends ServerTest {
    /**
     * The id of the basket paid in the first setup; 0 means nothing has been paid yet, and any
     * later setup skips the purchase.
     */
    static long sell;

    /** One paid order: Letters from Shiraz 1, paid from the demo user's credit. */
    @Before
    public void payABasket() throws Exception {
        BasketTest.shopInfo();
        logIn();
        if (sell > 0)
            return;
        Answer added = new Answer();
        ContentApi.addToBasketWithReferrer(null, 0, 2101, null, added);
        idle();
        // The basket's id is read from data.id in the server's answer and then passed to
        // createSell, which pays it.
        sell = added.json.getJSONObject("data").getLong("id");
        ContentApi.createSell(null, sell, new Answer());
        idle();
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a fresh row with no recycled view, so a row can be read without the
        // list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theProfileOpensTheOrdersWithThePaidOrder() {
        ProfileActivity profile = WalletTest.profile();
        profile.findViewById(ViewIds.lytTrackingOrder).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        idle();
        ListView list = orders.findViewById(ViewIds.lstOrders);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(row(list, 0), ViewIds.descriptionTextView).contains(ArabicText.localizeDigits("Letters from Shiraz 1")));
    }

    @Test
    public void theLedgerListsThePaymentAndTheCreditLeft() {
        TransactionActivity ledger = Robolectric.buildActivity(TransactionActivity.class, new Intent()).setup().get();
        idle();
        ListView list = ledger.findViewById(ViewIds.lstTransaction);
        assertTrue(list.getAdapter().getCount() > 0);
        assertTrue(text(row(list, 0), ViewIds.txtContentTitle).startsWith("Order "));
        // The first ledger row is the order payment, with its price shown in localized digits, for
        // example 41000 after ArabicText.localizeDigits.
        assertTrue(text(row(list, 0), ViewIds.txtPrice).contains(ArabicText.localizeDigits("41000")));
    }
}
