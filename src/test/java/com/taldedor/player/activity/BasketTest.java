/*
 * Drives the basket screens against the test server through Robolectric. Each test signs in with
 * an emptied basket, then uses helpers that open a product page, press its buy button and build
 * the BasketActivity from the intent that button recorded. Every click is followed by idle(),
 * which settles three times, so answers that start further requests also land before assertions
 * read the views or the server's credit and payments. Some state outlives a test's application:
 * the preferences singleton, the session badge, and the server's basket and credit. The @Before
 * steps therefore must run in order: drop the preferences, store the shop info, log in, then empty
 * the basket.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebIconDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;

import app.api.ApiRequests;
import app.api.ContentApi;
import app.dao.DownloadDao;
import app.dialog.BasketErrorDialog;
import app.dialog.PaymentGatesDialog;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/** Add to basket and check out: the buy button, the basket, its discount code, address and transport. */
public class BasketTest extends ServerTest {
    /** Each test starts signed in with an empty basket (the demo user's basket outlasts a test). */
    @Before
    public void signInWithAnEmptyBasket() throws Exception {
        // Must come first, because shopInfo writes through AppPreferences.getInstance(), which
        // would otherwise still hold the previous test's preferences.
        freshPreferences();
        shopInfo();
        logIn();
        // The answer goes to a throwaway Answer; idle() lets it and any follow-up request finish
        // before the test body starts.
        ContentApi.removeOneFromBasket(null, 0, 0, new Answer());
        idle();
    }

    /** The preferences singleton outlasts a test's application; this drops it, so this test's application's ones are read. */
    static void freshPreferences() throws Exception {
        // Reflection on the private static field "instance"; setting it to null lets the next
        // getInstance() build one from the current application.
        java.lang.reflect.Field prefs = AppPreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** The shop and its currency, as Home stores them on the first start (loadShopInfo). */
    static void shopInfo() throws Exception {
        Answer a = new Answer();
        // The request answers asynchronously, so settle() must run before a.json is read.
        ApiRequests.fetchViewer(null, a);
        settle();
        // The shop id and three currency fields (name, id, round_digits) are copied from data.shop
        // in the viewer answer into the preferences.
        JSONObject shop = a.json.getJSONObject("data").getJSONObject("shop");
        AppPreferences.getInstance().setShopId(shop.getString("id"));
        AppPreferences.getInstance().setCurrency(shop.getJSONObject("currency").getString("name"));
        AppPreferences.getInstance().setCurrencyId(shop.getJSONObject("currency").getInt("id"));
        AppPreferences.getInstance().setCurrencyRoundDigits(shop.getJSONObject("currency").getInt("round_digits"));
    }

    /** The buy button on a product's page, then the basket screen it opens. */
    static BasketActivity buy(int contentId) {
        // Robolectric only records the intent a click starts and does not launch it, so the basket
        // is built by hand from that recorded intent.
        ShopContentDetailActivity detail = ProductDetailTest.open(contentId);
        detail.findViewById(ViewIds.btnBuy).performClick();
        idle();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume; idle() then lets the basket's load requests
        // answer before callers read its rows.
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, next).setup().get();
        idle();
        return basket;
    }

    /** Answers that start requests of their own (a refresh after a change) need a frame each. */
    static void idle() {
        // Three rounds cover an answer that starts a request whose answer starts one more; a
        // longer chain would need more rounds.
        for (int i = 0; i < 3; i++)
            settle();
    }

