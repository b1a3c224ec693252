package com.github.mikephil.charting.data;

/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): the lines of a LineChart.
 */
import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(List<LineDataSet> dataSets) {
        super(dataSets);
    }
}
