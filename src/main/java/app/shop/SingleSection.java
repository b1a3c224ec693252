/*
 * Holds a section made of a single shop product, parsed by JsonParser from the section's content
 * object.
 */
package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.parse.JsonParser;

public class SingleSection extends BandItem {
    private ShopProduct content;

    public SingleSection(JSONObject singleContent) throws JSONException {
        content = JsonParser.parseShopProduct(singleContent);
    }

    public ShopProduct getContent() {
        return content;
    }
}
