/*
 * Static routines that decode the book format. Every integer is little-endian: its bytes are
 * reversed, then read by a big-endian DataInputStream. Tables start with a 4-byte byte length, and
 * each table's entry count is that length divided by the entry size. Encrypted data is decrypted
 * byte by byte with a stream cipher chosen from the book's 9-byte tag and keyed with the book key
 * and a 16-byte IV taken from the file. readBytes and readBlock check each length against the
 * bytes left, so a corrupt size throws instead of allocating a huge array.
 */
package app.book;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.Engines.HC129Engine;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

abstract class BookFileReader {

    /**
     * Picks HC129Engine for tags matched by isAva4Header or isNewerFormat and HC128Engine
     * otherwise, then initializes it for decryption with the key and IV; BookFile passes its
     * 9-byte name tag as format.
     */
    public static StreamCipher createCipher(byte[] key, byte[] iv, String format) {
        StreamCipher cipher;
        if (BaseBook.isAva4Header(format) || BaseBook.isNewerFormat(format))
            cipher = new HC129Engine();
        else
            cipher = new HC128Engine();

        KeyParameter keyParameter = new KeyParameter(key);
        cipher.init(false, new ParametersWithIV(keyParameter, iv));
        return cipher;
    }

    /**
     * Each string gets a fresh cipher with the same IV, so strings decrypt independently of one
     * another and of read order; the entry size is a byte count, twice the number of UTF-16 chars.
     */
    private static StringEntry readStringEntry(RandomAccessFile file, IndexEntry indexEntry, byte[] key, byte[] iv, String format) throws IOException {
        seekTo(file, indexEntry.offset);
        byte[] buffer = readBytes(file, indexEntry.size);
        StreamCipher cipher = createCipher(key, iv, format);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = cipher.returnByte(buffer[i]);
        }
        return new StringEntry(new String(buffer, "UTF-16LE"), indexEntry.id, indexEntry.flags);
    }

    /**
     * Sections are read back to back from the current pointer, just after the header, in the
     * header's field order. Ref offsets are only tested for nonzero and only sizes drive the
     * reads, so a present section with a wrong size shifts every section after it.
     */
    protected static BookMetadata readMetadata(RandomAccessFile raf, BookHeader header, BlockRef ref, byte[] key) throws IOException {
        BookMetadata metadata = new BookMetadata();
        if (isPresent(header.coverRef))
            metadata.coverImage = readBytes(raf, header.coverRef.size);

        if (isPresent(header.thumbnailRef))
            metadata.thumbnail = readBytes(raf, header.thumbnailRef.size);

        // Each list section holds an ignored 4-byte value, a 4-byte table length, 12-byte refs (a
        // table length of 36 gives 3), and then the strings back to back; only each ref's size is
        // used.
        if (isPresent(header.metadataRef)) {
            byte[] bytes = readBytes(raf, header.metadataRef.size);

            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            readInt2(dataInputStream); // leading value is not used
            int entryCount = readInt2(dataInputStream) / 12;
            List<BlockRef> list = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                list.add(readBlockRef(dataInputStream));
            }

            String[] keyValuePairs;
            for (BlockRef blockRef : list) {
                // Each entry is split at its first bar into key and value; a later duplicate key
                // replaces the earlier one in the map.
                keyValuePairs = splitOnBar(new String(readBytes(dataInputStream, blockRef.size), "UTF-16LE"));
                String entryKey = "";
                String entryValue = "";

                if (keyValuePairs.length > 0) {
                    entryKey = keyValuePairs[0];
                }

                if (keyValuePairs.length > 1) {
                    entryValue = keyValuePairs[1];
                }

                metadata.metadataMap.put(entryKey, entryValue);
            }
        }

        if (isPresent(header.stringsARef)) {
            byte[] bytes = readBytes(raf, header.stringsARef.size);

            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            readInt2(dataInputStream);
            int entryCount = readInt2(dataInputStream) / 12;
            List<BlockRef> list = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                list.add(readBlockRef(dataInputStream));
            }

            for (BlockRef blockRef : list) {
                String entry = new String(readBytes(dataInputStream, blockRef.size), "UTF-16LE");
                metadata.studios.add(entry);
            }
        }

        if (isPresent(header.stringsBRef)) {
            byte[] bytes = readBytes(raf, header.stringsBRef.size);

            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            readInt2(dataInputStream);
            int entryCount = readInt2(dataInputStream) / 12;
            List<BlockRef> list = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                list.add(readBlockRef(dataInputStream));
            }

            for (BlockRef blockRef : list) {
                String entry = new String(readBytes(dataInputStream, blockRef.size), "UTF-16LE");
                metadata.publishers.add(entry);
            }
        }

        String[] keyValuePairs;
        if (isPresent(header.authorsRef)) {
            byte[] bytes = readBytes(raf, header.authorsRef.size);

            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            readInt2(dataInputStream);
            int entryCount = readInt2(dataInputStream) / 12;
            List<BlockRef> list = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                list.add(readBlockRef(dataInputStream));
            }

            // Author entries keep both halves of the bar split, with an empty string for a missing
            // half.
            for (BlockRef blockRef : list) {
                String entry = new String(readBytes(dataInputStream, blockRef.size), "UTF-16LE");
                keyValuePairs = splitOnBar(entry);
                KeyValuePair keyValuePair = new KeyValuePair();

                if (keyValuePairs.length > 0) {
                    keyValuePair.key = keyValuePairs[0];
                }

                if (keyValuePairs.length > 1) {
                    keyValuePair.value = keyValuePairs[1];
                }

                metadata.authors.add(keyValuePair);
            }
        }

        if (isPresent(header.narratorsRef)) {
            byte[] bytes = readBytes(raf, header.narratorsRef.size);

            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            readInt2(dataInputStream);
            int entryCount = readInt2(dataInputStream) / 12;
            List<BlockRef> list = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                list.add(readBlockRef(dataInputStream));
            }

            for (BlockRef blockRef : list) {
                String entry = new String(readBytes(dataInputStream, blockRef.size), "UTF-16LE");
                keyValuePairs = splitOnBar(entry);
                KeyValuePair keyValuePair = new KeyValuePair();

                if (keyValuePairs.length > 0) {
                    keyValuePair.key = keyValuePairs[0];
                }

                if (keyValuePairs.length > 1) {
                    keyValuePair.value = keyValuePairs[1];
                }

                metadata.narrators.add(keyValuePair);
            }
        }

        if (isPresent(header.translatorsRef)) {
            byte[] bytes = readBytes(raf, header.translatorsRef.size);

            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            readInt2(dataInputStream);
            int entryCount = readInt2(dataInputStream) / 12;
            List<BlockRef> list = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                list.add(readBlockRef(dataInputStream));
            }

            for (BlockRef blockRef : list) {
                String entry = new String(readBytes(dataInputStream, blockRef.size), "UTF-16LE");
                keyValuePairs = splitOnBar(entry);
                KeyValuePair keyValuePair = new KeyValuePair();

                if (keyValuePairs.length > 0) {
                    keyValuePair.key = keyValuePairs[0];
                }

                if (keyValuePairs.length > 1) {
                    keyValuePair.value = keyValuePairs[1];
                }

                metadata.translators.add(keyValuePair);
            }
        }

        if (isPresent(header.productionRef)) {
            byte[] bytes = readBytes(raf, header.productionRef.size);

            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            readInt2(dataInputStream);
            int entryCount = readInt2(dataInputStream) / 12;
            List<BlockRef> list = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                list.add(readBlockRef(dataInputStream));
            }

            for (BlockRef blockRef : list) {
                String entry = new String(readBytes(dataInputStream, blockRef.size), "UTF-16LE");
                keyValuePairs = splitOnBar(entry);
                KeyValuePair keyValuePair = new KeyValuePair();

                if (keyValuePairs.length > 0) {
                    keyValuePair.key = keyValuePairs[0];
                }

                if (keyValuePairs.length > 1) {
                    keyValuePair.value = keyValuePairs[1];
                }

                // Each entry overwrites the single production manager, so with several entries the
                // last one wins.
                metadata.productionManager.key = keyValuePair.key;
                metadata.productionManager.value = keyValuePair.value;
            }
        }

        // Page labels are read straight from the file rather than from a buffered copy of the
        // section; the entry table alone decides how many bytes are read.
        if (isPresent(header.pageLabelsRef)) {
            readInt2(raf);
            int entryCount = readInt2(raf) / 12;
            List<BlockRef> list = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                list.add(readBlockRef(raf));
            }

            for (BlockRef blockRef : list) {
                NamedEntry namedEntry = new NamedEntry();
                namedEntry.type = readShort2(raf);
                namedEntry.level = readShort2(raf);
                namedEntry.page = readShort2(raf);
                namedEntry.position = readInt2(raf);

                // the entry size includes the 10 bytes read above
                byte[] title = readBytes(raf, blockRef.size - 10);
                namedEntry.title = new String(title, "UTF-16LE");

                metadata.pageLabels.add(namedEntry);
            }
        }

        return metadata;
    }

    /**
     * descriptor.size counts the 16-byte IV that precedes the data; e.g. size 1040 yields a
     * 1024-byte block decrypted with a cipher keyed by that IV.
     */
    private static DecodedBlock readBlock(RandomAccessFile raf, BlockDescriptor descriptor, byte[] key, String format) throws IOException {
        seekTo(raf, descriptor.offset);

        byte[] iv = readBytes(raf, 16);
        StreamCipher cipher = createCipher(key, iv, format);

        int encryptedBlockSize = descriptor.size - 16;
        checkLength(raf, encryptedBlockSize);
        byte[] encryptedBlock = new byte[encryptedBlockSize];
        raf.read(encryptedBlock);

        for (int i = 0; i < encryptedBlockSize; i++) {
            encryptedBlock[i] = cipher.returnByte(encryptedBlock[i]);
        }

        return new DecodedBlock(descriptor.id, encryptedBlock, descriptor.type);
    }

    /**
     * Linear search that returns the first entry with the id, or null when none matches.
     */
    private static IndexEntry findIndexEntry(List list, int id) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            IndexEntry entry = (IndexEntry) it.next();
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    private static BlockDescriptor findBlockDescriptor(List list, int id) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            BlockDescriptor blockDescriptor = (BlockDescriptor) it.next();
            if (blockDescriptor.id == id) {
                return blockDescriptor;
            }
        }
        return null;
    }

    /**
     * A ref counts as present only when both its size and its offset are nonzero.
     */
    static boolean isPresent(BlockRef blockRef) {
        return blockRef.size != 0 && blockRef.offset != 0;
    }

    static byte[] readBytes(DataInput dataInput, int length) throws IOException {
        checkLength(dataInput, length);
        byte[] buffer = new byte[length];
        dataInput.readFully(buffer);
        return buffer;
    }

    /**
     * A negative length always fails. For a RandomAccessFile the bound is the file length minus
     * the pointer; for a stream, such as the DataInputStream over a byte array used for sections,
     * it is available(). Any other DataInput is not checked.
     */
    private static void checkLength(DataInput dataInput, long length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        long remaining;
        if (dataInput instanceof RandomAccessFile) {
            RandomAccessFile raf = (RandomAccessFile) dataInput;
            remaining = raf.length() - raf.getFilePointer();
        } else if (dataInput instanceof InputStream) {
            remaining = ((InputStream) dataInput).available();
        } else {
            return;
        }
        if (length > remaining) {
            throw new EOFException("Length " + length + " exceeds remaining " + remaining);
        }
    }

    /**
     * Each index entry is 16 bytes (2 id, 8 offset, 4 size, 2 flags); a table length of 48 gives 3
     * entries, and leftover bytes below 16 are not consumed.
     */
    static List readIndexEntries(DataInput dataInput) throws IOException {
        List<IndexEntry> list = new ArrayList<IndexEntry>();

        int tableLength = readInt2(dataInput);
        for (int i = 0; i < tableLength / 16; i++) {
            short id = readShort2(dataInput);
            long offset = readLong2(dataInput);
            int size = readInt2(dataInput);
            short flags = readShort2(dataInput);
            list.add(new IndexEntry(id, offset, size, flags));
        }

        return list;
    }

    /**
     * The header is 140 bytes: a 4-byte version, ten 12-byte refs in this fixed order, and a
     * 16-byte key. An I/O error prints the trace and yields null.
     */
    static BookHeader readHeader(RandomAccessFile raf) {
        BookHeader header;

        try {
            header = new BookHeader();
            header.version = readInt2(raf);
            header.coverRef = readBlockRef(raf);
            header.thumbnailRef = readBlockRef(raf);
            header.metadataRef = readBlockRef(raf);
            header.stringsARef = readBlockRef(raf);
            header.stringsBRef = readBlockRef(raf);
            header.authorsRef = readBlockRef(raf);
            header.narratorsRef = readBlockRef(raf);
            header.translatorsRef = readBlockRef(raf);
            header.productionRef = readBlockRef(raf);
            header.pageLabelsRef = readBlockRef(raf);
            header.key = readBytes(raf, 16);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return header;
    }

    /**
     * Bytes are stored reversed, so the big-endian readInt yields the little-endian value; e.g. 01
     * 00 00 00 reads as 1.
     */
    static int readInt2(DataInput dataInput) throws IOException {
        byte[] buffer = new byte[4];
        buffer[3] = dataInput.readByte();
        buffer[2] = dataInput.readByte();
        buffer[1] = dataInput.readByte();
        buffer[0] = dataInput.readByte();

        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));

        return dataInputStream.readInt();
    }

    /**
     * Same reversal over eight bytes for a little-endian long.
     */
    static long readLong2(DataInput dataInput) throws IOException {
        byte[] buffer = new byte[8];
        buffer[7] = dataInput.readByte();
        buffer[6] = dataInput.readByte();
        buffer[5] = dataInput.readByte();
        buffer[4] = dataInput.readByte();
        buffer[3] = dataInput.readByte();
        buffer[2] = dataInput.readByte();
        buffer[1] = dataInput.readByte();
        buffer[0] = dataInput.readByte();

        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));

        return dataInputStream.readLong();
    }

    /**
     * A page set starts with a 4-byte table length, a 16-byte IV and 13-byte entries (8 offset, 4
     * size, 1 type), so a length of 39 gives 3 items; the item data follows the table in table
     * order.
     */
    static PageContent readPageSet(RandomAccessFile raf, byte[] key, List toc, byte[] coverBytes, List indexEntries, byte[] stringIv, List blockDescriptors, String format) throws IOException {
        PageContent pageSet = new PageContent();
        int tableLength = readInt2(raf);
        byte[] iv = readBytes(raf, 16);
        List<BlockInfo> blockInfos = new ArrayList<>();
        for (int i = 0; i < tableLength / 13; i++) {
            blockInfos.add(new BlockInfo(readLong2(raf), readInt2(raf), raf.readByte()));
        }

        // One cipher spans all items, so its keystream carries on from item to item and items must
        // be decrypted in table order; type 0 becomes text, 1 a container and 2 an image, and
        // items of any other type are dropped.
        StreamCipher cipher = createCipher(key, iv, format);
        for (BlockInfo blockInfo : blockInfos) {
            byte[] itemData = readBytes(raf, blockInfo.size);
            for (int i = 0; i < itemData.length; i++) {
                itemData[i] = cipher.returnByte(itemData[i]);
            }
            if (blockInfo.type == 0) {
                pageSet.addItem(new TextItem(itemData));
            }

            if (blockInfo.type == 1) {
                pageSet.addItem(new ContainerPage(itemData));
            }

            if (blockInfo.type == 2) {
                pageSet.addItem(new ImageItem(itemData));
            }
        }

        // String and image lookups seek elsewhere in the file, so they run only after every item
        // has been read in sequence.
        for (PageItem pageSection : pageSet.getItems()) {
            if (pageSection instanceof ContainerPage) {
                for (PageSegment pageSegment : ((ContainerPage) pageSection).getSegments()) {
                    for (Short stringId : pageSegment.getStringIds()) {
                        // Each string id resolves through the index entries and is decrypted with
                        // the string IV, using a fresh cipher per string.
                        pageSegment.addString(readStringEntry(raf, findIndexEntry(indexEntries, stringId), key, stringIv, format));
                    }
                }
            }

            if (pageSection instanceof TextItem) {
                TextItem textItem = (TextItem) pageSection;
                for (Short stringId : textItem.text.getStringIds()) {
                    IndexEntry indexEntry = findIndexEntry(indexEntries, stringId);
                    StringEntry stringEntry = readStringEntry(raf, indexEntry, key, stringIv, format);
                    textItem.text.addString(stringEntry);
                }
            }

            if (pageSection instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) pageSection;
                for (Short stringId : imageItem.text.getStringIds()) {
                    IndexEntry indexEntry = findIndexEntry(indexEntries, stringId);
                    StringEntry stringEntry = readStringEntry(raf, indexEntry, key, stringIv, format);
                    imageItem.text.addString(stringEntry);
                }
            }
        }

        for (PageItem pageSection : pageSet.getItems()) {
            if (pageSection instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) pageSection;
                // Image bytes come from the block descriptor whose id matches the item id, and
                // each is decrypted with its own IV.
                imageItem.image = readBlock(raf, findBlockDescriptor(blockDescriptors, imageItem.id), key, format);
            }
        }

        return pageSet;
    }

    /**
     * 8-byte little-endian values after the 4-byte length prefix; a length of 24 gives 3 values.
     */
    static List readLongList(DataInput dataInput) throws IOException {
        List<Long> list = new ArrayList<Long>();

        int tableLength = readInt2(dataInput);
        for (int i = 0; i < tableLength / 8; i++) {
            list.add(Long.valueOf(readLong2(dataInput)));
        }

        return list;
    }

    static BlockRef readBlockRef(DataInput dataInput) throws IOException {
        long offset = readLong2(dataInput);
        int size = readInt2(dataInput);
        return new BlockRef(offset, size);
    }

    static List readBlockDescriptors(DataInput dataInput) throws IOException {
        List<BlockDescriptor> list = new ArrayList<>();

        int tableLength = readInt2(dataInput);
        // Descriptors are 15 bytes (2 id, 8 offset, 4 size, 1 type), so a length of 45 gives 3.
        for (int i = 0; i < tableLength / 15; i++) {
            short id = readShort2(dataInput);
            long offset = readLong2(dataInput);
            int size = readInt2(dataInput);
            byte type = dataInput.readByte();
            list.add(new BlockDescriptor(id, offset, size, type));
        }

        return list;
    }

    /**
     * Two bytes reversed for a little-endian short.
     */
    static short readShort2(DataInput dataInput) throws IOException {
        byte[] buffer = new byte[2];
        buffer[1] = dataInput.readByte();
        buffer[0] = dataInput.readByte();

        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));

        return dataInputStream.readShort();
    }

    static void seekTo(RandomAccessFile randomAccessFile, long offset) throws IOException {
        randomAccessFile.seek(offset);
    }

    /**
     * Splits at the first bar only: "a|b|c" gives "a" and "b|c", "a|" gives "a" and an empty
     * string, and text without a bar comes back as one element.
     */
    private static String[] splitOnBar(String key) {
        int index = key.indexOf("|");
        if (index == -1) {
            return new String[]{key};
        }

        return new String[]{key.substring(0, index), key.substring(index + 1)};
    }
}
