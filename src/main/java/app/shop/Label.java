/*
 * Holds a numeric id paired with the text of a label.
 */
package app.shop;

public class Label {
    public int id;
    public String label;
}
