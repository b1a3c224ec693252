package app.numeric;

import kotlin.math.MathKt;

/**
 * Conversions to int.
 */
abstract class NumericBase {
  /**
   * Keeps the low 32 bits, as a plain narrowing does.
   */
  public static int longToInt(long value) {
    // Values past the int range wrap: 4294967297 gives 1.
    return (int) value;
  }

  /**
   * Rounds to the nearest int; NaN throws IllegalArgumentException.
   */
  public static int floatToInt(float value) {
    // Ties round toward positive infinity: 2.5f gives 3 and -2.5f gives -2.
    return MathKt.roundToInt(value);
  }
}
