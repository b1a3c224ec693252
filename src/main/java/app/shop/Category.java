/*
 * Builds a category tree from JSON. Each node reads its id and name. It then parses the children
 * field, which holds a JSON array encoded as a string, recursively into child categories that
 * record their parent's name.
 */
package app.shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public int id;
    public String name = "";
    public ArrayList children;
    public String parentName = null;

    public static Category fromJson(JSONObject json) throws JSONException {
        Category category = new Category();
        category.id = json.getInt("id");
        category.name = json.getString("name");
        category.children = new ArrayList();
        // An absent or empty children string leaves children as an empty list, never null, so
        // callers can iterate it directly.
        if (json.has("children") && !json.getString("children").matches("")) {
            final JSONArray childrenJson = new JSONArray(json.getString("children"));
            for (int i = 0; i < childrenJson.length(); i++) {
                Category child = Category.fromJson(childrenJson.getJSONObject(i));
                child.parentName = category.name;
                category.children.add(child);
            }
        }
        return category;
    }
}
