/*
 * Subclasses receive byte arrays through onBytes, and filterBytes strips marker pairs with
 * ByteArrays first when removeBom is set. Equality and hash depend only on the concrete class and
 * that flag.
 */
package app.codec;

/** Optionally strips marker bytes from byte arrays before passing them on. */
public abstract class BomFilter {

    boolean removeBom;

    public BomFilter(boolean removeBom) {
        this.removeBom = removeBom;
    }

    protected abstract void onBytes(byte[] bytes);

    protected final void filterBytes(byte[] bytes) {
        // Example: {0x41, 0xFF, 0x00} counts one trailing pair, so onBytes gets {0x41, 0xFF}; with
        // no pairs the original array passes through.
        if(removeBom && ByteArrays.countBoms(bytes) > 0) {
            onBytes(ByteArrays.removeBoms(bytes));
        }
        else {
            onBytes(bytes);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BomFilter other = (BomFilter) obj;
        if (removeBom != other.removeBom) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (removeBom ? 1231 : 1237);
        return result;
    }

}
