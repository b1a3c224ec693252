/*
 * Iterates over ints from start to end inclusive, moving by step in either direction. The hasNext
 * flag is set once in the constructor and cleared when the end value is handed out.
 */
package app.math;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private final int end;
    private final int step;
    private boolean hasNext;
    private int next;

    public IntRangeIterator(int start, int end, int step) {
        this.end = end;
        this.step = step;
        // A positive step counts up and needs start <= end; otherwise it counts down and needs
        // start >= end, so (1, 3, 1) yields 1, 2, 3.
        this.hasNext = step > 0 ? start <= end : start >= end;
        // For an empty range, next is parked at end so that the first nextInt reaches the throw
        // below.
        this.next = this.hasNext ? start : end;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        if (value == this.end) {
            if (!this.hasNext) throw new NoSuchElementException();
            this.hasNext = false;
        } else this.next += this.step;
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }
}
