/*
 * Holds one named media URL and the role it plays.
 */
package app.shop;

public class MediaLink {
    public String name;
    public String url;
    public MediaRole role;
}
