package app.shop;

/**
 * A person of a person band, with the link of their picture.
 */
public class PersonItem {
    private int id;
    private String name;
    private String imageUrl;

    /**
     * This is the only place the fields are set, since there are no setters.
     */
    public static PersonItem create(int id, String name, String imageUrl) {
        PersonItem item = new PersonItem();
        item.id = id;
        item.name = name;
        item.imageUrl = imageUrl;
        return item;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
