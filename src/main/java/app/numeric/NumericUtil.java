/*
 * Exposes long-to-int and float-to-int conversions as static methods that forward to the inherited
 * NumericBase versions.
 */
package app.numeric;

public abstract class NumericUtil extends NumericBase {
  public static int longToInt(long value) {
    return NumericBase.longToInt(value);
  }

  public static int floatToInt(float value) {
    return NumericBase.floatToInt(value);
  }
}
