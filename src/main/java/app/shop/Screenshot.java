package app.shop;

/**
 * A named link to a screenshot of a content.
 */
public class Screenshot {
    public String name;
    public String url;
}
