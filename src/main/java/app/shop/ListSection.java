/*
 * Holds a list section: items parsed from a JSON array by JsonParser, plus the request parameter
 * string from the section.
 */
package app.shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.model.parse.JsonParser;

public class ListSection extends BandItem {
    private ArrayList items;
    private String requestParams;

    public ListSection(JSONArray bookList,
                       String requestParams) throws JSONException {
        // Any JSONException from item parsing fails the whole section.
        items = JsonParser.parseItems(bookList);
        this.requestParams = requestParams;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public ArrayList getItems() {
        return items;
    }
}
