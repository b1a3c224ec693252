package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): the horizontal axis, drawn above or below the chart.
 */
public class XAxis extends AxisBase {

    /**
     * Only two of the library's five positions.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
