package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for IabHelper of the classic in-app billing sample (Cafe Bazaar billing; apps copy the
 * sample in as source and no registry serves it). There is no store to talk to, so billing always
 * answers unpaid: setup fails with "billing unavailable", and so the app never reaches a query or
 * a purchase flow. Only a test's own call to setTestPurchase makes the store hold one owned
 * purchase: setup then succeeds, the inventory query returns that purchase, a purchase flow for
 * its SKU returns it, and consuming it removes it again. A purchase flow for any other SKU ends
 * unpaid. Listeners are called at once, on the caller's thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static Purchase testPurchase;

    private boolean setupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * For tests only: the owned purchase the store holds from now on, or null for none.
     */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    /**
     * The key and the context are not needed without a store.
     */
    public IabHelper(String base64PublicKey, Context context) {
    }

    /**
     * The option is passed on by the app and has no effect here.
     */
    public void startSetup(OnIabSetupFinishedListener listener, Integer option) {
        setupDone = testPurchase != null;
        IabResult result = setupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        if (listener != null)
            listener.onIabSetupFinished(result);
    }

    /**
     * Before setup, the sample's query, purchase and consume calls throw IllegalStateException,
     * but these calls answer with a failure result.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (setupDone && testPurchase != null)
            inventory.addPurchase(testPurchase);
        IabResult result = setupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        if (listener != null)
            listener.onQueryInventoryFinished(result, inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = setupDone && testPurchase != null && testPurchase.getSku().equals(sku) ? testPurchase : null;
        IabResult result = purchase != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                : new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        if (listener != null)
            listener.onIabPurchaseFinished(result, purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // The sample consumes by the purchase's token, but here only the very object given to
        // setTestPurchase counts.
        boolean owned = setupDone && purchase != null && purchase == testPurchase;
        if (owned)
            testPurchase = null;
        IabResult result = owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        if (listener != null)
            listener.onConsumeFinished(purchase, result);
    }

    /**
     * No store activity is ever started, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }
}
