/*
 * Holds an empty section typed UNKNOWN ("none") that records only its index.
 */
package app.shop;

public class PlaceholderSection extends BandItem {
    private int index;
    public PlaceholderSection(int number) {
        setType(SectionFactory.SectionType.UNKNOWN.getKey());
        index = number;
    }
    public int getIndex() { return index; }
}
