/*
 * Turns the server's JSON array of errors into ItemError objects, each with a key and a message
 * read back through the getters.
 */
package app.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One error the server reports on a basket or a basket item; the key names what it is about
 * (transport_method, discount, ...).
 */
public class ItemError {
    /**
     * Set only inside fromJsonArray; there are no setters.
     */
    private String key;
    private String message;

    /**
     * A null array gives no errors.
     */
    public static ItemError[] fromJsonArray(JSONArray json) throws JSONException {
        if (json == null)
            return new ItemError[0];
        // The result has one slot per array element, so the indexes line up with the JSON.
        ItemError[] errors = new ItemError[json.length()];
        for (int i = 0; i < json.length(); i++) {
            // An element that isn't an object makes getJSONObject throw JSONException; a missing
            // key or message reads as an empty string, never null.
            JSONObject entry = json.getJSONObject(i);
            ItemError error = new ItemError();
            error.key = entry.optString("key");
            error.message = entry.optString("message");
            errors[i] = error;
        }
        return errors;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }
}
