/*
 * Models the detail of one shop content, built from server JSON and later updated with the user's
 * own data. fromJson copies each present key into its field or into inherited ContentItem setters.
 * Nested arrays such as products, subjects, tags, system tags and more links are kept as JSON or
 * as parsed lists, and the list getters parse them on demand, logging and skipping bad input.
 * updateFromJson merges a second JSON into the product list by id and sets the validated flag, and
 * the getters near the end expose the same data under other names.
 */
package app.shop;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.parse.JsonParser;
import app.util.AnalyticsHelper;

public class ShopProduct extends ContentItem {
    /**
     * Filled from content_demo_link, the same key that fills demoUrl.
     */
    private String demoLink;
    private int formatBinaryId;
    /**
     * A whole-number price read with getInt, so a fractional JSON value is truncated.
     */
    private int price;
    private int minDiscountedPrice;
    private int minPrice;
    private long adminId;
    private long visitCount;
    private String adminName;
    private String adminLogoUrl;
    private long relatedUserId;
    private String relatedUserLogoUrl;
    private String relatedUserName;
    private String freeDeliveryMinBuyPrice;
    private String description;
    private int discountMaxPercent;
    private int typeId;
    /**
     * ShopProduct2 entries, replaced by setProducts and extended by updateFromJson.
     */
    private ArrayList products;
    /**
     * Kept as JSON and parsed on each call of the matching getter, so every call builds a fresh
     * list.
     */
    private JSONArray systemTags;
    private JSONArray subjects;
    private JSONArray tags;
    private JSONArray moreLinks;
    private String toc;
    private String coverLink;
    private String backCoverLink;
    private String largeCoverLink;
    private String largeBackCoverLink;
    private String xlargeCoverLink;
    private String xlargeBackCoverLink;
    private String demoImageLink;
    private String groupName;
    private String groupId;
    private String demoUrl;
    /**
     * True unless updateFromJson sees both validation flags present and false.
     */
    private boolean validated;

