package app.search;

/**
 * One match of a search in a book: the page, the item (sentence or line) on it, and where the
 * match starts in the item's text and how long it is.
 */
public class SearchHit {
    public int pageIndex;
    public int itemIndex;
    public String text;
    /**
     * This is an offset into the item's text, and the match ends at start plus length.
     */
    public int start;
    public int length;
}
