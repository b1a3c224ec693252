/*
 * Presents a range of a page reader as a read-only buffer with its own position, limit, mark and
 * capacity. In plain mode every read goes straight to the reader, and the virtual (plaintext)
 * position and the real (stream) position stay equal. In encrypted mode the range is cut into
 * 51216-byte blocks, each a 16-byte initial vector followed by ciphertext. Here position() maps
 * virtual offsets to real ones, get() decrypts a whole block with the stream cipher, keeps up to
 * 10 decrypted blocks in an LRU cache, and serves bytes from it. Multi-byte getters in encrypted
 * mode gather bytes through get() into a 16-byte scratch array read by a DataInputStream, and
 * init() must supply the cipher, key and cache before the first encrypted read.
 */
package net.sf.telneren.nio;

import androidx.collection.LruCache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import app.pagereader.UriPageReader;

/**
 * Read-only byte buffer which reads from a page reader. If the content is
 * encrypted, it is decrypted block by block and the decrypted blocks are
 * cached.
 */
public final class OnlineByteBuffer extends ByteBuffer {
    /**
     * Index of the block whose plaintext is in currentBuffer. The value -1 means none is loaded,
     * so the first encrypted get() always looks one up.
     */
    long currentBlockIndex = -1;
    byte[] currentBuffer;
    /**
     * Offset into the reader range, counted from remoteStreamStartPostion. In encrypted mode it
     * includes the initial vector bytes.
     */
    long currentRealPosition;
    /**
     * Plaintext offset. In plain mode it equals currentRealPosition.
     */
    long currentVirtualPosition;
    private StreamCipher engine;
    /**
     * Decrypted blocks keyed by block index, created by init() with room for 10 entries.
     */
    private LruCache chunks;
    /**
     * Length of one stored block, initial vector included, so a full block holds 51216 - 16 =
     * 51200 plaintext bytes.
     */
    private final int chunkSize = 51216;
    ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    boolean isEncrypted;
    private byte[] key;
    byte[] initialVector;
    /**
     * Scratch bytes for multi-byte getters in encrypted mode, read back through dis.
     */
    byte[] dataBuffer;
    DataInputStream dis;

    private UriPageReader remoteStream;

    long remoteStreamStartPostion;

    /**
     * Byte length of the range in the reader, initial vectors included.
     */
    long remoteStreamSize;

    long virtualStartPostion;

    /**
     * Plaintext length, derived from remoteStreamSize by toVirtualPosition.
     */
    long capacityValue;

    /**
     * The value -1 means no mark is set.
     */
    long markPostion;

    long limitValue;

    public OnlineByteBuffer(UriPageReader stream, boolean isEncrypted) {
        this(stream, 0, -1, isEncrypted);
    }

    /**
     * (offset | count) is negative when either value is negative, because the sign bit survives
     * the OR. Comparing arrayLength - offset with count avoids overflowing offset + count. For
     * example, length 10, offset 4 and count 7 throws, since 6 < 7.
     */
    public static void checkOffsetAndCount(int arrayLength, int offset, int count) {
        if ((offset | count) < 0 || offset > arrayLength
                || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(arrayLength);
        }
    }

