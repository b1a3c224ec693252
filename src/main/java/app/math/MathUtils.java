/*
 * Exposes the int, long and float min/max, clamping and range-building helpers of MathUtilsBase as
 * static methods on MathUtils. Each method passes its arguments through unchanged and returns the
 * base result, so all behaviour, including edge cases, comes from MathUtilsBase.
 */
package app.math;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/**
 * Being abstract, the class is used only through its static methods.
 */
public abstract class MathUtils extends MathUtilsBase {
    public static int minInt(int a, int b) {
        return MathUtilsBase.minInt(a, b);
    }

    public static long minLong(long a, long b) {
        return MathUtilsBase.minLong(a, b);
    }

    public static float minFloat(float a, float b) {
        return MathUtilsBase.minFloat(a, b);
    }

    public static int maxInt(int a, int b) {
        return MathUtilsBase.maxInt(a, b);
    }

    public static long maxLong(long a, long b) {
        return MathUtilsBase.maxLong(a, b);
    }

    /**
     * The argument order is value first, then the lower and upper bounds, exactly as MathUtilsBase
     * receives them.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return MathUtilsBase.coerceIn(value, minimumValue, maximumValue);
    }

    /**
     * Forwards to MathUtilsBase.rangeUntil and returns its IntProgression unchanged.
     */
    public static IntProgression rangeUntil(int start, int other) {
        return MathUtilsBase.rangeUntil(start, other);
    }

    /**
     * Returns whatever progression MathUtilsBase builds from the given progression and step, for
     * example the result of rangeUntil.
     */
    public static IntProgression step(IntProgression progression, int step) {
        return MathUtilsBase.step(progression, step);
    }

    /**
     * Unlike rangeUntil, which returns an IntProgression, this returns an IntRange, so callers get
     * the range type MathUtilsBase produces for an inclusive end.
     */
    public static IntRange rangeTo(int start, int other) {
        return MathUtilsBase.rangeTo(start, other);
    }
}
