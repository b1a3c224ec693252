package com.github.mikephil.charting.utils;

/*
 * Stand-in for MPAndroidChart's MPPointF (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): a point or an offset, in pixels.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