    /**
     * Big-endian bytes are stored in read order. Little-endian bytes are stored reversed so the
     * big-endian DataInputStream still decodes them: bytes 01 00 become 00 01 and readShort gives
     * 1.
     */
    private void fillBuffer(int size) {
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < size; i++) {
                dataBuffer[i] = get();
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                dataBuffer[i] = get();
            }
        }
        try {
            // Rewinds dis to the mark set at index 0 in the constructor, so the next typed read
            // starts at the first scratch byte.
            dis.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] array() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int arrayOffset() {
        throw new UnsupportedOperationException();
    }

    public UriPageReader asReadOnlyBuffer() {
        return null;
    }

    @Override
    public long capacity() {
        return capacityValue;
    }

    public ByteBuffer clear() {
        position(0);
        markPostion = -1;
        limitValue = capacity();
        return this;
    }

    @Override
    public void flip() {
        markPostion = -1;
        limitValue = position();
        position(0);
    }

    @Override
    public byte get() {
        try {
            // The plain path does no limit check. It relies on position() having seeked the
            // reader.
            if (!isEncrypted) {
                byte b = remoteStream.readByte();
                currentVirtualPosition++;
                currentRealPosition++;
                return b;
            }
            if (position() < limit()) {
                // Block index from the real position, for example 51232 / 51216 = 1.
                long calculatedBlockIndex = (int) (currentRealPosition / chunkSize);
                if (currentBlockIndex != calculatedBlockIndex) {
                    currentBuffer = (byte[]) chunks.get(calculatedBlockIndex);
                    if (currentBuffer == null) {
                        // Seeks to the block start, where that block's initial vector is stored.
                        remoteStream.setPosition(remoteStreamStartPostion + (calculatedBlockIndex * chunkSize));
                        remoteStream.readBytes(initialVector);
                        // The last block can be shorter. For a 51316-byte range, block 1 gives
                        // min(100, 51216) - 16 = 84 ciphertext bytes.
                        int size = (int) Math.min(remoteStreamSize - (calculatedBlockIndex * chunkSize), chunkSize)
                                - initialVector.length;
                        KeyParameter key0 = new KeyParameter(key);
                        ParametersWithIV cipherParameters = new ParametersWithIV(key0, initialVector);
                        // false selects decryption. The cipher is re-initialised for each block
                        // with that block's own vector.
                        engine.init(false, cipherParameters);
                        currentBuffer = new byte[size];
                        remoteStream.readBytes(currentBuffer);
                        // Decrypts in place, and the cached array holds plaintext.
                        engine.processBytes(currentBuffer, 0, size, currentBuffer, 0);
                        chunks.put(calculatedBlockIndex, currentBuffer);
                    }
                    currentBlockIndex = calculatedBlockIndex;
                }
                // offset of the byte at the current position, taken before advancing
                long start = currentRealPosition % chunkSize;
                currentVirtualPosition++;
                currentRealPosition++;
                // At a block end the next block's initial vector is skipped, so 51215 moves to
                // 51216 and then to 51232, its first plaintext byte.
                if (currentRealPosition % chunkSize == 0) {
                    currentRealPosition += initialVector.length;// force next init and buffer update
                }
                // start counts the initial vector bytes at the block head, so they are subtracted
                // to index the plaintext.
                byte value = currentBuffer[(int) start - initialVector.length];
                return value;
            }
            // Reached only in encrypted mode when the position is at or past the limit.
            throw new BufferUnderflowException();
        } catch (Exception e) {
            // The reader throws its IOExceptions undeclared, so they are told apart here.
            if (!(e instanceof IOException))
                throw e;
            return 0;
        }
    }

    @Override
    public char getChar() throws IOException {
        if (!isEncrypted) {
            char c = remoteStream.readChar();
            // Plain-mode typed reads move both positions by the value's width.
            currentRealPosition = currentVirtualPosition = currentVirtualPosition + 2;
            return c;
        }
        fillBuffer(2);
        try {
            return dis.readChar();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public byte[] getData(int amount) {
        // Clamped to remaining(), so the result may be shorter, or empty at the limit.
        int toread = Math.min(amount, (int) remaining());
        byte[] buffer = new byte[toread];
        if (toread > 0) {
            get(buffer);
        }
        return buffer;
    }

    public double getDouble() throws IOException {
        if (!isEncrypted) {
            double d = remoteStream.readDouble();
            currentRealPosition = currentVirtualPosition = currentVirtualPosition + 8;
            return d;
        }
        fillBuffer(8);
        try {
            return dis.readDouble();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public float getFloat() throws IOException {
        if (!isEncrypted) {
            float f = remoteStream.readFloat();
            currentRealPosition = currentVirtualPosition = currentVirtualPosition + 4;
            return f;
        }
        fillBuffer(4);
        try {
            return dis.readFloat();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getInt() throws IOException {
        if (!isEncrypted) {
            int l = remoteStream.readInt();
            currentRealPosition = currentVirtualPosition = currentVirtualPosition + 4;
            return l;
        }
        fillBuffer(4);
        try {
            return dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getLong() throws IOException {
        if (!isEncrypted) {
            long l = remoteStream.readLong();
            currentRealPosition = currentVirtualPosition = currentVirtualPosition + 8;
            return l;
        }
        fillBuffer(8);
        try {
            return dis.readLong();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public short getShort() throws IOException {
        if (!isEncrypted) {
            short s = remoteStream.readShort();
            currentRealPosition = currentVirtualPosition = currentVirtualPosition + 2;
            return s;
        }
        fillBuffer(2);
        try {
            return dis.readShort();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public boolean hasRemaining() {
        return position() < limitValue;
    }

    @Override
    public int hashCode() {
        return remoteStream.hashCode();
    }

    @Override
    public void init(StreamCipher engine, byte[] k) {
        this.engine = engine;
        key = k;
        chunks = new LruCache(10);
    }

    public boolean isDirect() {
        return true;
    }

    public boolean isReadOnly() {
        return true;
    }

    @Override
    public long limit() {
        return limitValue;
    }

    @Override
    public void mark() {
        markPostion = position();
    }

    public ByteOrder order() {
        return byteOrder;
    }

    @Override
    public long position() {
        // virtualStartPostion is set to 0 by the constructor, so this equals
        // currentVirtualPosition.
        return currentVirtualPosition - virtualStartPostion;
    }

    public ByteBuffer put(byte[] src, int offset, int length) {
        return this;
    }

    public ByteBuffer putChar(long index, char value) {
        return this;
    }

    public ByteBuffer putDouble(double value) {
        return this;
    }

    public ByteBuffer putFloat(float value) {
        return this;
    }

    @Override
    public int read(byte[] buffer) {
        // Clamps the count so get(byte[], int, int) does not throw underflow near the limit.
        int nbytes = (int) Math.min(remaining(), buffer.length);
        get(buffer, 0, nbytes);
        return nbytes;
    }

    @Override
    public long remaining() {
        return limit() - position();
    }

    @Override
    public void reset() {
        // With no mark set, reset leaves the position as it is.
        if (markPostion < 0) {
            return;
        }
        position(markPostion);
    }

    @Override
    public void rewind() {
        markPostion = -1;
        position(0);
    }

    @Override
    public long seek(long offset, int anchor) {
        // Anchor 0 is absolute, anchor 1 is relative to the current position, and any other anchor
        // is relative to the limit. The new position is returned.
        if (anchor == 0) {
            position(offset);
        } else if (anchor == 1) {
            position(position() + offset);
        } else {
            position(limit() + offset);
        }
        return position();
    }

    /**
     * Maps a plaintext offset to a stream offset by adding one initial vector for every block up
     * to and including the one holding it. For example, 0 maps to 16 and 51200 maps to 51232.
     */
    long toRealPosition(long expected) {
        if (isEncrypted) {
            long blockIndexBefore = expected / chunkSize;
            // Adds the vectors of whole blocks before the offset first. The loop then adds one per
            // block start that the adjusted offset reaches.
            expected = expected + (blockIndexBefore * initialVector.length);
            long calculatedBlockIndex = blockIndexBefore * chunkSize;
            while (calculatedBlockIndex <= expected) {
                expected += initialVector.length;
                calculatedBlockIndex += chunkSize;
            }
        }
        return expected;
    }

    @Override
    public String toString() {
        return remoteStream.toString();
    }

    /**
     * Used for the range length: subtracts one vector per started block. For example, 51316
     * becomes 51316 - 2 * 16 = 51284 plaintext bytes.
     */
    long toVirtualPosition(long expected) {
        if (isEncrypted) {
            long blockIndexBefore = expected / chunkSize;
            long blockIndexAfter = blockIndexBefore + 1;
            expected = expected - (blockIndexAfter * initialVector.length);
        }
        return expected;
    }

    public CharBuffer asCharBuffer() {
        return null;
    }

    public DoubleBuffer asDoubleBuffer() {
        return null;
    }

    public FloatBuffer asFloatBuffer() {
        return null;
    }

    public IntBuffer asIntBuffer() {
        return null;
    }

    public LongBuffer asLongBuffer() {
        return null;
    }

    public ShortBuffer asShortBuffer() {
        return null;
    }

    @Override
    public ByteBuffer duplicate() {
        return null;
    }

    @Override
    public boolean hasArray() {
        return false;
    }

    @Override
    public ByteBuffer slice() {
        return null;
    }

    @Override
    public void limit(long newLimit) {
        // Values outside 0..capacity are ignored without an error, and the position is not
        // clamped.
        if (newLimit < 0 || newLimit > capacity()) {
            return;
        }
        limitValue = newLimit;
    }

    public ByteBuffer order(ByteOrder endianness) {
        byteOrder = endianness;
        // Passed to the reader as well, because plain-mode typed reads decode through it.
        remoteStream.setByteOrder(endianness);
        return this;
    }

    @Override
    public void position(long position) {
        currentVirtualPosition = virtualStartPostion + position;
        currentRealPosition = toRealPosition(currentVirtualPosition);
        // Encrypted mode does not seek here. get() seeks only when a block is missing from the
        // cache.
        if (!isEncrypted) {
            remoteStream.setPosition(remoteStreamStartPostion + currentRealPosition);
        }
    }

    @Override
    public void put(byte c) {}

    @Override
    public void putChar(char value) {}

    public ByteBuffer putDouble(long index, double value) {
        return this;
    }

    public ByteBuffer putFloat(long index, float value) {
        return this;
    }

    @Override
    public void putInt(int value) {}

    @Override
    public void putInt(long index, int value) {}

    public void putLong(long index, long value) {}

    @Override
    public void putLong(long value) {}

    public void putShort(long index, short value) {}

    @Override
    public void putShort(short value) {}

    @Override
    public void put(long index, byte c) {}

    @Override
    public void put(ByteBuffer src) {}

    @Override
    public void put(byte[] buffer) {}

    public ByteBuffer put(UriPageReader stream) {
        return this;
    }

    @Override
    public char getChar(long index) throws IOException {
        // Each indexed getter saves, moves to and restores the position. The restore happens only
        // when the read returns normally.
        long oldPosition = position();
        position(index);
        char c = getChar();
        position(oldPosition);
        return c;
    }

    public double getDouble(long index) throws IOException {
        long oldPosition = position();
        position(index);
        double d = getDouble();
        position(oldPosition);
        return d;
    }

    public float getFloat(long index) throws IOException {
        long oldPosition = position();
        position(index);
        float f = getFloat();
        position(oldPosition);
        return f;
    }

    public int getInt(long index) throws IOException {
        long oldPosition = position();
        position(index);
        int value = getInt();
        position(oldPosition);
        return value;
    }

    public long getLong(long index) throws IOException {
        long oldPosition = position();
        position(index);
        long value = getLong();
        position(oldPosition);
        return value;
    }

    public short getShort(long index) throws IOException {
        long oldPosition = position();
        position(index);
        short value = getShort();
        position(oldPosition);
        return value;
    }

    @Override
    public void get(byte[] dst, int offset, int length) {
        // Bounds and remaining() are both checked before any byte is read, so underflow leaves dst
        // untouched.
        checkOffsetAndCount(dst.length, offset, length);
        if (length > remaining()) {
            throw new BufferUnderflowException();
        }
        for (int i = offset; i < offset + length; i++) {
            dst[i] = get();
        }
    }

    @Override
    public void get(byte[] dst) {
        get(dst, 0, dst.length);
    }

    @Override
    public byte get(long index) {
        long oldPosition = position();
        position(index);
        byte result = get();
        position(oldPosition);
        return result;
    }

    @Override
    public java.nio.ByteBuffer toNIO() {
        return null;
    }

    /**
     * @param stream reader to read from
     * @param startPosition start position in the stream
     * @param size size, or a non-positive value to use the rest of the stream
     * @param isEncrypted whether the content is encrypted
     */
    public OnlineByteBuffer(UriPageReader stream, int startPosition,
            int size, boolean isEncrypted) {
        super();
        this.isEncrypted = isEncrypted;
        // Encrypted mode needs a 16-byte vector buffer and a 16-byte scratch array. dis is marked
        // at 0 so fillBuffer can rewind it.
        if (isEncrypted) {
            initialVector = new byte[16];
            currentBlockIndex = -1;
            dataBuffer = new byte[16];
            dis = new DataInputStream(new ByteArrayInputStream(dataBuffer));
            dis.mark(16);
        }
        this.remoteStream = stream;
        this.remoteStreamStartPostion = startPosition;
        this.remoteStreamSize = size;
        this.virtualStartPostion = 0;
        // A non-positive size means the rest of the reader. If getLength throws an IOException,
        // the size given is kept.
        if (size <= 0) {
            try {
                remoteStreamSize = stream.getLength() - remoteStreamStartPostion;
            } catch (Exception e) {
                if (!(e instanceof IOException))
                    throw e;
                e.printStackTrace();
            }
        }
        // The capacity is the plaintext length, so limit and remaining count decrypted bytes.
        this.capacityValue = toVirtualPosition(remoteStreamSize);
        position(0);
        // Seeks the reader to the first plaintext byte, which in encrypted mode lies just after
        // the first vector.
        stream.setPosition(this.remoteStreamStartPostion + currentRealPosition);
        markPostion = -1;
        limitValue = capacity();
    }
}
