package app.book;

/**
 * A table of contents entry: its level (1 for a top heading), its 1-based page and its title.
 * Book files also store a type and a position in the page; headingNumber goes with the entry to
 * the reader.
 */
public class NamedEntry {

    public short type;
    /**
     * 1 is a top heading, and deeper levels are larger numbers.
     */
    public short level;
    /**
     * The page is 1-based, so the first page is 1.
     */
    public short page;
    public int position;
    public String title;
    public String headingNumber;
}
