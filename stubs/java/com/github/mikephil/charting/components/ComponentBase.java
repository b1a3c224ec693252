package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting, v3.1.0; the library is
 * not served by any registry): what every part of a chart has, whether it is drawn, its typeface,
 * its text size and its offsets (both in dp).
 */
import android.graphics.Typeface;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected Typeface mTypeface = null;
    protected float mTextSize = 10f;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /**
     * Kept in dp here, unlike MPAndroidChart, which converts the offset to pixels.
     */
    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
