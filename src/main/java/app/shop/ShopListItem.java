package app.shop;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.StringResourceIds;
import app.util.ArabicText;

/**
 * Common pricing, discount and rating data for list entries in the shop.
 */
public abstract class ShopListItem {
    private int discountMaxPercent;
    private int discountMinPercent;
    private String adminLogoUrl = null;
    private String adminName = null;
    private String attributes;
    private String coverLink;
    private String currency = "";
    private int id;
    private double maxDiscountedPrice;
    private double maxPrice;
    private double minDiscountedPrice;
    private double minPrice;
    private String name;
    private int productFormats;
    private int productStates;
    private String subtitle;
    private int typeId;
    private long visitCount;
    private long ratingCount;
    private float ratingAverage;

    /**
     * Applies a percentage discount, e.g. price 200 at 15% gives 200 - 30 = 170.
     */
    private double computeDiscountedPrice(double d, double d2) {
        return d - ((d2 * d) / 100.0d);
    }

    public void setAdminLogoUrl(String str) {
        this.adminLogoUrl = str;
    }

    public void setAdminName(String str) {
        this.adminName = str;
    }

    public void setDiscountMaxPercent(int i) {
        this.discountMaxPercent = i;
    }

    public void setMaxDiscountedPrice(double d) {
        this.maxDiscountedPrice = d;
    }

    protected void setMaxPrice(double d) {
        this.maxPrice = d;
    }

    public void setDiscountMinPercent(int i) {
        this.discountMinPercent = i;
    }

    public void setMinDiscountedPrice(double d) {
        this.minDiscountedPrice = d;
    }

    protected void setMinPrice(double d) {
        this.minPrice = d;
    }

    protected void setName(String str) {
        this.name = str;
    }

    public void setProductFormats(int i) {
        this.productFormats = i;
    }

