package app.book;

/**
 * Entry of the string index: a 2-byte id, an 8-byte offset, a 4-byte size in bytes and 2 bytes of
 * flags, 16 bytes in all.
 */
class IndexEntry {

    /**
     * This id is the one PageSegment lists in its stringIds to name the string.
     */
    public short id;
    public long offset;
    public int size;
    public short flags;

    IndexEntry(short id, long offset, int size, short flags) {
        this.id = id;
        this.offset = offset;
        this.size = size;
        this.flags = flags;
    }
}
