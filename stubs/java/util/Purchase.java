package util;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for Purchase of the classic in-app billing sample (no registry serves it). A purchase
 * is its original JSON ("productId", "purchaseToken") and the store's signature. Nothing in the
 * app creates one: only a test's own call hands one to IabHelper.setTestPurchase.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Unlike the sample's Purchase, orderId and purchaseTime go unread here.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = json.getString("productId");
        this.token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
