package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AnalyticsHelper;

/**
 * List entry for a single content item, keyed by content_id.
 */
public class ContentItem2 extends ShopListItem {
    private int productCount;

    public ContentItem2(JSONObject jSONObject) throws JSONException {
        readFromJson(jSONObject);
    }

    public void setProductCount(int i) {
        this.productCount = i;
    }

    @Override
    public void readFromJson(JSONObject jSONObject) throws JSONException {
        super.readFromJson(jSONObject);
        setId(jSONObject.getInt("content_id"));
        setName(jSONObject.getString("name"));
        setProductCount(jSONObject.getInt("product_count"));
        // A missing cover_link gives null instead of throwing.
        setCoverLink(AnalyticsHelper.getStringOrNull(jSONObject, "cover_link"));
    }
}
