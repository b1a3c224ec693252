/*
 * Decoded UTF-16LE text together with the id and flags from its index entry.
 */
package app.book;

public class StringEntry {

    public String text;
    public short id;
    public short flags;

    StringEntry(String text, short id, short flags) {
        this.text = text;
        this.id = id;
        this.flags = flags;
    }
}
