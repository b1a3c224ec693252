package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bookmark in a book: a page, or for audio books a position in whole minutes, with the text
 * shown for it. hashCode is the md5 the cloud gives the item and action is ADD or DELETE.
 */
public class Bookmark {
    public long productId;
    public String hashCode;
    public String userId;
    public int page;
    public int audioPosition;
    public String content;
    public int state;
    public String action;

    /**
     * Same shape as the read position sent to the cloud: the item's fields go under "content".
     */
    public JSONObject toJson() throws JSONException {
        // page and audio_position are always both sent, and the one not in use keeps its value (0
        // by default).
        JSONObject data = new JSONObject();
        data.put("page", page);
        data.put("audio_position", audioPosition);
        data.put("content", content);

        JSONObject json = new JSONObject();
        json.put("product_id", productId);
        json.put("md5", hashCode);
        json.put("content", data);
        json.put("type", "BOOKMARK");
        json.put("action", action);
        return json;
    }

    /**
     * Reads the "content" part of a cloud change; missing keys keep 0 or an empty string.
     */
    public void readJson(JSONObject json) {
        // Only the content fields are read; productId, hashCode, userId, state and action keep
        // their values.
        page = json.optInt("page");
        audioPosition = json.optInt("audio_position");
        content = json.optString("content");
    }
}
