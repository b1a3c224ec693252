/*
 * Holds one stored item: its path, size and kind code.
 */
package app.shop;

public class StorageEntry {
    public String path;
    public long size;
    public int kind;
}
