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

    /**
     * "children" holds a JSON array encoded as a string. An empty string is skipped. Parsing is
     * recursive, and each child gets its parent's name.
     */
    public static Category fromJson(JSONObject obj) throws JSONException {
        Category category = new Category();
        category.id = obj.getInt("id");
        category.name = obj.getString("name");
        category.children = new ArrayList();
        if (obj.has("children") && !obj.getString("children").matches("")) {
            final JSONArray array = new JSONArray(obj.getString("children"));
            for (int i = 0; i < array.length(); i++) {
                Category child = Category.fromJson(array.getJSONObject(i));
                child.parentName = category.name;
                category.children.add(child);
            }
        }
        return category;
    }
}
