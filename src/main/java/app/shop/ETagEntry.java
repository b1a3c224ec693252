package app.shop;

/**
 * The ETag a server sent for a request URL. Both fields are set by the constructor.
 */
public class ETagEntry {
    /**
     * Both fields are final, so an entry never changes after it is made.
     */
    public final String etag;
    public final String url;

    public ETagEntry(String etag, String url) {
        this.etag = etag;
        this.url = url;
    }
}
