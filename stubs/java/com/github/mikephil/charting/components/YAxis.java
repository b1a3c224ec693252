package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): a vertical axis, left or right of the chart.
 */
public class YAxis extends AxisBase {
}
