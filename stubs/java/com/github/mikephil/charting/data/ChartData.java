package com.github.mikephil.charting.data;

/*
 * Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): the data sets of one chart, their common bounds and how their values
 * are written on the chart.
 */
import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<T> mDataSets;
    private float mYMin, mYMax;
    private ValueFormatter mValueFormatter;
    private float mValueTextSize = 9f;
    private int mValueTextColor = Color.BLACK;
    private Typeface mValueTypeface;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    /**
     * Reads the bounds of the data sets again, after their entries changed.
     */
    public void notifyDataChanged() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
        }
        // An empty list gives 0..0 here, unlike MPAndroidChart, which leaves the bounds at the
        // float extremes.
        if (mDataSets.isEmpty())
            mYMin = mYMax = 0f;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public void setValueFormatter(ValueFormatter f) {
        // MPAndroidChart hands the formatter to each data set instead.
        mValueFormatter = f;
    }

    /**
     * Without a formatter set, values are written as they are.
     */
    public String getFormattedValue(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : String.valueOf(value);
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }
}
