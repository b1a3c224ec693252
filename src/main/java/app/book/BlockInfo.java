package app.book;

/**
 * Entry of a page's item table: an 8-byte offset, a 4-byte size and a 1-byte item type (0 text,
 * 1 container, 2 image), 13 bytes in all.
 */
class BlockInfo {

    public long offset;
    public int size;
    public int type;

    /**
     * The type byte is widened to int with its sign, so a byte above 127 turns negative.
     */
    BlockInfo(long offset, int size, byte type) {
        this.offset = offset;
        this.size = size;
        this.type = type;
    }
}