    /**
     * Joins each row's title with a trailing ';', so two rows read "A;B;" and an empty basket
     * reads ""; tests compare whole strings or use startsWith and endsWith.
     */
    static String titles(BasketActivity basket) {
        LinearLayout items = basket.findViewById(ViewIds.lytItems);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++)
            sb.append(((TextView) items.getChildAt(i).findViewById(ViewIds.txtTitle)).getText()).append(';');
        return sb.toString();
    }

    @Test
    public void buyOnTheDetailsPutsTheItemInTheBasket() {
        BasketActivity basket = buy(1);
        // The basket was emptied in @Before, so product 1 gives exactly one row, and the badge
        // counts that one item.
        assertEquals("The Silent Desert (PDF);", titles(basket));
        assertEquals(Integer.valueOf(1), UserSession.getBadgeCount());
        assertTrue(((TextView) basket.findViewById(ViewIds.finalPriceTextView)).getText().length() > 0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Expected prices go through the app's own formatter, so they match the digits and grouping
     * the price views show.
     */
    static String price(double amount) {
        return ArabicText.formatPrice(amount, true);
    }

    /** Types a code into the basket's discount field and presses its button. */
    static void discount(BasketActivity basket, String code) {
        ((EditText) basket.findViewById(ViewIds.edtDiscount)).setText(code);
        // The click sends the code to the server; idle() lets its answer arrive, either as an
        // error dialog or as a repriced total.
        basket.findViewById(ViewIds.btnDiscount).performClick();
        idle();
    }

    /** Picks an entry in the province or city list that the text view opens. */
    static void choose(BasketActivity basket, int textId, int index) {
        basket.findViewById(textId).performClick();
        idle();
        // The list in the latest dialog has the lstLang id; performItemClick receives the index as
        // both position and id.
        ListView list = ShadowDialog.getLatestDialog().findViewById(ViewIds.lstLang);
        list.performItemClick(null, index, index);
        idle();
    }

    @Test
    public void plusMinusAndRemoveAllChangeTheBasket() {
        // Each count change rebuilds the rows, so the first row is looked up again after every
        // idle() rather than reused.
        BasketActivity basket = buy(7);
        View row = ((LinearLayout) basket.findViewById(ViewIds.lytItems)).getChildAt(0);
        row.findViewById(ViewIds.addIconTextView).performClick();
        idle();
        row = ((LinearLayout) basket.findViewById(ViewIds.lytItems)).getChildAt(0);
        // Counts show in localized digits, so the expected text goes through the same conversion.
        assertEquals(ArabicText.localizeDigits("2"), text(row, ViewIds.txtCount));
        assertEquals(Integer.valueOf(2), UserSession.getBadgeCount());

        row.findViewById(ViewIds.removeIconTextView).performClick();
        idle();
        row = ((LinearLayout) basket.findViewById(ViewIds.lytItems)).getChildAt(0);
        assertEquals(ArabicText.localizeDigits("1"), text(row, ViewIds.txtCount));

        // removeAll drops the row whatever its count; the basket is then empty, so the empty
        // layout shows and the badge falls to 0.
        row.findViewById(ViewIds.removeAllIconTextView).performClick();
        idle();
        assertEquals(View.VISIBLE, basket.findViewById(ViewIds.lytEmpty).getVisibility());
        assertEquals(Integer.valueOf(0), UserSession.getBadgeCount());
    }

    @Test
    public void removingTheParcelBeforeATransportIsChosenLetsTheBuyGoOn() {
        // Product 101 goes in through the API first, so the basket holds two items after buy(7).
        ContentApi.addToBasketWithReferrer(null, 0, 101, null, new Answer());
        BasketActivity basket = buy(7);
        assertTrue(titles(basket).startsWith("Chamomile Tea"));
        ((LinearLayout) basket.findViewById(ViewIds.lytItems)).getChildAt(0).findViewById(ViewIds.removeAllIconTextView).performClick();
        idle();
        // Only the PDF is left once the first row is gone, and buying then reaches the payment
        // gates without a transport being chosen.
        assertEquals("The Silent Desert (PDF);", titles(basket));
        basket.findViewById(ViewIds.btnBuy).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentGatesDialog);
    }

    @Test
    public void aDiscountCodeLowersTheTotalAndUnknownOrExpiredCodesAreRefused() {
        BasketActivity basket = buy(1);
        // Both refused codes leave the total at the full 200000; each time the message is read
        // from the latest dialog.
        discount(basket, "NOSUCHCODE");
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewIds.txtMessage).contains("not valid"));
        discount(basket, "OLD2020");
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewIds.txtMessage).contains("expired"));
        assertEquals(price(200000), text(basket, ViewIds.finalPriceTextView));

        // BOOKS50 halves 200000 to 100000, and the cancel button for the code appears.
        discount(basket, "BOOKS50");
        assertEquals(price(100000), text(basket, ViewIds.finalPriceTextView));
        assertEquals(View.VISIBLE, basket.findViewById(ViewIds.btnCancelDiscount).getVisibility());

        // Cancelling the code brings the total back to 200000.
        basket.findViewById(ViewIds.btnCancelDiscount).performClick();
        idle();
        assertEquals(price(200000), text(basket, ViewIds.finalPriceTextView));
    }

    @Test
    public void anotherSellersItemUnderADiscountCodeIsAddedOnceTheCodeIsCancelled() {
        // With BOOKS50 on product 1's basket, buying product 7 raises a BasketErrorDialog; its
        // positive button lets the item be added.
        discount(buy(1), "BOOKS50");
        ShopContentDetailActivity detail = ProductDetailTest.open(7);
        detail.findViewById(ViewIds.btnBuy).performClick();
        idle();
        Dialog conflict = ShadowDialog.getLatestDialog();
        assertTrue(conflict instanceof BasketErrorDialog);
        conflict.findViewById(ViewIds.btnPositive).performClick();
        idle();

        // The basket is started from the product page, not from the dialog, so the next intent is
        // read from detail.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), next.getComponent().getClassName());
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, next).setup().get();
        idle();
        assertTrue(titles(basket).startsWith("Chamomile Tea"));
        assertTrue(titles(basket).endsWith(";The Silent Desert (PDF);"));
        // priceTextView holds the sum of both items: 200000 + 85000 = 285000.
        assertEquals(price(200000 + 85000), text(basket, ViewIds.priceTextView));
    }

    @Test
    public void addressAndTransportAreSavedAndTheTransportCounts() {
        BasketActivity basket = buy(7);
        ((EditText) basket.findViewById(ViewIds.recipientTextView)).setText("Sara Ahmadi");
        ((EditText) basket.findViewById(ViewIds.phoneTextView)).setText("09121112233");
        ((EditText) basket.findViewById(ViewIds.postalCodeTextView)).setText("1234567890");
        ((EditText) basket.findViewById(ViewIds.addressTextView)).setText("No. 5, Azadi St.");
        // The second entry is picked in the province list, then in the city list; the city text is
        // checked after saving.
        choose(basket, ViewIds.provinceTextView, 1);
        choose(basket, ViewIds.cityTextView, 1);
        ((ViewGroup) basket.findViewById(ViewIds.lytApplyAddress)).getChildAt(0).performClick();
        idle();
        assertEquals(View.GONE, basket.findViewById(ViewIds.lytApplyAddress).getVisibility());
        assertEquals("Kashan", text(basket, ViewIds.cityTextView));

        ((ViewGroup) basket.findViewById(ViewIds.rgTransportMethods)).getChildAt(0).performClick();
        idle();
        assertEquals(price(85000 + 60000), text(basket, ViewIds.finalPriceTextView));

        // A new basket built without an intent loads everything from the server again, so matching
        // values show that the address and transport were stored there.
        BasketActivity again = Robolectric.buildActivity(BasketActivity.class).setup().get();
        idle();
        assertEquals("Kashan", text(again, ViewIds.cityTextView));
        assertEquals(price(85000 + 60000), text(again, ViewIds.finalPriceTextView));
    }

    @Test
    public void payingFromCreditCreatesTheSellAndOpensTheBoughtItem() {
        // The charge code tops up the credit first; credit is read afterwards, so the later fall
        // equals the item's 41000 price.
        app.api.UserService.applyChargeCode(null, "CARD-1234-5678", new Answer());
        idle();
        long credit = server.getCredit("09120000000");
        BasketActivity basket = buy(21);
        basket.findViewById(ViewIds.btnBuy).performClick();
        idle();
        Dialog gates = ShadowDialog.getLatestDialog();
        assertTrue(gates instanceof PaymentGatesDialog);
        // With the dialog's default choice, OK pays from credit, which is why the credit falls by
        // the price.
        gates.findViewById(ViewIds.btnOk).performClick();
        idle();

        assertEquals(credit - 41000, server.getCredit("09120000000"));
        Intent next = shadowOf(basket).getNextStartedActivity();
        // After paying, content 21's page opens, product 2101 has a queued download, and the badge
        // is back to 0.
        assertEquals(ShopContentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(21, next.getIntExtra("contentId", 0));
        assertNotNull(new DownloadDao().getDownload(2101));
        assertEquals(Integer.valueOf(0), UserSession.getBadgeCount());
    }

    @Test
    public void tooLittleCreditGoesToTheBankAndTheBasketStaysOpenUntilTheBankConfirms() throws Exception {
        // Letters from Shiraz 2 to 16: 735 000, more than the demo user's credit.
        for (int product = 2201; product <= 3601; product += 100)
            ContentApi.addToBasketWithReferrer(null, 0, product, null, new Answer());
        // Fifteen adds (2201, 2301, ..., 3601) are all sent before a single idle(); the 15 rows
        // are checked later.
        idle();
        long credit = server.getCredit("09120000000");
        // The controller is kept so that the same basket can be paused and resumed, as happens
        // when returning from the browser.
        org.robolectric.android.controller.ActivityController<BasketActivity> controller = Robolectric.buildActivity(BasketActivity.class).setup();
        idle();
        BasketActivity basket = controller.get();
        assertEquals(price(735000), text(basket, ViewIds.finalPriceTextView));
        basket.findViewById(ViewIds.btnBuy).performClick();
        idle();
        Dialog gates = ShadowDialog.getLatestDialog();
        // The credit does not cover the total: the credit message and the gates show.
        assertEquals(View.VISIBLE, gates.findViewById(ViewIds.txtCreditMessage).getVisibility());
        String creditMessage = text(gates.getWindow().getDecorView(), ViewIds.txtCreditMessage);
        // The message must show both the credit and the shortfall, 735000 minus the credit;
        // passing it as the assertion message prints it on failure.
        assertTrue(creditMessage, creditMessage.contains(price(credit)) && creditMessage.contains(price(735000 - credit)));
        // The pre-checked first row pays through the browser; the bank gateway is for top-up only.
        assertEquals(2, ((ViewGroup) gates.findViewById(ViewIds.lytPaymentGates)).getChildCount());
        gates.findViewById(ViewIds.btnOk).performClick();
        idle();

        // The browser opens the bank's page; the bank answers unpaid and the basket stays open.
        Intent browser = shadowOf(basket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser is only recorded, so the page it was sent to is fetched directly from the
        // test server.
        try (InputStream page = new URL(browser.getDataString()).openStream()) {
            assertTrue(new String(page.readAllBytes()).contains("Waiting for the bank"));
        }
        // The resume stands for coming back from the browser; the payment is still unpaid, so all
        // 15 rows and the credit stay unchanged.
        controller.pause().resume();
        idle();
        assertEquals(15, ((LinearLayout) basket.findViewById(ViewIds.lytItems)).getChildCount());
        assertEquals(credit, server.getCredit("09120000000"));

        // The bank confirms: the top-up pays the basket, and its digital items open in the downloads.
        server.markPaymentPaid(server.getLastPaymentId());
        controller.pause().resume();
        idle();
        assertEquals(DownloadsActivity.class.getName(), shadowOf(basket).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.getCredit("09120000000"));
    }

    /** WebView's icon database needs a WebView provider, which Robolectric has none of. */
    @Implements(WebIconDatabase.class)
    public static class ShadowWebIconDatabase {
        /**
         * getInstance returns an anonymous WebIconDatabase whose methods all do nothing, so
         * callers under this shadow get an object instead of failing.
         */
        @Implementation
        protected static WebIconDatabase getInstance() {
            return new WebIconDatabase() {
                public void open(String path) {}
                public void close() {}
                public void removeAllIcons() {}
                public void requestIconForPageUrl(String url, IconListener listener) {}
                public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
                public void retainIconForPageUrl(String url) {}
                public void releaseIconForPageUrl(String url) {}
            };
        }
    }

    @Test
    @Config(shadows = ShadowWebIconDatabase.class)
    public void theBazaarGateGoesToTheGatewayScreenAndTheBasketStaysOpen() {
        BasketActivity basket = buy(5);
        basket.findViewById(ViewIds.btnBuy).performClick();
        idle();
        Dialog gates = ShadowDialog.getLatestDialog();
        // The credit row is unticked if it starts ticked, so the whole amount goes through the
        // gate at index 1.
        if (((CheckBox) gates.findViewById(ViewIds.chkCredit)).isChecked())
            gates.findViewById(ViewIds.lytCredit).performClick();
        ((ViewGroup) gates.findViewById(ViewIds.lytPaymentGates)).getChildAt(1).performClick();
        gates.findViewById(ViewIds.btnOk).performClick();
        idle();
        Intent bazaar = shadowOf(basket).getNextStartedActivity();
        assertEquals(PaymentGatewayActivity.class.getName(), bazaar.getComponent().getClassName());

        // The chosen gate reaches the gateway screen as the gateId extra, 4 here.
        assertEquals(4, bazaar.getIntExtra("gateId", 0));
        // The price check offers the nearest charge item; with Bazaar absent (the billing stand-in
        // answers unpaid) the screen points to Bazaar's site and ends cancelled.
        PaymentGatewayActivity gate = Robolectric.buildActivity(PaymentGatewayActivity.class, bazaar).setup().get();
        idle();
        // The price dialog may not show, so its positive button is pressed only when it is
        // showing.
        Dialog price = ShadowDialog.getLatestDialog();
        if (price != null && price.isShowing())
            price.findViewById(ViewIds.btnPositive).performClick();
        idle();
        // The gateway finishes cancelled and opens the store's web page; a rebuilt basket still
        // holds its one item.
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
        assertEquals("http://cafebazaar.ir", shadowOf(gate).getNextStartedActivity().getDataString());
        BasketActivity again = Robolectric.buildActivity(BasketActivity.class).setup().get();
        idle();
        assertEquals(1, ((LinearLayout) again.findViewById(ViewIds.lytItems)).getChildCount());
    }

    @Test
    public void aDiscountThatCoversTheTotalCreatesTheSellWithoutAGate() {
        long credit = server.getCredit("09120000000");
        BasketActivity basket = buy(6);
        // FREE100 brings the total to 0, so Buy goes straight to the product page without the
        // gates and leaves the credit unchanged.
        discount(basket, "FREE100");
        assertEquals(price(0), text(basket, ViewIds.finalPriceTextView));
        basket.findViewById(ViewIds.btnBuy).performClick();
        idle();
        assertEquals(ShopContentDetailActivity.class.getName(), shadowOf(basket).getNextStartedActivity().getComponent().getClassName());
        assertEquals(credit, server.getCredit("09120000000"));
    }

    @Test
    public void theDrawersBookCodeAddsTheBookOnceAndRefusesItAgain() {
        // The BookCode action makes the basket open the code dialog; the same intent is reused for
        // the second try.
        Intent drawer = new Intent(PlayerApp.getAppContext(), BasketActivity.class).setAction("BookCode");
        Robolectric.buildActivity(BasketActivity.class, drawer).setup();
        idle();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(ViewIds.edtDiscountCode)).setText("BOOK-0003-7788");
        code.findViewById(ViewIds.btnOk).performClick();
        idle();
        // A closed dialog means the first use of the code was accepted.
        assertTrue(!code.isShowing());

        // On the second try the same code is refused: the dialog stays open and shows a not-valid
        // error.
        Robolectric.buildActivity(BasketActivity.class, drawer.setAction("BookCode")).setup();
        idle();
        code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(ViewIds.edtDiscountCode)).setText("BOOK-0003-7788");
        code.findViewById(ViewIds.btnOk).performClick();
        idle();
        assertTrue(code.isShowing());
        assertTrue(text(code.getWindow().getDecorView(), ViewIds.txtErrorDialog).contains("not valid"));
    }
}
