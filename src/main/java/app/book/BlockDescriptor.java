package app.book;

/**
 * On-disk descriptor of a data block: a 2-byte id, an 8-byte offset, a 4-byte size (including the
 * block's 16-byte IV) and a 1-byte type, 15 bytes in all.
 */
class BlockDescriptor {

    public short id;
    public long offset;
    /**
     * The size counts the 16-byte IV, so a size of 1040 leaves 1024 bytes after it.
     */
    public int size;
    public byte type;

    BlockDescriptor(short id, long offset, int size, byte type) {
        this.id = id;
        this.offset = offset;
        this.size = size;
        this.type = type;
    }
}
