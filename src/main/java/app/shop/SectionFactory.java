/*
 * Turns one section JSON object into the matching section class by its "type" key, then sets the
 * title and type on the result.
 */
package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SectionFactory {
    /**
     * Returns null for unknown types. "list" and "group" both build a ListSection, which keeps
     * them apart only by the stored type string. "ads" builds a BannerItem2.
     */
    public static BandItem parseSection(JSONObject section) throws JSONException {
        BandItem result = null;

        SectionType type = SectionType.fromKey(section.getString("type"));

        // UNKNOWN has no case, so the result stays null.
        switch (type) {
            case Single:
                result = new SingleSection(section.getJSONObject("content"));
                break;

            case LIST:
            case GROUP:
                result = new ListSection(
                        section.getJSONArray("content"),
                        section.getString("request_params"));
                break;

            case BANNER_LIST:
                result = new BannerListSection(section.getJSONArray("content"));
                break;

            case BANNER:
                result = new BannerItem2(section.getJSONObject("content"));
                break;
            
            case PERSONS:
                result = new PersonSection(
                        section.getJSONArray("content"), section.getString("request_params"));
                break;
        }

        // "title" is required only for known types; without it a parsed section still throws
        // JSONException.
        if (result != null) {
            result.setTitle(section.getString("title"));
            result.setType(section.getString("type"));
        }

        return result;
    }

    public enum SectionType {
        UNKNOWN("none"), Single("single"), LIST("list"), BANNER("ads"), PERSONS("person"),
        GROUP("group"), BANNER_LIST("banner_list");

        private final String key;

        SectionType(String keyValue) { key = keyValue; }

        /**
         * Matching is exact and case-sensitive: "List" or a null key gives UNKNOWN, so the switch
         * above never receives null.
         */
        public static SectionType fromKey(String key) {
            for (SectionType type : SectionType.values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }

            return UNKNOWN;
        }

        public String getKey() { return key; }
    }
}
