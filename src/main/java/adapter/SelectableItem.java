/*
 * Holds one browser entry's file type, title, subtitle and selection flag, which toggleSelected
 * flips.
 */
package adapter;

import app.shop.FileType;

public class SelectableItem {
    public FileType type;
    public String title;
    public String subtitle;
    public boolean selected;

    public void toggleSelected() {
        selected = !selected;
    }
}
