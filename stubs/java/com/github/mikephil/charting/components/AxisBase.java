package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): an axis's label formatter and its range; a bound not set comes from
 * the data.
 */
import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private ValueFormatter mAxisValueFormatter;
    private Float mCustomAxisMin = null;
    private Float mCustomAxisMax = null;
    private float mGranularity = 1f;
    private boolean mDrawGridLines = true;

    public void setValueFormatter(ValueFormatter f) {
        mAxisValueFormatter = f;
    }

    /**
     * Without a formatter set, values are shown as they are.
     */
    public ValueFormatter getValueFormatter() {
        // Without a formatter this stub writes plain String.valueOf text, unlike MPAndroidChart,
        // which makes a rounding DefaultAxisValueFormatter.
        if (mAxisValueFormatter == null)
            mAxisValueFormatter = new ValueFormatter() {
            };
        return mAxisValueFormatter;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = max;
    }

    public float getAxisMinimum(float dataMin) {
        return mCustomAxisMin != null ? mCustomAxisMin : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return mCustomAxisMax != null ? mCustomAxisMax : dataMax;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }
}
