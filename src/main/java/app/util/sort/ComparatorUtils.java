package app.util.sort;

import app.function.Selector;

import java.util.Comparator;

/**
 * Static facade whose methods only forward to ComparatorHelpers, so ordering rules live in one
 * place.
 */
public abstract class ComparatorUtils extends ComparatorBase {
    // Public Methods
    //--------------------------------------------------------------------------------------------
    static public Comparator naturalOrder() {
        return ComparatorHelpers.naturalOrder();
    }

    static public int compare(Comparable left, Comparable right) {
        return ComparatorHelpers.compare(left, right);
    }

    /**
     * The selectors are passed through in the given order, so their order decides which key is
     * compared first.
     */
    static public int compareBy(Object left, Object right, Selector... comparators) {
        return ComparatorHelpers.compareBy(left, right, comparators);
    }
}
