package app.shop;

/**
 * One attribute row of a content; key is the attribute id (122 is the expiry date).
 */
public class MetaEntry {
    public int key;
    public String label;
    /**
     * The value is kept as text, and even the expiry date row is not parsed here.
     */
    public String value;
}
