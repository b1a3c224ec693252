package com.github.mikephil.charting.data;

/*
 * Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): the one data set of a PieChart.
 */
import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
