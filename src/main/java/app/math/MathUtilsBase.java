package app.math;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Minimum, maximum, clamping and integer ranges; the ranges are Kotlin's.
 */
abstract class MathUtilsBase {
    public static int minInt(int a, int b) {
        return Math.min(a, b);
    }

    public static long minLong(long a, long b) {
        return Math.min(a, b);
    }

    public static float minFloat(float a, float b) {
        // A NaN argument gives NaN.
        return Math.min(a, b);
    }

    public static int maxInt(int a, int b) {
        return Math.max(a, b);
    }

    public static long maxLong(long a, long b) {
        return Math.max(a, b);
    }

    /**
     * Throws IllegalArgumentException when maximumValue is less than minimumValue.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    /**
     * From start up to, but not including, other.
     */
    public static IntProgression rangeUntil(int start, int other) {
        // An other at or below start gives an empty progression; rangeUntil(5, 5) is empty.
        return RangesKt.until(start, other);
    }

    public static IntProgression step(IntProgression progression, int step) {
        // The step must be positive or this throws IllegalArgumentException; stepping
        // rangeUntil(0, 10) by 3 gives 0, 3, 6, 9.
        return RangesKt.step(progression, step);
    }

    /**
     * From start up to and including other.
     */
    public static IntRange rangeTo(int start, int other) {
        // A start above other gives an empty range; rangeTo(3, 1) is empty.
        return new IntRange(start, other);
    }
}