    /**
     * Only id and name are required, as getInt and getString throw JSONException without them;
     * every other key is copied only when present, so absent ones keep the constructor defaults.
     */
    public static ShopProduct fromJson(JSONObject jsonObject) throws JSONException {
        ShopProduct shopProduct = new ShopProduct();
        // The id is stored as the inherited image id, and getId reads it back from there.
        shopProduct.setImageId(jsonObject.getInt("id"));
        shopProduct.setTitle(jsonObject.getString("name"));
        if (jsonObject.has("subtitle")) {
            shopProduct.setSubtitle(jsonObject.getString("subtitle"));
        }
        if (jsonObject.has("related_user")) {
            // related_user must then hold id, name and logo_url keys; an empty value is skipped,
            // and an id that is not a whole number makes Long.valueOf throw NumberFormatException.
            if (!StringUtils.isEmpty(jsonObject.getJSONObject("related_user").getString("id"))) {
                shopProduct.setRelatedUserId(Long.valueOf(jsonObject.getJSONObject("related_user").getString("id")));
            }
            if (!StringUtils.isEmpty(jsonObject.getJSONObject("related_user").getString("name"))) {
                shopProduct.setRelatedUserName(jsonObject.getJSONObject("related_user").getString("name"));
            }
            if (!StringUtils.isEmpty(jsonObject.getJSONObject("related_user").getString("logo_url"))) {
                shopProduct.setRelatedUserLogoUrl(jsonObject.getJSONObject("related_user").getString("logo_url"));
            }
        }
        if (jsonObject.has("content_demo_link")) {
            shopProduct.setDemoUrl(jsonObject.getString("content_demo_link"));
        }
        if (jsonObject.has("description")) {
            shopProduct.setDescription(jsonObject.getString("description"));
        }
        // Both keys must be present; otherwise group id and name both stay empty strings.
        if (jsonObject.has("group_id") && jsonObject.has("group_name")) {
            shopProduct.setGroupId(jsonObject.getString("group_id"));
            shopProduct.setGroupName(jsonObject.getString("group_name"));
        }
        if (jsonObject.has("discount_max_percent")) {
            shopProduct.setDiscountMaxPercent(jsonObject.getInt("discount_max_percent"));
        }
        // type_id fills both typeId and, further down, the inherited type index.
        if (jsonObject.has("type_id")) {
            shopProduct.setTypeId(jsonObject.getInt("type_id"));
        }
        if (jsonObject.has("product_states")) {
            // product_states goes into the inherited number.
            shopProduct.setNumber(jsonObject.getInt("product_states"));
        }
        if (jsonObject.has("rate")) {
            // rate is read as text and parsed again, so once rate is present both its count and
            // avg keys are required.
            JSONObject rate = new JSONObject(jsonObject.getString("rate"));
            shopProduct.setPosition(rate.getInt("count"));
            shopProduct.setRatingAverage((float) rate.getDouble("avg"));
        }
        if (jsonObject.has("type_id")) {
            shopProduct.setTypeIndex(jsonObject.getInt("type_id"));
        }
        // products is parsed into ShopProduct2 entries right away; malformed array text throws
        // JSONException here, as it does for subjects, more_links and tags, while bad systags text
        // is logged and dropped.
        if (jsonObject.has("products")) {
            shopProduct.setProducts(jsonObject.getString("products"));
        }
        if (jsonObject.has("people")) {
            // people goes to the categories JSON and attributes to the persons JSON; getPartners
            // and getMetaEntries read them back.
            shopProduct.setCategoriesJson(jsonObject.getString("people"));
        }
        if (jsonObject.has("attributes")) {
            shopProduct.setPersonsJson(jsonObject.getString("attributes"));
        }
        if (jsonObject.has("systags")) {
            shopProduct.setSystemTags(jsonObject.getString("systags"));
        }
        if (jsonObject.has("subjects")) {
            shopProduct.setSubjects(jsonObject.getString("subjects"));
        }
        if (jsonObject.has("content_demo_image_link")) {
            shopProduct.setDemoImageLink(jsonObject.getString("content_demo_image_link"));
        }
        if (jsonObject.has("content_demo_link")) {
            shopProduct.setDemoLink(jsonObject.getString("content_demo_link"));
        }
        if (jsonObject.has("more_links")) {
            shopProduct.setMoreLinks(jsonObject.getString("more_links"));
        }
        if (jsonObject.has("tags")) {
            shopProduct.setTags(jsonObject.getString("tags"));
        }
        if (jsonObject.has("toc")) {
            shopProduct.setToc(jsonObject.getString("toc"));
        }
        // Each cover size is read through getStringOrNull with no presence check.
        shopProduct.setCoverLink(AnalyticsHelper.getStringOrNull(jsonObject, "cover_link"));
        shopProduct.setBackCoverLink(AnalyticsHelper.getStringOrNull(jsonObject, "back_cover_link"));
        shopProduct.setLargeCoverLink(AnalyticsHelper.getStringOrNull(jsonObject, "large_cover_link"));
        shopProduct.setLargeBackCoverLink(AnalyticsHelper.getStringOrNull(jsonObject, "large_back_cover_link"));
        shopProduct.setXlargeCoverLink(AnalyticsHelper.getStringOrNull(jsonObject, "xlarge_cover_link"));
        shopProduct.setXlargeBackCoverLink(AnalyticsHelper.getStringOrNull(jsonObject, "xlarge_back_cover_link"));
        if (jsonObject.has("format_binary_id")) {
            shopProduct.setFormatBinaryId(jsonObject.getInt("format_binary_id"));
        }
        if (jsonObject.has("price")) {
            shopProduct.setPrice(jsonObject.getInt("price"));
        }
        if (jsonObject.has("min_discounted_price")) {
            shopProduct.setMinDiscountedPrice(jsonObject.getInt("min_discounted_price"));
        }
        if (jsonObject.has("min_price")) {
            shopProduct.setMinPrice(jsonObject.getInt("min_price"));
        }
        if (jsonObject.has("admin_id")) {
            shopProduct.setAdminId(jsonObject.getLong("admin_id"));
        }
        if (jsonObject.has("visit_count")) {
            shopProduct.setVisitCount(jsonObject.getLong("visit_count"));
        }
        if (jsonObject.has("admin_name")) {
            shopProduct.setAdminName(jsonObject.getString("admin_name"));
        }
        if (jsonObject.has("admin_logo_url")) {
            shopProduct.setAdminLogoUrl(jsonObject.getString("admin_logo_url"));
        }
        if (jsonObject.has("free_delivery_min_buy_price")) {
            shopProduct.setFreeDeliveryMinBuyPrice(jsonObject.getString("free_delivery_min_buy_price"));
        }
        return shopProduct;
    }

    /**
     * Turns an array of {id, name} objects into LabelledValue entries. A null array gives an empty
     * list, and an element that fails to parse is logged and skipped, so the result can be shorter
     * than the input.
     */
    private static ArrayList parseIdNameList(JSONArray items) {
        ArrayList values = new ArrayList();
        if (items == null) {
            return values;
        }
        for (int i = 0; i < items.length(); i++) {
            try {
                LabelledValue namedValue = new LabelledValue();
                namedValue.value = items.getJSONObject(i).getString("id");
                namedValue.name = items.getJSONObject(i).getString("name");
                values.add(namedValue);
            } catch (JSONException e) {
                PlayerApp.logInfo("READERAPP_SHOP_CONTENT", e.getMessage());
            }
        }
        return values;
    }

