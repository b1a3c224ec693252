package internal.concurrent;

import app.math.MathUtils;

import java.util.concurrent.atomic.AtomicReferenceArray;

import org.jetbrains.annotations.NotNull;

/**
 * Thread-safe array which only grows when one tries to put an element to index which is bigger than
 * all existing indices in the array and doesn't provide any method to remove elements
 *
 */
public final class GrowableArray{

    @NotNull
    private volatile AtomicReferenceArray<Object> array;

    /**
     * Constructs new GrowableArray with the specified initial capacity.
     */
    public GrowableArray(int initialCapacity) {
        this.array = new AtomicReferenceArray<Object>(initialCapacity);
    }

    /**
     * Returns the current capacity of this array.
     */
    public final int capacity() {
        return array.length();
    }

    /**
     * Returns element at index (virtual volatile read).
     */
    public final Object getOrNull(int index) {
        // The field is read once so that the length check and the read use the same array.
        AtomicReferenceArray<Object> a = this.array;
        // An index at or beyond capacity yields null instead of throwing.
        return index < a.length() ? a.get(index) : null;
    }

    /**
     * Sets array element at index (virtual volatile write) and grows array if needed.
     */
    public final synchronized void put(int index, Object value) {
        // The field is read once so that a concurrent replacement cannot split the check from the
        // write.
        AtomicReferenceArray<Object> a = this.array;
        int oldSize = a.length();
        if (index < oldSize) {
            // just set the specified value
            a.set(index, value);
            return;
        }
        // grow array
        int newSize = MathUtils.maxInt( index + 1, oldSize * 2);
        AtomicReferenceArray<Object> b = new AtomicReferenceArray<Object>(newSize);
        for (int i = 0; i < oldSize; i++) {
            b.set(i, a.get(i)); // copy old values
        }
        b.set(index, value); // set new value
        // The new array is published only after the copy and the new value are in place, so
        // readers never see it partly filled.
        this.array = b; // publish new array

    }
}
