package app.model.parse;

import com.taldedor.player.PlayerApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.CommentModel;
import app.shop.ContentItem2;
import app.shop.GroupItem;
import app.shop.MetaEntry;
import app.shop.Partner;
import app.shop.Screenshot;
import app.shop.ShopListItem;
import app.shop.ShopProduct;
import app.shop.ShopProduct2;
import app.shop.SyncChange;
import app.shop.SystemTag;

/**
 * Static parsers for shop responses. Several methods are aliases of one parser and give the same
 * element type.
 */
public abstract class JsonParser {
    /**
     * One content with its products; a missing required key throws.
     */
    public static ShopProduct parseProduct(JSONObject json) throws JSONException {
        return ShopProduct.fromJson(json);
    }

    /**
     * Same as parseProduct.
     */
    public static ShopProduct parseContent(JSONObject json) throws JSONException {
        return parseProduct(json);
    }

    /**
     * Same as parseProduct.
     */
    public static ShopProduct parseShopProduct(JSONObject json) throws JSONException {
        return parseProduct(json);
    }

    /**
     * Each product is parsed on its own, so one bad entry is logged and skipped while the rest are
     * kept. Null input gives an empty list.
     */
    public static ArrayList parseProducts(JSONArray items) {
        // The elements are ShopProduct2, not the ShopProduct that parseProduct returns.
        ArrayList<ShopProduct2> products = new ArrayList<>();
        if (items == null)
            return products;
        for (int i = 0; i < items.length(); i++) {
            try {
                products.add(ShopProduct2.fromJson(items.getJSONObject(i)));
            } catch (JSONException ex) {
                PlayerApp.logError("JSON_PARSER", ex.getMessage(), ex.fillInStackTrace());
            }
        }
        return products;
    }

    /**
     * List entries of a band or a content list: entries with a group_id are product groups, the
     * others are contents. A bad entry is logged and skipped; null input gives an empty list.
     */
    public static ArrayList parseItems(JSONArray items) {
        ArrayList<ShopListItem> list = new ArrayList<>();
        if (items == null)
            return list;
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                // has() is also true for a group_id holding JSON null, so such an entry still
                // becomes a GroupItem.
                if (item.has("group_id"))
                    list.add(new GroupItem(item));
                else
                    list.add(new ContentItem2(item));
            } catch (JSONException ex) {
                PlayerApp.logError("JSON_PARSER", ex.getMessage(), ex.fillInStackTrace());
            }
        }
        return list;
    }

    /**
     * Aliases of parseItems follow. They give groups and contents mixed in the order received.
     */
    public static ArrayList parseContentList(JSONArray items) {
        return parseItems(items);
    }

    public static ArrayList parseGroupItems(JSONArray items) {
        return parseItems(items);
    }

    public static ArrayList parseRelatedList(JSONArray items) {
        return parseItems(items);
    }

    public static ArrayList parseSimilarList(JSONArray items) {
        return parseItems(items);
    }

    public static ArrayList<ShopListItem> parseShopItems(JSONArray items) {
        return parseItems(items);
    }

    /**
     * The people of a content as Partner entries; null input gives an empty list.
     */
    public static ArrayList parseCategories(JSONArray items) throws JSONException {
        // Unlike parseItems, one bad entry throws here and the whole list is lost to the caller.
        ArrayList<Partner> partners = new ArrayList<>();
        if (items == null)
            return partners;
        for (int i = 0; i < items.length(); i++) {
            partners.add(Partner.fromJson(items.getJSONObject(i)));
        }
        return partners;
    }

    /**
     * The attributes of a content, each {id, name, value}, as MetaEntry rows; null input gives an
     * empty list.
     */
    public static ArrayList parsePersons(JSONArray items) throws JSONException {
        ArrayList<MetaEntry> entries = new ArrayList<>();
        if (items == null)
            return entries;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            MetaEntry entry = new MetaEntry();
            // Missing keys give 0 or an empty string instead of throwing, so only a non-object
            // entry throws.
            entry.key = item.optInt("id");
            entry.label = item.optString("name");
            entry.value = item.optString("value");
            entries.add(entry);
        }
        return entries;
    }

    /**
     * The extra media links of a content, each {name, url}; null input gives an empty list.
     */
    public static ArrayList parseMoreLinks(JSONArray items) throws JSONException {
        ArrayList<Screenshot> links = new ArrayList<>();
        if (items == null)
            return links;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Screenshot link = new Screenshot();
            // Missing keys give empty strings. A non-object entry throws and ends the whole parse.
            link.name = item.optString("name");
            link.url = item.optString("url");
            links.add(link);
        }
        return links;
    }

    /**
     * System tags in their given order, each {id, parent_id, name}. A bad entry is logged and
     * skipped; null input gives an empty list.
     */
    public static ArrayList parseSystemTags(JSONArray items) {
        ArrayList<SystemTag> tags = new ArrayList<>();
        if (items == null)
            return tags;
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                SystemTag tag = new SystemTag();
                // The id is required, so an entry without it is skipped, while a missing parent_id
                // becomes 0.
                tag.id = item.getInt("id");
                tag.parentId = item.optInt("parent_id");
                tag.name = item.optString("name");
                tags.add(tag);
            } catch (JSONException ex) {
                PlayerApp.logError("JSON_PARSER", ex.getMessage(), ex.fillInStackTrace());
            }
        }
        return tags;
    }

    /**
     * Reviews with their replies, each {id, comment, user_name, create_date, replies}. A bad entry
     * is logged and skipped; null input gives an empty list.
     */
    public static ArrayList<CommentModel> parseComments(JSONArray items) {
        ArrayList<CommentModel> comments = new ArrayList<>();
        if (items == null)
            return comments;
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                CommentModel comment = new CommentModel();
                // An entry without an id is logged and skipped together with its replies.
                comment.setId(item.getInt("id"));
                comment.setText(item.optString("comment"));
                comment.setAuthor(item.optString("user_name"));
                comment.setDate(item.optString("create_date"));
                // Replies go through this same method, so a missing replies key gives an empty
                // list and nesting has no depth limit.
                comment.setReplies(parseComments(item.optJSONArray("replies")));
                comments.add(comment);
            } catch (JSONException ex) {
                PlayerApp.logError("JSON_PARSER", ex.getMessage(), ex.fillInStackTrace());
            }
        }
        return comments;
    }

    public static ArrayList parseReviews(JSONArray items) {
        return parseComments(items);
    }

    /**
     * The cloud changes of a product from the "data" array of the response, each {type, action,
     * md5, data}; "data" may come as a JSON-encoded string.
     */
    public static ArrayList parseSyncChanges(JSONObject response) throws JSONException {
        ArrayList<SyncChange> changes = new ArrayList<>();
        // Reading data as a string and parsing it again accepts the JSON-encoded form. A missing
        // data key throws.
        JSONArray items = new JSONArray(response.getString("data"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Missing fields become empty strings.
            changes.add(new SyncChange(item.optString("type"), item.optString("action"),
                    item.optString("md5"), item.optString("data")));
        }
        return changes;
    }
}
