/*
 * Keeps a ByteBuffer and caches its capacity as length during construction; this class never
 * updates length afterward.
 */
package app.codec;

import net.sf.telneren.nio.ByteBuffer;

public abstract class SizedBuffer {

    protected long         length;

    protected ByteBuffer   buffer;

    public SizedBuffer(final ByteBuffer buffer) {
        // Fails with NullPointerException on a null buffer.
        buffer.getClass();
        this.buffer = buffer;
        initLength();
    }

    private void initLength() {
        this.length = this.buffer.capacity();
    }

    public long getLength() {
        return this.length;
    }

}
