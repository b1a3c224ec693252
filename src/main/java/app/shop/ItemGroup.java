/*
 * Pairs a title with a raw JSON array of entries, parses the array through ShopParser only on the
 * first getItems call and hands back that same cached list on every later call.
 */
package app.shop;

import java.util.ArrayList;

import org.json.JSONArray;

import app.model.parse.ShopParser;

public class ItemGroup {
    public JSONArray itemsJson;
    ArrayList itemsCache;
    public String title;

    public ItemGroup(String title, JSONArray itemsJson) {
        this.title = title;
        this.itemsJson = itemsJson;
    }

    public ArrayList getItems() {
        if (this.itemsCache == null) {
            this.itemsCache = ShopParser.parseEntries(this.itemsJson);
        }
        return this.itemsCache;
    }
}
