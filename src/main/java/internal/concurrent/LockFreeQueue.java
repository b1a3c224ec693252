package internal.concurrent;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.internal.LockFreeTaskQueueCore;

import org.jetbrains.annotations.Nullable;

/**
 * Lock-free queue built from a chain of segments; operations move on to the next segment when
 * the current one cannot serve them.
 */
public class LockFreeQueue {

    // updater for the current segment
    private final static AtomicReferenceFieldUpdater<LockFreeQueue, Object> updater =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur");

    @Nullable
    private volatile Object _cur;

    /**
     * Capacity of the initial segment.
     */
    private static final int BASIC_QUEUE_CAPACITY = 8;

    public LockFreeQueue(boolean singleConsumer) {
        // The queue starts as one segment of capacity 8. The singleConsumer flag is handed to that
        // segment.
        _cur = new LockFreeTaskQueueCore(BASIC_QUEUE_CAPACITY, singleConsumer);
    }

    /**
     * Adds the element to the end of the queue.
     *
     * @param element element to add
     * @return `false` if the element was rejected
     */
    public final boolean addLast(Object element) {
        while (true) { // lock-free loop on the current segment
            LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore) updater.get(this);
            // Result 0 means the element was added and 2 means it was rejected. Result 1 means
            // this segment cannot take it.
            switch (cur.addLast(element)) {
                case 0:
                    return true;
                case 2:
                    return false;
                case 1:
                    // move on to the next segment and retry
                    updater.compareAndSet(this, cur, cur.next());
                    // This breaks only out of the switch, so the loop rereads _cur and retries.
                    break;
            }
        }
    }

    /**
     * Closes this queue so that addLast returns false.
     */
    public final void close() {
        while (true) { // this is lock-free loop
            LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore) updater.get(this);
            // The current segment is closed in place. If it cannot be, _cur moves on and the close
            // is retried there.
            if (cur.close()) {
                return;
            }
            // A failed CAS means another thread already replaced _cur, so the loop just rereads
            // it.
            updater.compareAndSet(this, cur, cur.next());
        }
    }

    /**
     * Returns the size reported by the current segment.
     */
    public final int size(){
        // This counts only the current segment, and the value may already be stale under
        // concurrent use.
        return ((LockFreeTaskQueueCore) updater.get(this)).getSize();
    }

    /**
     * Removes the first element of the queue and returns it.
     */
    public final Object removeFirst() {
        while (true) { // this is lock-free loop on cur
            LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore) updater.get(this);
            Object res = cur.removeFirstOrNull();
            // REMOVE_FROZEN is a sentinel distinct from null, so an empty result (null) goes back
            // to the caller.
            if (res != LockFreeTaskQueueCore.REMOVE_FROZEN) {
                return res;
            }

            // retry on the next segment
            updater.compareAndSet(this, cur, cur.next());
        }
    }

}
