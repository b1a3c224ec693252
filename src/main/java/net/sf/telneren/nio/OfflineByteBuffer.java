package net.sf.telneren.nio;

import androidx.collection.LruCache;

import app.pagereader.LocalPageReader;
import app.pagereader.UriPageReader;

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

public final class OfflineByteBuffer extends ByteBuffer {

    private final int chunkSize = 51216;
    private LruCache chunks;
    byte[] currentBuffer;
    long currentRealPosition;
    long currentVirtualPosition;
    private StreamCipher engine;
    private byte[] key;
    long currentBlockIndex;
    ByteOrder byteOrder;
    boolean isEncrypted;
    byte[] initialVector;
    byte[] dataBuffer;
    DataInputStream dis;
    private LocalPageReader randomStream;
    long remoteStreamStartPostion;
    long remoteStreamSize;
    long virtualStartPostion;
    long capacityValue;
    long limitValue;
    long markPostion;

    public OfflineByteBuffer(LocalPageReader randomStream, int offset, int size, boolean isEncrypted) {
        currentBlockIndex = -1;
        byteOrder = ByteOrder.BIG_ENDIAN;
        this.isEncrypted = isEncrypted;
        if(isEncrypted){
            initialVector = new byte[16];
            currentBlockIndex = -1;
            dataBuffer = new byte[16];
            dis = new DataInputStream(new ByteArrayInputStream(dataBuffer));
            dis.mark(16);
        }
        this.randomStream = randomStream;
        remoteStreamStartPostion = offset;
        remoteStreamSize = (size);
        virtualStartPostion = 0;
        if (size > 0) {
            remoteStreamSize = (size);
        } else {
            try {
                remoteStreamSize = (randomStream.getLength() - offset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        capacityValue = (toVirtualPosition(remoteStreamSize));
        position(0);
        randomStream.setPosition(remoteStreamStartPostion + currentRealPosition);
        markPostion = -1;
        limitValue = capacity();
    }


    public OfflineByteBuffer(LocalPageReader randomStream, boolean isEncrypted) {
        this(randomStream, 0, -1, isEncrypted);
    }

    public static void checkOffsetAndCount(int arrayLength, long offset, long count) {
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(arrayLength);
        }
    }

    private void fillBuffer(int size) {
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < size; i++) {
                dataBuffer[i] = get();
            }
        }
        else {
            for (int i = size - 1; i >= 0; i--) {
                dataBuffer[i] = get();
            }
        }
        try {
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
    public ByteBuffer duplicate() {
        return null;
    }

    @Override
    public boolean hasArray() {
        return false;
    }

    public boolean isDirect() {
        return true;
    }

    public boolean isReadOnly() {
        return true;
    }

    @Override
    public ByteBuffer slice() {
        return null;
    }

    @Override
    public java.nio.ByteBuffer toNIO() {
        return null;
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
    public void flip() {
        markPostion = -1;
        limitValue = position();
        position(0);
    }

    @Override
    public byte get() {
        try {
            long blockSize;
            if (!isEncrypted) {
                byte b = randomStream.readByte();
                currentRealPosition++;
                currentVirtualPosition++;
                return b;
            } else {
                if (position() >= limit()) {
                    throw new BufferUnderflowException();
                } else {
                    try {
                        if (currentBlockIndex != (int) (currentRealPosition / chunkSize)) {
                            currentBuffer = (byte[]) chunks.get(currentRealPosition / chunkSize);
                            if (currentBuffer == null) {
                                // each chunk starts with its IV, followed by the encrypted data
                                randomStream.setPosition(remoteStreamStartPostion + (currentRealPosition / chunkSize) * (chunkSize));
                                randomStream.readBytes(initialVector);
                                int blockSize2;
                                blockSize = Math.min((remoteStreamSize - (currentRealPosition / chunkSize) * (chunkSize)), (chunkSize));
                                long lastChunkSize = blockSize - initialVector.length;
                                blockSize2 = (int) lastChunkSize;
                                KeyParameter keyParm = new KeyParameter(key);
                                ParametersWithIV keyParamWithIV = new ParametersWithIV(keyParm, initialVector);
                                engine.init(false, keyParamWithIV);

                                currentBuffer = new byte[blockSize2];
                                randomStream.readBytes(currentBuffer);
                                engine.processBytes(currentBuffer, 0, blockSize2, currentBuffer, 0);
                                chunks.put(currentRealPosition / chunkSize, currentBuffer);
                            }
                            currentBlockIndex = (int) (currentRealPosition / chunkSize);
                        }
                        long realPosition = currentRealPosition;
                        currentVirtualPosition++;
                        currentRealPosition++;
                        if (currentRealPosition % chunkSize == 0) {
                            currentRealPosition += initialVector.length;
                        }
                        return currentBuffer[(int) (realPosition % chunkSize - initialVector.length)];
                    } catch (IOException e) {
                        return (byte) 0;
                    }
                }
            }
        } catch (IOException e) {
            return (byte) 0;
        }
    }

    @Override
    public byte get(long index) {
        long absolutePosition = (long) position();
        position(index);
        byte b = get();
        position(absolutePosition);
        return b;
    }

    @Override
    public void get(byte[] dst, int dstOffset, int byteCount) {
        checkOffsetAndCount(dst.length, (long) dstOffset, (long) byteCount);
        if (((long) byteCount) > remaining()) {
            throw new BufferUnderflowException();
        }
        for (int i = dstOffset; i < dstOffset + byteCount; i++) {
            dst[i] = get();
        }
    }

    @Override
    public void get(byte[] dst) {
        get(dst, 0, dst.length);
    }

    @Override
    public byte[] getData(int size) {
        int count = Math.min(size, (int) remaining());
        byte[] data = new byte[count];
        if (count > 0) {
            get(data);
        }
        return data;
    }

    @Override
    public char getChar() throws IOException {
        if (!isEncrypted) {
            char c = (char) randomStream.readChar();
            currentRealPosition+=2;
            currentVirtualPosition+=2;
            return c;
        } else {
            fillBuffer(2);
            try {
                return (char) dis.readChar();
            } catch (IOException e) {
                e.printStackTrace();
                return '\u0000';
            }
        }
    }

    @Override
    public char getChar(long index) throws IOException {
        long absolutePosition = (long) position();
        position(index);
        char c = getChar();
        position(absolutePosition);
        return c;
    }


    public double getDouble() throws IOException {
        if (!isEncrypted) {
            double d = this.randomStream.readDouble();
            currentRealPosition+=8;
            currentVirtualPosition+=8;
            return d;
        } else {
            fillBuffer(8);
            try {
                return dis.readDouble();
            } catch (IOException e) {
                e.printStackTrace();
                return 0.0;
            }
        }
    }

    public double getDouble(long index) throws IOException {
        long absolutePosition = (long) position();
        position(index);
        double d = getDouble();
        position(absolutePosition);
        return d;
    }

    public float getFloat() throws IOException {
        if (!isEncrypted) {
            float f = this.randomStream.readFloat();
            currentRealPosition+=4;
            currentVirtualPosition+=4;
            return f;
        } else {
            fillBuffer(4);
            try {
                return dis.readFloat();
            } catch (IOException e) {
                e.printStackTrace();
                return 0.0f;
            }
        }
    }

    public float getFloat(long index) throws IOException {
        long absolutePosition = (long) position();
        position(index);
        float f = getFloat();
        position(absolutePosition);
        return f;
    }


    @Override
    public int getInt() throws IOException {
        if (!isEncrypted) {
            int i = (int) this.randomStream.readInt();
            currentRealPosition+=4;
            currentVirtualPosition+=4;
            return i;
        } else {
            fillBuffer(4);
            try {
                return dis.readInt();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public int getInt(long index) throws IOException {
        long absolutePosition = (long) position();
        position(index);
        int i = getInt();
        position(absolutePosition);
        return i;
    }


    @Override
    public long getLong() throws IOException {
        if (!isEncrypted) {
            long l = this.randomStream.readLong();
            currentRealPosition+=8;
            currentVirtualPosition+=8;
            return l;
        } else {
            fillBuffer(8);
            try {
                return dis.readLong();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public long getLong(long index) throws IOException {
        long absolutePosition = (long) position();
        position(index);
        long l = getLong();
        position(absolutePosition);
        return l;
    }


    @Override
    public short getShort() throws IOException {
        if (!isEncrypted) {
            short s = (short) this.randomStream.readShort();
            currentRealPosition+=2;
            currentVirtualPosition+=2;
            return s;
        } else {
            fillBuffer(2);
            try {
                return dis.readShort();
            } catch (IOException e) {
                e.printStackTrace();
                return (short) 0;
            }
        }
    }

    public short getShort(long index) throws IOException {
        long absolutePosition = (long) position();
        position(index);
        short s = getShort();
        position(absolutePosition);
        return s;
    }



    @Override
    public boolean hasRemaining() {
        return ((long) position()) < this.limitValue;
    }

    @Override
    public int hashCode() {
        return this.randomStream.hashCode();
    }

    @Override
    public void init(StreamCipher engine, byte[] key) {
        this.engine = engine;
        this.key = key;
        this.chunks = new LruCache( 10);
    }

    @Override
    public void limit(long newLimit) {
        if (newLimit < 0 || newLimit > capacity()) {
            return;
        }
        this.limitValue = newLimit;
    }

    @Override
    public void mark() {
        markPostion = position();
    }

    @Override
    public long limit() {
        return limitValue;
    }

    public ByteOrder order() {
        return this.byteOrder;
    }

    public ByteBuffer order(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
        randomStream.setByteOrder(byteOrder);
        return this;
    }

    @Override
    public long position() {
        return currentVirtualPosition - virtualStartPostion;
    }


    @Override
    public void position(long newPosition) {
        currentVirtualPosition = virtualStartPostion + newPosition;
        currentRealPosition = toRealPosition(currentVirtualPosition);
        if (!isEncrypted) {
            randomStream.setPosition(remoteStreamStartPostion + currentRealPosition);
        }
    }

    @Override
    public void put(byte b) {

    }

    public ByteBuffer put(byte[] src, int srcOffset, int byteCount) {
        return this;
    }

    @Override
    public void put(byte[] src) {
    }

    @Override
    public void put(ByteBuffer src) {
    }

    public ByteBuffer put(UriPageReader src) {
        return this;
    }


    @Override
    public void put(long index, byte b) {
    }

    @Override
    public void putChar(char value) {
    }


    public ByteBuffer putChar(long index, char value) {
        return this;
    }

    public ByteBuffer putDouble(double value) {
        return this;
    }

    public ByteBuffer putDouble(long index, double value) {
        return this;
    }

    public ByteBuffer putFloat(float value) {
        return this;
    }

    public ByteBuffer putFloat(long index, float value) {
        return this;
    }

    @Override
    public void putInt(int value) {
    }

    @Override
    public void putInt(long index, int value) {
    }

    public void putLong(long index, long value) {
    }

    public void putShort(long index, short value) {
    }

    @Override
    public void putLong(long value) {
    }

    @Override
    public void putShort(short value) {
    }

    @Override
    public int read(byte[] dst) {
        int size = (int) Math.min(remaining(), ((long) dst.length));
        get(dst, 0, size);
        return size;
    }

    @Override
    public long remaining() {
        return limit() - position();
    }

    @Override
    public void reset() {
        if (markPostion < 0)
            return;

        position(markPostion);
    }

    @Override
    public void rewind() {
        markPostion = -1;
        position(0);
    }

    @Override
    public long seek(long offset, int whence) {
        if (whence == 0) {
            position(offset);
        } else if(whence == 1) {
            position(position() + offset);
        } else {
            position(limit() + offset);
        }
        return position();
    }

    // maps a virtual position to the stream position, skipping the IV stored at the start of each chunk
    long toRealPosition(long l) {
        int cs;
        if (isEncrypted) {
            int chunk = (int) (l / ((long) chunkSize));
            l += (long) (initialVector.length * chunk);
            cs = chunk * chunkSize;
            for (; cs <= l; l += (long) initialVector.length, cs += chunkSize) {
            }
        }
        return l;
    }

    @Override
    public String toString() {
        return randomStream.toString();
    }

    long toVirtualPosition(long l) {
        return isEncrypted ? l - (((l / ((long) chunkSize)) + 1) * ((long) initialVector.length)) : l;
    }

}
