package app.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product in the basket or in an order, with its count and the basket's own prices. Flag 0x10
 * marks an item that is shipped; the others are files to download.
 */
public class BasketItem extends ShopProduct2 {
    private int contentId;
    private int count;
    private double discountedPrice;
    private long flags;
    /**
     * Starts empty, so getErrors never returns null when "errors" is absent.
     */
    private ItemError[] errors = new ItemError[0];
    private String coverLink;
    private long fileId;

    /**
     * id, name and price are required; the other keys are optional. Without discounted_price the
     * item costs its price, and without file_id the download file is named after the product id.
     */
    public static BasketItem fromJson(JSONObject json) throws JSONException {
        BasketItem item = new BasketItem();
        item.setId(json.getLong("id"));
        item.setName(json.getString("name"));
        item.setPrice(json.getDouble("price"));
        // Read after setPrice, so the fallback is the price just set: {"price": 120} gives a
        // discounted price of 120.
        item.discountedPrice = json.optDouble("discounted_price", item.getPrice());
        item.setFormat(json.optInt("format_id"));
        item.contentId = json.optInt("content_id");
        // A missing count means one copy.
        item.count = json.optInt("count", 1);
        item.flags = json.optLong("flags");
        // has is checked first because getJSONArray throws on a missing key.
        if (json.has("errors"))
            item.errors = ItemError.fromJsonArray(json.getJSONArray("errors"));
        item.coverLink = json.optString("cover_link");
        item.setAttributes(json.optString("attributes"));
        item.setDownloadLink(json.optString("download_link"));
        item.setSize(json.optString("size"));
        item.setSalable(json.optBoolean("is_salable"));
        // Read after setId for the same reason: {"id": 42} without file_id gives a file id of 42.
        item.fileId = json.optLong("file_id", item.getId());
        return item;
    }

    /**
     * A negative value lowers the count.
     */
    public void addCount(int value) {
        count += value;
    }

    public int getContentId() {
        return contentId;
    }

    public int getCount() {
        return count;
    }

    @Override
    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public long getFlags() {
        return flags;
    }

    public ItemError[] getErrors() {
        return errors;
    }

    public String getCoverLink() {
        return coverLink;
    }

    public String getUrl() {
        return getDownloadLink();
    }

    public long getFileId() {
        return fileId;
    }

    /**
     * The item's file format, as in the FileType codes.
     */
    public int getType() {
        return getFormatId();
    }
}
