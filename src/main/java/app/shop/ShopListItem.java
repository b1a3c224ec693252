/*
 * Holds the fields shared by shop list entries (price range, discount percents, rating, visit
 * count, admin and cover) and turns them into display text. Subclasses call readFromJson, which
 * fills these fields from the server JSON, and then set their own id, name and cover. The text
 * methods compare minPrice with maxPrice to choose between a single price and a min–max range, and
 * apply the discount percents through computeDiscountedPrice. Labels come from string resources
 * through the app context.
 */
package app.shop;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.StringResourceIds;
import app.util.ArabicText;

public abstract class ShopListItem {
    /**
     * Whole percents, left at 0 unless the JSON has them; hasDiscount reads both.
     */
    private int discountMaxPercent;
    private int discountMinPercent;
    private String adminLogoUrl = null;
    private String adminName = null;
    /**
     * Raw JSON array text from the display key, parsed only when getAttributesText runs.
     */
    private String attributes;
    private String coverLink;
    private String currency = "";
    private int id;
    /**
     * The discounted prices are stored from JSON, while the text methods compute their own from
     * the percents.
     */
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
     * Takes percent of price off the price: 200 at 15 percent gives 200 - 30 = 170.
     */
    private double computeDiscountedPrice(double price, double percent) {
        return price - ((percent * price) / 100.0d);
    }

    public void setAdminLogoUrl(String adminLogoUrl) {
        this.adminLogoUrl = adminLogoUrl;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setDiscountMaxPercent(int discountMaxPercent) {
        this.discountMaxPercent = discountMaxPercent;
    }

    public void setMaxDiscountedPrice(double maxDiscountedPrice) {
        this.maxDiscountedPrice = maxDiscountedPrice;
    }

    protected void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setDiscountMinPercent(int discountMinPercent) {
        this.discountMinPercent = discountMinPercent;
    }

    public void setMinDiscountedPrice(double minDiscountedPrice) {
        this.minDiscountedPrice = minDiscountedPrice;
    }

    protected void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public void setProductFormats(int productFormats) {
        this.productFormats = productFormats;
    }

    public void setProductStates(int productStates) {
        this.productStates = productStates;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setVisitCount(long visitCount) {
        this.visitCount = visitCount;
    }

    public void setRatingCount(long ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setRatingAverage(float ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public String getCoverLink() {
        return this.coverLink;
    }

    /**
     * Each array element is itself JSON object text with title and name; entries become title:
     * name lines joined by line breaks, so two entries give Size: A4, a line break, then Color:
     * Red.
     */
    public String getAttributesText() throws JSONException {
        // Returns null when isEmpty reports no attributes text.
        if (StringUtils.isEmpty(this.attributes)) {
            return null;
        }
        // A malformed array or element throws JSONException to the caller.
        JSONArray attributeList = new JSONArray(this.attributes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attributeList.length(); i++) {
            JSONObject attribute = new JSONObject(attributeList.getString(i));
            sb.append("\n");
            sb.append(attribute.getString("title"));
            sb.append(": ");
            sb.append(attribute.getString("name"));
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

    /**
     * showLabel only affects the single-price case; a range passes min_price and max_price with
     * the two formatted prices to formatNamedArrays, and only the max price is formatted with
     * true.
     */
    public String getPriceText(boolean showLabel) {
        String label = "";
        if (showLabel) {
            label = PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_paid_price) + " : ";
        }
        // An exact double comparison: equal parsed values such as 5000 and 5000 give one price.
        if (this.minPrice == this.maxPrice) {
            return label + ArabicText.formatPrice(this.minPrice, true);
        }
        return StringUtils.formatNamedArrays(PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_price_min_max), new String[]{"min_price", "max_price"}, new String[]{ArabicText.formatPrice(this.minPrice, false), ArabicText.formatPrice(this.maxPrice, true)});
    }

    public String getDiscountText() {
        return formatDiscountText(true);
    }

    /**
     * Three cases: a single price gets the largest percent; a range with equal percents applies
     * that percent to both ends; otherwise the min price takes the min percent and the max price
     * the max percent. Example: 100 to 300 at 10 and 20 percent gives 90 and 240. showLabel only
     * picks the discount or the price label in the last case.
     */
    public String formatDiscountText(boolean showLabel) {
        if (this.minPrice == this.maxPrice) {
            return " " + ArabicText.formatPrice(computeDiscountedPrice(this.minPrice, this.discountMaxPercent), true);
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
     * Always the min price at the max percent with a leading space, whatever showLabel is: 100 at
     * 20 percent formats 80.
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

    /**
     * True when either percent is positive; zero or negative percents count as no discount.
     */
    public boolean hasDiscount() {
        return this.discountMinPercent > 0 || this.discountMaxPercent > 0;
    }

    /**
     * Tests bit value 2 of the argument, not of productFormats: 3 and 6 give true, 1 and 4 give
     * false.
     */
    public boolean hasFormatBit(int formats) {
        return (formats & 2L) == 2L;
    }

    public boolean isContentItem() {
        return this instanceof ContentItem2;
    }

    /**
     * Looks only at the minimum price, so a range starting at 0 counts as free.
     */
    public boolean isFree() {
        return this.minPrice == 0.0d;
    }

    /**
     * type_id, display, product_min_price and product_max_price are required, since getInt,
     * getString and getDouble throw JSONException for a missing key; every other key is optional
     * and, when absent, leaves its field as it was.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        setTypeId(json.getInt("type_id"));
        if (json.has("currency")) {
            this.currency = json.getString("currency");
        }
        // Stored unparsed; getAttributesText parses it on demand.
        setAttributes(json.getString("display"));
        setMinPrice(json.getDouble("product_min_price"));
        setMaxPrice(json.getDouble("product_max_price"));
        if (json.has("min_discounted_price")) {
            setMinDiscountedPrice(json.getDouble("min_discounted_price"));
        }
        if (json.has("max_discounted_price")) {
            setMaxDiscountedPrice(json.getDouble("max_discounted_price"));
        }
        if (json.has("discount_min_percent")) {
            setDiscountMinPercent(json.getInt("discount_min_percent"));
        }
        if (json.has("discount_max_percent")) {
            setDiscountMaxPercent(json.getInt("discount_max_percent"));
        }
        if (json.has("product_formats")) {
            setProductFormats(json.getInt("product_formats"));
        }
        if (json.has("product_states")) {
            setProductStates(json.getInt("product_states"));
        }
        if (json.has("subtitle")) {
            setSubtitle(json.getString("subtitle"));
        }
        if (json.has("visit_count")) {
            setVisitCount(json.getLong("visit_count"));
        }
        // rate must be a nested object holding both count and avg; avg is narrowed to float.
        if (json.has("rate")) {
            JSONObject rate = json.getJSONObject("rate");
            setRatingCount(rate.getLong("count"));
            setRatingAverage((float) rate.getDouble("avg"));
        }
        if (json.has("admin_name")) {
            setAdminName(json.getString("admin_name"));
        }
        if (json.has("admin_logo_url")) {
            setAdminLogoUrl(json.getString("admin_logo_url"));
        }
    }

    protected void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }

    /**
     * Protected so that only subclasses set the id, each from its own key such as content_id or
     * group_id.
     */
    protected void setId(int id) {
        this.id = id;
    }
}
