/*
 * Offset and byte length that locate one block in a book file.
 */
package app.book;

class BlockRef {

    public long offset; // 8 bytes
    public int size; // 4 bytes

    BlockRef(long offset, int size) {
        this.offset = offset;
        this.size = size;
    }
}
