package com.github.mikephil.charting.highlight;

/*
 * Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): a selected value. The stand-in charts take no touches and select
 * nothing, so only the type is used (MarkerView.refreshContent, Chart.highlightValues).
 */
public class Highlight {
}
