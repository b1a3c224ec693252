package com.github.mikephil.charting.formatter;

/*
 * Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting, v3.1.0; the library
 * is not served by any registry): turns a value into the text drawn for it, on an axis or on the
 * chart.
 */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
