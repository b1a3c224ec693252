/*
 * Describes one search filter read from a JSON object by fromJson and turns it into request text.
 * fromJson maps the type string to a number (list 1, text 2, radio 3) and copies the optional
 * fields. When data holds a JSON array it builds the option list with a leading all entry, and
 * resolveDefaultLabel then picks the label shown before any choice is made. buildQueryPattern and
 * getRequestSuffix assemble the filter parameter, leaving a %s slot for the chosen value.
 */
package app.shop;

import com.taldedor.player.PlayerApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.StringResourceIds;

public class ShopFilter {
    /**
     * Null until fromJson finds non-empty data; hasOptions tests exactly this.
     */
    private ArrayList options;
    private String op = "";
    private String name = "";
    private String description = "";
    private String title = "";
    private int id;
    /**
     * Stays 0 when the JSON type is none of list, text or radio, and resolveDefaultLabel then
     * gives an empty label.
     */
    private int type;
    private String requestParams = "";
    private int selectedIndex;
    private String defaultLabel = "";
    private String value;

    public ArrayList getOptions() {
        return this.options;
    }

    public String getDescription() {
        return this.description;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Example: name cat, op eq and request_params x give filter=cat||eq||%s&filter=x, with %s
     * written literally as the slot for the value.
     */
    public String buildQueryPattern() {
        return "filter=" + this.name + "||" + this.op + "||%s" + getRequestSuffix();
    }

    public String getRequestSuffix() {
        // matches("") is true only for an empty string, so a filter without request params adds
        // nothing.
        if (this.requestParams.matches("")) {
            return this.requestParams;
        }
        return "&filter=" + this.requestParams;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public static ShopFilter fromJson(JSONObject jsonObject) throws JSONException {
        ShopFilter shopFilter = new ShopFilter();
        // getString throws JSONException when type is absent, so every filter JSON needs that key.
        if (jsonObject.getString("type").equals("list")) {
            shopFilter.type = 1;
        } else if (jsonObject.getString("type").equals("text")) {
            shopFilter.type = 2;
        } else if (jsonObject.getString("type").equals("radio")) {
            shopFilter.type = 3;
        }
        if (jsonObject.has("id")) {
            shopFilter.id = jsonObject.getInt("id");
        }
        if (jsonObject.has("value")) {
            shopFilter.value = jsonObject.getString("value");
        }
        if (jsonObject.has("name")) {
            shopFilter.name = jsonObject.getString("name");
        }
        if (jsonObject.has("title")) {
            shopFilter.title = jsonObject.getString("title");
        }
        if (jsonObject.has("description")) {
            shopFilter.description = jsonObject.getString("description");
        }
        if (jsonObject.has("op")) {
            shopFilter.op = jsonObject.getString("op");
        }
        // data is read as text and parsed again as an array of {id, name} objects; an empty string
        // leaves options null.
        if (jsonObject.has("data") && !jsonObject.getString("data").matches("")) {
            shopFilter.options = new ArrayList();
            JSONArray data = new JSONArray(jsonObject.getString("data"));
            // The all entry goes in first with value -1, so every data option sits one index later
            // than in the array and index 0 is the all entry.
            LabelledValue allOption = new LabelledValue();
            allOption.value = "-1";
            allOption.name = PlayerApp.getAppContext().getString(StringResourceIds.player_lbl_category_all);
            shopFilter.options.add(allOption);
            for (int i = 0; i < data.length(); i++) {
                LabelledValue option = new LabelledValue();
                option.value = data.getJSONObject(i).getString("id");
                option.name = data.getJSONObject(i).getString("name");
                shopFilter.options.add(option);
            }
            // Runs after type and options are set, because the label depends on both; for a list
            // or radio filter it is the all entry's name.
            shopFilter.defaultLabel = resolveDefaultLabel(shopFilter);
            shopFilter.selectedIndex = 0;
        }
        if (jsonObject.has("request_params")) {
            shopFilter.requestParams = jsonObject.getString("request_params");
        } else {
            // Reset to empty so getRequestSuffix adds nothing for this filter.
            shopFilter.requestParams = "";
        }
        return shopFilter;
    }

    public String getDefaultLabel() {
        return this.defaultLabel;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Gives the first option's name for list and radio filters, and an empty string for text
     * filters, unknown types or a filter without options.
     */
    public static String resolveDefaultLabel(ShopFilter shopFilter) {
        String emptyLabel = "";
        try {
            if (!shopFilter.hasOptions()) {
                return emptyLabel;
            }
            switch (shopFilter.getType()) {
                case 1:
                    return ((LabelledValue) shopFilter.getOptions().get(0)).name;
                case 2:
                    break;
                case 3:
                    return ((LabelledValue) shopFilter.getOptions().get(0)).name;
                default:
                    return emptyLabel;
            }
            return emptyLabel;
        } catch (NullPointerException e) {
            PlayerApp.logError("FILTER_DATA", e.getMessage(), e.fillInStackTrace());
            return emptyLabel;
        }
    }

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public boolean hasOptions() {
        return this.options != null;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }
}
