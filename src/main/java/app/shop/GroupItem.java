/*
 * Builds a shop list entry for a group from its JSON: the base parser reads the shared fields
 * first, then group_id, group_name, content_count and small_group_cover_link are read, each
 * required by its getter.
 */
package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupItem extends ShopListItem {
    private int contentCount;

    public GroupItem(JSONObject json) throws JSONException {
        readFromJson(json);
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }

    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        setId(json.getInt("group_id"));
        setName(json.getString("group_name"));
        setContentCount(json.getInt("content_count"));
        setCoverLink(json.getString("small_group_cover_link"));
    }
}