    /**
     * Merges the products array by id: a known id has its activation reparsed in place, while an
     * unknown id becomes a new ShopProduct2 with its activation parsed. The parent parses the
     * rating first.
     */
    public void updateFromJson(JSONObject jSONObject, boolean z) throws JSONException {
        super.parseRating(jSONObject);
        // products is required, read as text and then parsed as an array.
        JSONArray jSONArray = new JSONArray(jSONObject.getString("products"));
        List arrayList = new ArrayList();
        if (this.products == null) {
            this.products = new ArrayList();
        }
        // Each incoming entry scans the existing list from the start, so the merge takes up to
        // existing times incoming comparisons.
        for (int i = 0; i < jSONArray.length(); i++) {
            boolean z2 = false;
            // products starts as an empty list when setProducts has not run.
            Iterator it = this.products.iterator();
            while (it.hasNext()) {
                ShopProduct2 shopProduct2 = (ShopProduct2) it.next();
                if (shopProduct2.getId() == jSONArray.getJSONObject(i).getInt("id")) {
                    shopProduct2.parseActivation(jSONArray.getJSONObject(i));
                    z2 = true;
                    break;
                }
            }
            if (!z2) {
                ShopProduct2 fromJson = ShopProduct2.fromJson(jSONArray.getJSONObject(i));
                fromJson.parseActivation(jSONArray.getJSONObject(i));
                // New entries wait in a separate list and are added after the loop, so the list
                // being iterated is not changed during the scan; two incoming entries with the
                // same new id are both added.
                arrayList.add(fromJson);
            }
        }
        this.products.addAll(arrayList);
        // validated is false only when both flags are present and both false: email false with
        // mobile true gives true, and a missing email flag gives true.
        if (!jSONObject.has("mobile_validated") || !jSONObject.has("email_validated")) {
            this.validated = true;
        } else if (jSONObject.getBoolean("email_validated") || jSONObject.getBoolean("mobile_validated")) {
            this.validated = true;
        } else {
            this.validated = false;
        }
    }

    /**
     * Group fields and the demo URL start empty and validated starts true, so a product read
     * without those keys shows no group and counts as validated.
     */
    public ShopProduct() {
        this.groupName = "";
        this.groupId = "";
        this.demoUrl = "";
        this.validated = true;
    }

