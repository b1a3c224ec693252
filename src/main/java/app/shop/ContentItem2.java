/*
 * Builds a shop list entry for one content from its JSON: the base parser reads the shared price,
 * discount and rating fields first, then content_id, name, product_count and cover_link fill this
 * entry's own fields.
 */
package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AnalyticsHelper;

public class ContentItem2 extends ShopListItem {
    private int productCount;

    public ContentItem2(JSONObject json) throws JSONException {
        readFromJson(json);
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        setId(json.getInt("content_id"));
        setName(json.getString("name"));
        setProductCount(json.getInt("product_count"));
        setCoverLink(AnalyticsHelper.getStringOrNull(json, "cover_link"));
    }
}
