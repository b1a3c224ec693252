/*
 * Turns shop JSON arrays and objects into model objects by handing each element to the model's own
 * fromJson or factory method. Null input yields an empty list or null, and JSON errors are logged
 * under one tag rather than thrown.
 */
package app.model.parse;

import com.taldedor.player.PlayerApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.BandItem;
import app.shop.SectionFactory;
import app.shop.ShopFilter;
import app.shop.ItemGroup;
import app.shop.Category;

public abstract class ShopParser {
    public static ArrayList parseItems(JSONArray items) {
        ArrayList<ShopFilter> maps = new ArrayList<>();
        if (items == null)
            return maps;
        // The try sits inside the loop, so a malformed element is logged and skipped while later
        // elements are still read.
        for (int i = 0; i < items.length(); i++) {
            try {
                ShopFilter map = ShopFilter.fromJson(items.getJSONObject(i));
                maps.add(map);
            } catch (JSONException ex) {
                PlayerApp.logError("SHOP_PARSER", ex.getMessage(), ex.fillInStackTrace());
            }
        }
        return maps;
    }

    public static ArrayList parseEntries(JSONArray entries) {
        ArrayList<BandItem> sections = new ArrayList<>();
        if (entries == null) return sections;
        // The try wraps the whole loop: the first malformed element ends parsing, keeping only
        // sections read before it; null sections from the factory are dropped.
        try {
            for (int i = 0; i < entries.length(); i++) {
                BandItem section = SectionFactory.parseSection(entries.getJSONObject(i));
                if (section != null) {
                    sections.add(section);
                }
            }
        } catch (JSONException ex) {
            PlayerApp.logError("SHOP_PARSER", ex.getMessage(), ex.fillInStackTrace());
        }

        return sections;
    }

    public static ItemGroup parseBandSet(JSONObject json) {
		// Only an object with a bands key is parsed; a missing title or non-array bands value is
		// logged and gives null, as null input does.
		if (json != null && json.has("bands")) {
			try {
                return new ItemGroup(json.getString("title"), json.getJSONArray("bands"));
			} catch (JSONException ex) {
				PlayerApp.logError("SHOP_PARSER", ex.getMessage(), ex.fillInStackTrace());
			}
		}
        return null;
    }

    public static ArrayList parseOffers(JSONArray json) {
        ArrayList<Category> maps = new ArrayList<Category>();
        // As in parseEntries, one bad element stops the loop, leaving the earlier offers in the
        // list.
        try {
            for (int i = 0; i < json.length(); i++) {
                Category banner = Category.fromJson(json.getJSONObject(i));
                maps.add(banner);
            }
        } catch (JSONException ex) {
            PlayerApp.logError("SHOP_PARSER", ex.getMessage(), ex.fillInStackTrace());
        }
        return maps;
    }
}
