package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A highlight (type 0) or note (type 1) in a book. hashCode is the md5 the cloud gives the item,
 * action is ADD or DELETE, and dirty marks an item changed on screen but not yet saved.
 */
public class Annotation {
    public int id;
    public long productId;
    public String hashCode;
    public String userId;
    public int type;
    public int page;
    public int annotStart;
    public int annotEnd;
    public String annotText;
    public int sentence;
    public String selectionText;
    public String action;
    public boolean dirty;

    /**
     * Same shape as the read position sent to the cloud: the item's fields go under "content".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject content = new JSONObject();
        // This inner "type" is the 0/1 kind, while the outer "type" names the kind of change.
        content.put("type", type);
        content.put("page", page);
        content.put("annot_start", annotStart);
        content.put("annot_end", annotEnd);
        content.put("annot_text", annotText);
        content.put("sentence", sentence);
        content.put("selection_text", selectionText);

        JSONObject json = new JSONObject();
        json.put("product_id", productId);
        json.put("md5", hashCode);
        json.put("content", content);
        // This fixed tag marks the entry as an annotation, as opposed to a bookmark or read
        // position.
        json.put("type", "ANNOTATION");
        json.put("action", action);
        return json;
    }

    /**
     * Reads the "content" part of a cloud change; missing keys keep 0 or an empty string.
     */
    public void readJson(JSONObject json) {
        // Only the content fields are read; id, productId, hashCode, userId, action and dirty keep
        // their values.
        type = json.optInt("type");
        page = json.optInt("page");
        annotStart = json.optInt("annot_start");
        annotEnd = json.optInt("annot_end");
        annotText = json.optString("annot_text");
        sentence = json.optInt("sentence");
        selectionText = json.optString("selection_text");
    }
}
