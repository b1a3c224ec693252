package app.shop;

/**
 * One change of a product's cloud data: type is ANNOTATION, BOOKMARK or LAST_READ_PAGE, action is
 * ADD or DELETE, hash is the item's md5 and data its content as JSON text.
 */
public class SyncChange {
    private final String type;
    private final String action;
    private final String hash;
    private final String data;

    /**
     * All four fields are final and set only here, so a change is never altered.
     */
    public SyncChange(String type, String action, String hash, String data) {
        this.type = type;
        this.action = action;
        this.hash = hash;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getHash() {
        return hash;
    }

    public String getData() {
        return data;
    }
}
