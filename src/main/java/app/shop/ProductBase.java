package app.shop;

/**
 * Fields shared by a product kept in the library (BookProduct) and a product offered by the shop
 * (ShopProduct2). The id is the product's own id; getProductId is the same value as an int.
 */
public abstract class ProductBase {
    private long id;
    // Name and title are one value: the database and the shop set it as the name, screens read it
    // as the title.
    protected String title;
    private int formatId;
    /**
     * Starts empty rather than null, so getAttributes is non-null until something sets null.
     */
    private String attributes = "";
    // Book, as the content_type column defaults to it.
    private ContentType contentKind = ContentType.Book;
    private String people;
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Narrows the long id, so ids above Integer.MAX_VALUE wrap: 2147483648 gives -2147483648.
     */
    public int getProductId() {
        return (int) id;
    }

    public void setProductId(int productId) {
        // Widens the int, so a negative productId stays negative in the long id.
        this.id = productId;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The file format id, as in the FileType codes.
     */
    public int getFormatId() {
        return formatId;
    }

    public void setFormatId(int formatId) {
        this.formatId = formatId;
    }

    /**
     * Writes the same field as setFormatId.
     */
    public void setFormat(int format) {
        this.formatId = format;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public ContentType getContentKind() {
        return contentKind;
    }

    public void setContentKind(ContentType contentKind) {
        this.contentKind = contentKind;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    /**
     * The product state code, read as a ContentStatus.
     */
    public int getStatus() {
        // Returns the value stored by setState.
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
