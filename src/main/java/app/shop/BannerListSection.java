/*
 * Wraps every element of a JSON array in a BannerItem, in array order, and exposes the list; a
 * non-object element fails the whole section with JSONException.
 */
package app.shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerListSection extends BandItem {
    private ArrayList banners = new ArrayList();

    public BannerListSection(JSONArray contentList) throws JSONException {
        for (int i = 0 ; i < contentList.length(); i++) {
            JSONObject content = contentList.getJSONObject(i);
            banners.add(new BannerItem(content));
        }
    }
    /**
     * Returns the list held by this section itself, so changes made by the caller show up here.
     */
    public ArrayList getBanners() {
        return banners;
    }
}
