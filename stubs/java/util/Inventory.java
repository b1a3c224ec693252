package util;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Inventory of the classic in-app billing sample (no registry serves it): the owned
 * purchases found by IabHelper.queryInventoryAsync, keyed by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
