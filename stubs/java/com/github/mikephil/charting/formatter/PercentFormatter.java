package com.github.mikephil.charting.formatter;

/*
 * Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting, v3.1.0; the
 * library is not served by any registry): one decimal and a percent sign. The stand-in PieChart
 * hands it percentages already when its values are shown as percent.
 */
import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    /**
     * The chart argument is not kept.
     */
    public PercentFormatter(PieChart pieChart) {
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
