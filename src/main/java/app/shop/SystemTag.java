package app.shop;

/**
 * A system tag of a content; a tag whose parentId is another tag's id is that tag's value.
 */
public class SystemTag {
    public int id;
    public int parentId;
    public String name;
}
