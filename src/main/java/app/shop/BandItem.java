package app.shop;

/**
 * One band of the shop layout; the type is the band's key from the server ("list", "ads", ...).
 */
public abstract class BandItem {
    /**
     * Both fields stay null until their setters are called.
     */
    private String title;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
