/*
 * Reads a RandomAccessFile through the DataInput interface in pages of 51216 bytes, keeping up to
 * ten recently used pages in an LruCache keyed by page number. Each byte read goes through
 * readByte, which maps the shared position to a page and an offset in it, loading and caching the
 * page on a miss. Multi-byte values are gathered byte by byte into scratch in the chosen order and
 * then decoded by a DataInputStream over that array.
 */
package app.pagereader;

import androidx.collection.LruCache;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;

public class LocalPageReader implements DataInput {

    private RandomAccessFile file;
    private LruCache cache;
    long pageIndex;
    long length;
    long position;
    //for (un)marshalling fixed width types
    byte[] scratch;
    //for buffered (un)marshalling
    DataInputStream scratchStream;
    ByteOrder order;
    /**
     * Page currently named by pageIndex; it is the same array as the cache entry once a fetch
     * succeeds.
     */
    byte[] buffer;

    public LocalPageReader(RandomAccessFile file) {
        pageIndex = -1;
        length = -1;
        order = ByteOrder.LITTLE_ENDIAN;
        this.file = file;
        // Holds at most ten pages, since LruCache counts each entry as size one by default.
        cache = new LruCache(10);
        position = 0;
        scratch = new byte[16];
        scratchStream = new DataInputStream(new ByteArrayInputStream(scratch));
        // Marks offset 0 so that each fillScratch can rewind the decoder to the start of scratch;
        // the limit of 16 covers the widest 8-byte value.
        scratchStream.mark(16);
    }

    /**
     * One sign test on offset | length catches either value being negative, and comparing
     * arrayLength - offset avoids overflow in offset + length; e.g. arrayLength 6, offset 2,
     * length 5 gives 4 < 5 and throws.
     */
    public static void checkBounds(int arrayLength, int offset, int length) {
        if ((offset | length) < 0 || offset > arrayLength || arrayLength - offset < length) {
            throw new ArrayIndexOutOfBoundsException(arrayLength);
        }
    }

    private boolean fetchPage(long pageNo, byte[] data) {
        return readPageBytes(pageNo, data);
    }

    /**
     * Bytes are stored reversed unless the order is big-endian, because DataInputStream always
     * decodes big-endian: little-endian bytes 01 02 become scratch {02, 01}, read as 0x0201.
     */
    private void fillScratch(int amount) throws IOException {
        if (order == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < amount; i++) {
                scratch[i] = readByte();
            }
        } else {
            for (int i = amount - 1; i >= 0; i--) {
                scratch[i] = readByte();
            }
        }
        try {
            scratchStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads until the file ends or the array is full; once l equals data.length the zero-length
     * read returns 0 and ends the loop. An IOException is printed and reported as false.
     */
    private boolean readPageBytes(long pageNo, byte[] data) {
        // pages are 51216 bytes long
        long offset = pageNo * 51216L;

        try {
            file.seek(offset);

            int c, l = 0;
            while ((c = file.read(data, l, data.length - l)) > 0) {
                l += c;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public long getLength() throws IOException {
        if (length == -1) {
            if (file != null) {
                length = file.length();
            }
        }
        return length;
    }

    public void setByteOrder(ByteOrder byteOrder) {
        order = byteOrder;
    }

    /**
     * Throws before reading anything when fewer than buffer.length bytes remain; page crossings
     * are handled by readByte.
     */
    public void readBytes(byte[] buffer) throws IOException {
        checkBounds(buffer.length, 0, buffer.length);
        if (buffer.length > (getLength() - position)) {
            throw new BufferUnderflowException();
        }
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = readByte();
        }

    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public boolean readBoolean() throws IOException {
        // One byte is consumed from the file and decoded from the first scratch byte.
        fillScratch(1);
        return scratchStream.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        if (position >= getLength()) {
            throw new BufferUnderflowException();
        }

        // Example: position 51220 gives page 1 and returns buffer[4].
        long pageNo = position / 51216L;
        if (pageIndex != pageNo) {
            buffer = (byte[]) cache.get(pageNo);
            if (buffer == null) {
                // The last page holds only the bytes left: with a length of 60000, page 1 gets an
                // 8784-byte array.
                buffer = new byte[(int) Math.min(getLength() - pageNo * 51216L, 51216L)];
                // fetch new page
                if (fetchPage(pageNo, buffer)) {
                    cache.put(pageNo, buffer);
                } else {
                    //failed to fetch page
                    position += 1;
                    return 0;
                }
            }
            pageIndex = pageNo;
        }

        position += 1;
        return buffer[(int) ((position - 1) % 51216L)];
    }

    @Override
    public char readChar() throws IOException {
        fillScratch(2);
        return scratchStream.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        fillScratch(8);
        return scratchStream.readDouble();
    }

    @Override
    public float readFloat() throws IOException {
        fillScratch(4);
        return scratchStream.readFloat();
    }

    @Override
    public void readFully(byte[] buffer) throws IOException {
        readBytes(buffer);
    }

    @Override
    public int readInt() throws IOException {
        fillScratch(4);
        return scratchStream.readInt();
    }

    @Override
    public String readLine() {
        return null;
    }

    @Override
    public long readLong() throws IOException {
        fillScratch(8);
        return scratchStream.readLong();
    }

    @Override
    public short readShort() throws IOException {
        fillScratch(2);
        return scratchStream.readShort();
    }

    @Override
    public String readUTF() {
        return null;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        fillScratch(1);
        return scratchStream.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        fillScratch(2);
        return scratchStream.readUnsignedShort();
    }

    @Override
    public int skipBytes(int count) {
        // Moves the cursor without any bounds check; readByte throws later if it lands at or past
        // the end.
        position += count;
        return 0;
    }

    @Override
    public void readFully(byte[] buffer, int offset, int length) throws IOException {
        checkBounds(buffer.length, offset, length);
        if (length > (getLength() - position)) {
            throw new BufferUnderflowException();
        }
        for (int i = 0; i < length; i++) {
            buffer[offset + i] = readByte();
        }
    }
}
