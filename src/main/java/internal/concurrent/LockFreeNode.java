/*
 * A LinkedNode subtype whose isActive always returns false.
 */
package internal.concurrent;

public abstract class LockFreeNode extends LinkedNode {

    @Override
    public boolean isActive() {
        return false;
    }
}
