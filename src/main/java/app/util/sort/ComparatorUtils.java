package app.util.sort;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

/**
 * Static facade whose methods only forward to Kotlin's ComparisonsKt, so ordering rules live in one
 * place.
 */
public abstract class ComparatorUtils {
    // Public Methods
    //--------------------------------------------------------------------------------------------
    static public Comparator naturalOrder() {
        return ComparisonsKt.naturalOrder();
    }

    static public int compare(Comparable left, Comparable right) {
        return ComparisonsKt.compareValues(left, right);
    }

    /**
     * The selectors are passed through in the given order, so their order decides which key is
     * compared first.
     */
    static public int compareBy(Object left, Object right, Function1... comparators) {
        return ComparisonsKt.compareValuesBy(left, right, comparators);
    }
}
