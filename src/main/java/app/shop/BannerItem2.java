package app.shop;

import org.json.JSONObject;

/**
 * The "ads" band: a single banner image and the link it opens. Missing keys give empty strings.
 */
public class BannerItem2 extends BandItem {
    private String linkUrl;
    private String imageUrl;

    /**
     * Only the banner fields are read here, so the BandItem title and type stay null.
     */
    public BannerItem2(JSONObject json) {
        linkUrl = json.optString("link");
        imageUrl = json.optString("image_url");
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
