package net.sf.telneren.nio;

import com.artifex.mupdf.fitz.SeekableInputStream;

import java.io.IOException;

import org.bouncycastle.crypto.StreamCipher;

/**
 * Byte buffer with long positions over a book's body, read through a page reader by
 * OfflineByteBuffer (local file) and OnlineByteBuffer (content or http uri). Positions, limit and
 * capacity count the plain bytes, so an encrypted body reads as if it were not encrypted. read,
 * seek and position are those of a MuPDF seekable stream, so a buffer can be opened as a
 * document.
 */
public abstract class ByteBuffer implements SeekableInputStream {

    public abstract byte[] array();

    public abstract int arrayOffset();

    public abstract long capacity();

    public abstract ByteBuffer duplicate();

    public abstract void flip();

    public abstract byte get();

    public abstract void get(byte[] dst);

    public abstract byte get(long index);

    public abstract void get(byte[] dst, int offset, int length);

    public abstract char getChar() throws IOException;

    public abstract char getChar(long index) throws IOException;

    /**
     * Reads up to amount bytes, fewer when less remain.
     */
    public abstract byte[] getData(int amount);

    public abstract int getInt() throws IOException;

    public abstract long getLong() throws IOException;

    public abstract short getShort() throws IOException;

    public abstract boolean hasArray();

    public abstract boolean hasRemaining();

    /**
     * Sets the cipher and key that decrypt the body; must be called before an encrypted read.
     */
    public abstract void init(StreamCipher engine, byte[] key);

    /**
     * Relative seek with whence 2 counts from this limit. For example, seek(-4, 2) lands four
     * bytes before it.
     */
    public abstract long limit();

    public abstract void limit(long newLimit);

    public abstract void mark();

    /**
     * Also the MuPDF stream's position, so read and seek must keep it in the same plain-byte
     * units.
     */
    @Override
    public abstract long position();

    /**
     * Same effect as seek(newPosition, 0), except that seek also returns the new position.
     */
    public abstract void position(long newPosition);

    public abstract void put(byte b);

    public abstract void put(byte[] src);

    public abstract void put(ByteBuffer src);

    public abstract void put(long index, byte b);

    public abstract void putChar(char value);

    public abstract void putInt(int value);

    public abstract void putInt(long index, int value);

    public abstract void putLong(long value);

    public abstract void putShort(short value);

    /**
     * Reads up to dst.length bytes and returns how many were read, 0 at the limit.
     */
    @Override
    public abstract int read(byte[] dst);

    /**
     * Limit minus position; once it reaches 0, read returns 0.
     */
    public abstract long remaining();

    public abstract void reset();

    public abstract void rewind();

    /**
     * Moves relative to the start (whence 0), the current position (1) or the limit (2), and
     * returns the new position.
     */
    @Override
    public abstract long seek(long offset, int whence);

    public abstract ByteBuffer slice();

    public abstract java.nio.ByteBuffer toNIO();
}