    public void setProductStates(int i) {
        this.productStates = i;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void setTypeId(int i) {
        this.typeId = i;
    }

    public void setVisitCount(long j) {
        this.visitCount = j;
    }

    public void setRatingCount(long j) {
        this.ratingCount = j;
    }

    public void setRatingAverage(float f) {
        this.ratingAverage = f;
    }

    public String getCoverLink() {
        return this.coverLink;
    }

    /**
     * The attributes are a JSON array of JSON-string objects, rendered one per line as "title:
     * name". Returns null when there are no attributes.
     */
    public String getAttributesText() throws JSONException {
        if (StringUtils.isEmpty(this.attributes)) {
            return null;
        }
        JSONArray jSONArray = new JSONArray(this.attributes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = new JSONObject(jSONArray.getString(i));
            sb.append("\n");
            sb.append(jSONObject.getString("title"));
            sb.append(": ");
            sb.append(jSONObject.getString("name"));
        }
        String text = sb.toString();
        // drop the leading line break
        return text.length() > 2 ? text.substring(1) : text;
    }

    public int getId() {
        return this.id;
    }

    public double getMinPrice() {
        return this.minPrice;
    }

    public String getName() {
        return this.name;
    }

    public String getPriceText(boolean showLabel) {
        String label = "";
        if (showLabel) {
            label = PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_paid_price) + " : ";
        }
        // A single price is shown with the optional label; a price range ignores showLabel.
        if (this.minPrice == this.maxPrice) {
            return label + ArabicText.formatPrice(this.minPrice, true);
        }
        return StringUtils.formatNamedArrays(PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_price_min_max), new String[]{"min_price", "max_price"}, new String[]{ArabicText.formatPrice(this.minPrice, false), ArabicText.formatPrice(this.maxPrice, true)});
    }

    public String getDiscountText() {
        return formatDiscountText(true);
    }

    /**
     * A single price uses the max discount; a range with one equal percent discounts both ends by
     * it; otherwise min gets the min percent and max gets the max percent.
     */
    public String formatDiscountText(boolean showLabel) {
        if (this.minPrice == this.maxPrice) {
            return " " + ArabicText.formatPrice(computeDiscountedPrice(this.minPrice, (double) this.discountMaxPercent), true);
        } else if (this.discountMinPercent == this.discountMaxPercent) {
            return StringUtils.formatNamedArrays(PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_price) + " " + PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_price_min_max), new String[]{"min_price", "max_price"}, new String[]{ArabicText.formatPrice(computeDiscountedPrice(this.minPrice, this.discountMinPercent), true), ArabicText.formatPrice(computeDiscountedPrice(this.maxPrice, this.discountMinPercent), true)});
        } else {
            return StringUtils.formatNamedArrays(new StringBuilder().append(showLabel ? PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_discount) : PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_price)).append(" ").toString() + PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_discount_min_max), new String[]{"min_percent", "max_percent"}, new String[]{ArabicText.formatPrice(computeDiscountedPrice(this.minPrice, this.discountMinPercent), true), ArabicText.formatPrice(computeDiscountedPrice(this.maxPrice, this.discountMaxPercent), true)});
        }
    }

    public int getDiscountMaxPercent() {
        return this.discountMaxPercent;
    }

    public int getProductFormats() {
        return this.productFormats;
    }

    public String getDiscountedPriceText() {
        return formatDiscountedPriceText(true);
    }

    /**
     * showLabel is not used; the minimum price is always discounted by the maximum percent.
     */
    public String formatDiscountedPriceText(boolean showLabel) {
        return " " + ArabicText.formatPrice(computeDiscountedPrice(this.minPrice, this.discountMaxPercent), true);
    }

    public int getProductStates() {
        return this.productStates;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public boolean hasDiscount() {
        return this.discountMinPercent > 0 || this.discountMaxPercent > 0;
    }

    /**
     * Tests the argument, not productFormats.
     */
    public boolean hasFormatBit(int formats) {
        return (formats & 2L) == 2L;
    }

    public boolean isContentItem() {
        return this instanceof ContentItem2;
    }

    /**
     * Free means the minimum price is exactly zero, even when other variants cost more.
     */
    public boolean isFree() {
        return this.minPrice == 0.0d;
    }

    /**
     * type_id, display, product_min_price and product_max_price are required; the other keys are
     * optional.
     */
    public void readFromJson(JSONObject jSONObject) throws JSONException {
        setTypeId(jSONObject.getInt("type_id"));
        if (jSONObject.has("currency")) {
            this.currency = jSONObject.getString("currency");
        }
        setAttributes(jSONObject.getString("display"));
        setMinPrice(jSONObject.getDouble("product_min_price"));
        setMaxPrice(jSONObject.getDouble("product_max_price"));
        if (jSONObject.has("min_discounted_price")) {
            setMinDiscountedPrice(jSONObject.getDouble("min_discounted_price"));
        }
        if (jSONObject.has("max_discounted_price")) {
            setMaxDiscountedPrice(jSONObject.getDouble("max_discounted_price"));
        }
        if (jSONObject.has("discount_min_percent")) {
            setDiscountMinPercent(jSONObject.getInt("discount_min_percent"));
        }
        if (jSONObject.has("discount_max_percent")) {
            setDiscountMaxPercent(jSONObject.getInt("discount_max_percent"));
        }
        if (jSONObject.has("product_formats")) {
            setProductFormats(jSONObject.getInt("product_formats"));
        }
        if (jSONObject.has("product_states")) {
            setProductStates(jSONObject.getInt("product_states"));
        }
        if (jSONObject.has("subtitle")) {
            setSubtitle(jSONObject.getString("subtitle"));
        }
        if (jSONObject.has("visit_count")) {
            setVisitCount(jSONObject.getLong("visit_count"));
        }
        if (jSONObject.has("rate")) {
            // Unlike ShopProduct, rate here is read as a nested JSON object.
            JSONObject rate = jSONObject.getJSONObject("rate");
            setRatingCount(rate.getLong("count"));
            setRatingAverage((float) rate.getDouble("avg"));
        }
        if (jSONObject.has("admin_name")) {
            setAdminName(jSONObject.getString("admin_name"));
        }
        if (jSONObject.has("admin_logo_url")) {
            setAdminLogoUrl(jSONObject.getString("admin_logo_url"));
        }
    }

    protected void setAttributes(String str) {
        this.attributes = str;
    }

    public void setCoverLink(String str) {
        this.coverLink = str;
    }

    protected void setId(int i) {
        this.id = i;
    }
}
