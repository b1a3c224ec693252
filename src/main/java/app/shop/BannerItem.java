package app.shop;

import org.json.JSONObject;

/**
 * One banner of a banner_list band: an image and the link it opens. Missing keys give empty
 * strings.
 */
public class BannerItem {
    private String link;
    private String imageUrl;

    /**
     * This is not a band itself but one entry inside a banner_list band.
     */
    public BannerItem(JSONObject json) {
        link = json.optString("link");
        imageUrl = json.optString("image_url");
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
