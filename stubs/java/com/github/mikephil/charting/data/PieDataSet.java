package com.github.mikephil.charting.data;

/*
 * Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting, v3.1.0; the library is
 * not served by any registry): the slices of a pie, with the gap between them (in dp).
 */
import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace = 0f;
    private float mShift = 18f;

    public PieDataSet(List<PieEntry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Not clamped to 0..20 dp, unlike the library.
     */
    public void setSliceSpace(float spaceDp) {
        mSliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setSelectionShift(float shift) {
        mShift = shift;
    }
}
