package app.shop;

/**
 * Sale state of a product by its state code. Only COMING_SOON, STOP_PRODUCTION and UNAVAILABLE
 * stop a purchase; an unknown code counts as AVAILABLE.
 */
public enum ContentStatus {
    AVAILABLE(1, "موجود", 0xFF008000),
    COMING_SOON(2, "به زودی", 0xFFFF8C00),
    STOP_PRODUCTION(3, "توقف تولید", 0xFF808080),
    UNAVAILABLE(4, "ناموجود", 0xFFFF0000);

    private final int code;
    private final String label;
    private final int color;

    ContentStatus(int code, String label, int color) {
        this.code = code;
        this.label = label;
        this.color = color;
    }

    /**
     * An unknown code such as 0 gives AVAILABLE rather than null, so callers need no null check.
     */
    public static ContentStatus fromCode(int code) {
        for (ContentStatus status : values()) {
            if (status.code == code)
                return status;
        }
        return AVAILABLE;
    }

    public static ContentStatus fromValue(int value) {
        return fromCode(value);
    }

    public CharSequence getLabel() {
        return label;
    }

    public String getText() {
        return label;
    }

    /**
     * The text color of the label, as an ARGB value.
     */
    public int getColor() {
        return color;
    }
}
