package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List entry for a product group; its id, name and cover come from the group_* keys.
 */
public class GroupItem extends ShopListItem {
    private int contentCount;

    public GroupItem(JSONObject jSONObject) throws JSONException {
        readFromJson(jSONObject);
    }

    public void setContentCount(int i) {
        this.contentCount = i;
    }

    @Override
    public void readFromJson(JSONObject jSONObject) throws JSONException {
        super.readFromJson(jSONObject);
        setId(jSONObject.getInt("group_id"));
        setName(jSONObject.getString("group_name"));
        setContentCount(jSONObject.getInt("content_count"));
        setCoverLink(jSONObject.getString("small_group_cover_link"));
    }
}
