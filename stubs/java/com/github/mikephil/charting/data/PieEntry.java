package com.github.mikephil.charting.data;

/*
 * Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): one slice, its value and its name.
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return getY();
    }
}
