package app.book;

/**
 * A decrypted data block of a book, such as an image, with the id and type byte of its
 * descriptor.
 */
public class DecodedBlock {

    public short id;
    public byte[] data;
    public byte type;

    /**
     * The array is kept as given and is not copied.
     */
    DecodedBlock(short id, byte[] data, byte type) {
        this.id = id;
        this.data = data;
        this.type = type;
    }
}
