package com.github.mikephil.charting.data;

/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): one value of a data set at a position on the x axis.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
