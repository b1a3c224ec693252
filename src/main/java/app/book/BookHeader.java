package app.book;

public class BookHeader {

    /**
     * The field order here does not match the read order: readHeader reads narrators before
     * translators.
     */
    public int version; // 4 bytes
    public BlockRef coverRef;  // 12 bytes
    public BlockRef thumbnailRef;  // 12 bytes
    public BlockRef metadataRef;  // 12 bytes
    public BlockRef stringsARef;  // 12 bytes
    public BlockRef stringsBRef;  // 12 bytes
    public BlockRef authorsRef;  // 12 bytes
    public BlockRef translatorsRef; // 12 bytes
    public BlockRef narratorsRef; // 12 bytes
    public BlockRef productionRef; // 12 bytes
    public BlockRef pageLabelsRef; // 12 bytes
    public byte[] key; // 16 bytes
}
