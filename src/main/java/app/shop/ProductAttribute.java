package app.shop;

/**
 * An attribute of a product taken from its system tags: the tag's name as label and its child
 * tag's name as value.
 */
public class ProductAttribute {
    public int id;
    public String label;
    public String value;
}
