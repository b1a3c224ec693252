/*
 * Holds what BookFileReader decodes from a book's metadata: cover and thumbnail bytes, credit
 * lists, a key/value map and page labels. Lookups read from the map with a default value,
 * including the per-item text direction parsed from a JSON array. getCredits builds a labelled,
 * multi-line credits string from the lists.
 */
package app.book;

import android.text.TextUtils;

import com.taldedor.player.PlayerApp;

import app.res.StringResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMetadata {

    public byte[] coverImage;
    public byte[] thumbnail;
    public List authors = new ArrayList();
    public List narrators = new ArrayList();
    public List translators = new ArrayList();
    public KeyValuePair productionManager = new KeyValuePair();
    public List studios = new ArrayList();
    public List publishers = new ArrayList();
    public HashMap metadataMap = new HashMap();
    public List pageLabels = new ArrayList();

    /**
     * Joins with an Arabic comma and a space, using each KeyValuePair's "key value" text.
     */
    public String authorsText() {
        return TextUtils.join("\u060C ", this.authors);
    }

    /**
     * A missing audio-length reads as 0; a non-numeric value throws NumberFormatException.
     */
    public long getAudioLength() {
        return Long.parseLong(getMetadata("audio-length", "0"));
    }

    /**
     * The directions value is a JSON array of objects with Page, Index and IsRtl. The first match
     * wins, and no match, a missing field or malformed JSON falls back to the book's default
     * direction.
     */
    public String getDirection(int pageNumber, int index) {
        String directionString = getMetadata("directions", "[]");
        try {
            JSONArray directions = new JSONArray(directionString);
            for (int i = 0; i < directions.length(); i++) {
                JSONObject entry = directions.getJSONObject(i);
                int page = entry.getInt("Page");
                int itemIndex = entry.getInt("Index");
                if (page == pageNumber && itemIndex == index) {
                    return entry.getBoolean("IsRtl") ? "rtl" : "ltr";
                }
            }

            return getDefaultDirection();
        } catch (JSONException ex) {
            PlayerApp.logError("FRONT_MATTER", ex.getMessage(), ex.fillInStackTrace());
            return getDefaultDirection();
        }
    }

    /**
     * Falls back to "rtl" when the map has no direction entry.
     */
    public String getDefaultDirection() {
        return getMetadata("direction", "rtl");
    }

    public String getMetadata(String key, String defaultValue) {
        String value = (String) this.metadataMap.get(key);
        return value != null ? value : defaultValue;
    }

    String getViewType() {
        return getMetadata("view-type", null);
    }

    public String getCredits() {
        StringBuilder builder = new StringBuilder();
        // Only the later sections prefix a newline, so without narrators the text starts with one.
        if (this.narrators.size() > 0) {
            builder.append(PlayerApp.getAppContext().getString(StringResourceIds.product_lbl_narrator));
            builder.append(" :");
            builder.append(TextUtils.join("\u060C ", this.narrators));
        }

        if (this.translators.size() > 0) {
            builder.append("\n");
            builder.append(PlayerApp.getAppContext().getString(StringResourceIds.product_lbl_translator));
            builder.append(" :");
            builder.append(TextUtils.join("\u060C ", this.translators));
        }

        // toString joins key and value with a space, so an empty pair gives " " (length 1) and any
        // non-empty key or value passes.
        if (this.productionManager.toString().length() > 1) {
            builder.append("\n");
            builder.append(PlayerApp.getAppContext().getString(StringResourceIds.product_lbl_production_manager));
            builder.append(" :");
            builder.append(this.productionManager.toString());
        }

        if (this.studios.size() > 0) {
            builder.append("\n");
            builder.append(PlayerApp.getAppContext().getString(StringResourceIds.product_lbl_studios));
            builder.append(" :");
            builder.append(TextUtils.join("\u060C ", this.studios));
        }

        if (this.publishers.size() > 0) {
            builder.append("\n");
            builder.append(PlayerApp.getAppContext().getString(StringResourceIds.product_lbl_publisher));
            builder.append(" :");
            builder.append(TextUtils.join("\u060C ", this.publishers));
        }

        return builder.toString();
    }

    void setViewType(String viewType) {
        this.metadataMap.put("view-type", viewType);
    }
}
