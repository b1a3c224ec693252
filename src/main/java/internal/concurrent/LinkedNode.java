package internal.concurrent;

/**
 * A node that can tell whether it is still active.
 */
public abstract class LinkedNode {
    /**
     * Subclasses decide what active means; this class keeps no state.
     */
    public abstract boolean isActive();
}