    public void setDiscountMaxPercent(int discountMaxPercent) {
        this.discountMaxPercent = discountMaxPercent;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setDemoUrl(String demoUrl) {
        this.demoUrl = demoUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public void setAdminLogoUrl(String adminLogoUrl) {
        this.adminLogoUrl = adminLogoUrl;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setVisitCount(long visitCount) {
        this.visitCount = visitCount;
    }

    public void setFreeDeliveryMinBuyPrice(String freeDeliveryMinBuyPrice) {
        this.freeDeliveryMinBuyPrice = freeDeliveryMinBuyPrice;
    }

    public String getFreeDeliveryMinBuyPrice() {
        return this.freeDeliveryMinBuyPrice;
    }

    public int getMinPrice() {
        return this.minPrice;
    }

    public int getFormatBinaryId() {
        return this.formatBinaryId;
    }

    public void setFormatBinaryId(int formatBinaryId) {
        this.formatBinaryId = formatBinaryId;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public void setMinDiscountedPrice(int minDiscountedPrice) {
        this.minDiscountedPrice = minDiscountedPrice;
    }

    public int getMinDiscountedPrice() {
        return this.minDiscountedPrice;
    }

    public void setRelatedUserName(String relatedUserName) {
        this.relatedUserName = relatedUserName;
    }

    public void setRelatedUserLogoUrl(String relatedUserLogoUrl) {
        this.relatedUserLogoUrl = relatedUserLogoUrl;
    }

    public void setRelatedUserId(long relatedUserId) {
        this.relatedUserId = relatedUserId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    /**
     * The kind reported for this product is its description text.
     */
    @Override
    public String getKind() {
        return this.description;
    }

    public void setDemoLink(String demoLink) {
        this.demoLink = demoLink;
    }

    public String getDemoLink() {
        return this.demoLink;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return this.price;
    }

    public void setProducts(String productsJson) throws JSONException {
        // Replaces the whole list, so products merged in earlier by updateFromJson are dropped.
        this.products = JsonParser.parseProducts(new JSONArray(productsJson));
    }

    public void setMoreLinks(String moreLinksJson) throws JSONException {
        this.moreLinks = new JSONArray(moreLinksJson);
    }

    /**
     * With webp true the link passes through toWebpPath; the no-argument forms pass true.
     */
    public String getCoverLink(boolean webp) {
        return webp ? AnalyticsHelper.toWebpPath(this.coverLink) : this.coverLink;
    }

    public String getCoverLink() {
        return getCoverLink(true);
    }

    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }

    public void setBackCoverLink(String backCoverLink) {
        this.backCoverLink = backCoverLink;
    }

    public void setLargeCoverLink(String largeCoverLink) {
        this.largeCoverLink = largeCoverLink;
    }

    public String getLargeCoverLink(boolean webp) {
        return webp ? AnalyticsHelper.toWebpPath(this.largeCoverLink) : this.largeCoverLink;
    }

    public String getLargeCoverLink() {
        return getLargeCoverLink(true);
    }

    public void setLargeBackCoverLink(String largeBackCoverLink) {
        this.largeBackCoverLink = largeBackCoverLink;
    }

    public String getLargeBackCoverLink(boolean webp) {
        return webp ? AnalyticsHelper.toWebpPath(this.largeBackCoverLink) : this.largeBackCoverLink;
    }

    public String getLargeBackCoverLink() {
        return getLargeBackCoverLink(true);
    }

    public void setXlargeCoverLink(String xlargeCoverLink) {
        this.xlargeCoverLink = xlargeCoverLink;
    }

    public String getXlargeCoverLink(boolean webp) {
        return webp ? AnalyticsHelper.toWebpPath(this.xlargeCoverLink) : this.xlargeCoverLink;
    }

    public void setXlargeBackCoverLink(String xlargeBackCoverLink) {
        this.xlargeBackCoverLink = xlargeBackCoverLink;
    }

    public String getXlargeBackCoverLink(boolean webp) {
        return webp ? AnalyticsHelper.toWebpPath(this.xlargeBackCoverLink) : this.xlargeBackCoverLink;
    }

    public ArrayList getProducts() {
        return this.products;
    }

    /**
     * Parsed on each call; a JSONException is logged and gives an empty list.
     */
    public ArrayList getMoreLinks() {
        try {
            return JsonParser.parseMoreLinks(this.moreLinks);
        } catch (JSONException e) {
            PlayerApp.logError("READERAPP_SHOP_CONTENT", e.getMessage(), e.fillInStackTrace());
            return new ArrayList();
        }
    }

    /**
     * Tests bit value 2: ids 2 and 3 give true, 1 and 4 give false.
     */
    public boolean hasBinaryFormat() {
        return (getFormatBinaryId() & 2) == 2;
    }

    public void setDemoImageLink(String demoImageLink) {
        this.demoImageLink = demoImageLink;
    }

    public String getDemoImageLink() {
        return this.demoImageLink;
    }

    public void setSubjects(String subjectsJson) throws JSONException {
        this.subjects = new JSONArray(subjectsJson);
    }

    /**
     * Gives one list per subject group, in array order; each element is JSON array text of {id,
     * name} objects. Labels with id 1 are left out, so a group [{1, All}, {4, History}] keeps only
     * History.
     */
    public ArrayList getSubjectGroups() {
        ArrayList groups = new ArrayList();
        // Without a subjects key the result is an empty list.
        if (this.subjects == null) {
            return groups;
        }
        ArrayList labels = null;
        for (int groupIndex = 0; groupIndex < this.subjects.length(); groupIndex++) {
            try {
                JSONArray groupJson = new JSONArray(this.subjects.getString(groupIndex));
                labels = new ArrayList();
                for (int i = 0; i < groupJson.length(); i++) {
                    Label label = new Label();
                    JSONObject labelJson = groupJson.getJSONObject(i);
                    label.id = labelJson.getInt("id");
                    label.label = labelJson.getString("name");
                    if (label.id != 1) {
                        labels.add(label);
                    }
                }
            } catch (JSONException e) {
                PlayerApp.logError("READERAPP_SHOP_CONTENT", e.getMessage(), e.fillInStackTrace());
            }
            // Added even when it holds no labels, so the result keeps one entry per group
            // position.
            groups.add(labels);
        }
        return groups;
    }

    /**
     * Unlike the other array setters, bad JSON is logged here and systemTags keeps its previous
     * value instead of throwing.
     */
    public void setSystemTags(String systemTagsJson) {
        try {
            this.systemTags = new JSONArray(systemTagsJson);
        } catch (JSONException e) {
            PlayerApp.logError("READERAPP_SHOP_CONTENT", e.getMessage(), e.fillInStackTrace());
        }
    }

    public ArrayList getSystemTagPairs() {
        ArrayList pairs = new ArrayList();
        try {
            if (false) {
                throw (JSONException) null;
            }
            // The order of tagList matters: a pair forms only when an entry is directly followed
            // by its child.
            ArrayList tagList = JsonParser.parseSystemTags(this.systemTags);
            int i = 0;
            // Example: A(id 5), B(parent 5), C(parent 9) gives one pair, A with value B; i moves
            // by one, so B is also tested against C.
            while (i < tagList.size()) {
                int next = i + 1;
                // a tag followed by its child forms one attribute/value pair
                if (next != tagList.size() && ((SystemTag) tagList.get(i)).id == ((SystemTag) tagList.get(next)).parentId) {
                    ProductAttribute productAttribute = new ProductAttribute();
                    productAttribute.id = ((SystemTag) tagList.get(i)).id;
                    productAttribute.label = ((SystemTag) tagList.get(i)).name;
                    productAttribute.value = ((SystemTag) tagList.get(next)).name;
                    pairs.add(productAttribute);
                }
                i = next;
            }
        } catch (JSONException e) {
            PlayerApp.logError("READERAPP_SHOP_CONTENT", e.getMessage(), e.fillInStackTrace());
        }
        return pairs;
    }

    public void setTags(String tagsJson) throws JSONException {
        this.tags = new JSONArray(tagsJson);
    }

    /**
     * Parsed on each call from the stored tags array.
     */
    public ArrayList getTags() {
        return parseIdNameList(this.tags);
    }

    public void setToc(String toc) {
        this.toc = toc;
    }

    /**
     * The id is the inherited image id that fromJson sets.
     */
    public int getId() {
        return getImageId();
    }

    public int getContentTypeIndex() {
        return getTypeId();
    }

    public String getFreeDeliveryMinPrice() {
        return getFreeDeliveryMinBuyPrice();
    }

    /**
     * The products on offer for this content, as ShopProduct2.
     */
    public ArrayList getOffers() {
        return getProducts();
    }

    /**
     * The people of the content, as Partner.
     */
    public ArrayList getPartners() {
        return getCategories();
    }

    public ArrayList getSubjects() {
        return getSubjectGroups();
    }

    /**
     * The attribute/value pairs from the system tags, as ProductAttribute.
     */
    public ArrayList getAttributes() {
        return getSystemTagPairs();
    }

    /**
     * The "attributes" of the content, as MetaEntry.
     */
    public ArrayList getMetaEntries() {
        return getPersons();
    }

    /**
     * The "more_links" of the content, as Screenshot.
     */
    public ArrayList getScreenshots() {
        return getMoreLinks();
    }

    /**
     * The raw cover link, without the webp conversion that getCoverLink applies.
     */
    public String getCoverImage() {
        return this.coverLink;
    }

    public String getCoverImageUrl(boolean webp) {
        return getCoverLink(webp);
    }

    /**
     * The poster is the back cover.
     */
    public String getPosterImage() {
        return this.backCoverLink;
    }

    public String getPosterImageUrl(boolean webp) {
        // Same webp handling as the cover getters, applied to the back cover.
        return webp ? AnalyticsHelper.toWebpPath(this.backCoverLink) : this.backCoverLink;
    }

    /**
     * The trailer is the content's demo: its image and its link.
     */
    public String getTrailerImage() {
        return this.demoImageLink;
    }

    public String getTrailerUrl() {
        return this.demoLink;
    }

    /**
     * The user's own rate from my_content, which updateFromJson stores as the rating.
     */
    public float getUserRating() {
        return getRating();
    }

    /**
     * Applies the user's data from my_content: rate, product activations and validation.
     */
    public void setMyContent(JSONObject jSONObject) throws JSONException {
        // Delegates with false as the second argument.
        updateFromJson(jSONObject, false);
    }

    /**
     * The rating count is kept in the inherited position and the average in the inherited price,
     * as the detail screen stores them.
     */
    public void setRatingCount(int count) {
        setPosition(count);
    }

    /**
     * A float cannot go to setPrice(int), so this call reaches an inherited overload and leaves
     * this class's int price field as it was.
     */
    public void setRatingAverage(float average) {
        setPrice(average);
    }

    public void setAverageRating(float average) {
        setRatingAverage(average);
    }
}
