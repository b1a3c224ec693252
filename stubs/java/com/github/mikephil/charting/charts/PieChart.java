package com.github.mikephil.charting.charts;

/*
 * Stand-in for MPAndroidChart's PieChart and PieRadarChartBase (com.github.mikephil.charting,
 * v3.1.0; the library is not served by any registry): draws the slices from the rotation angle
 * clockwise, each with its name and its value (as a percentage of the total when asked), the
 * hole and its ring when asked, and the legend rows under the pie. The rotation and centre-text
 * settings are kept as given.
 */
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadiusPercent = 55f;
    /**
     * Stored only: this stub draws no centre text, whereas MPAndroidChart draws its centre text
     * inside the hole.
     */
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private Typeface mEntryLabelTypeface;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    public void setEntryLabelTypeface(Typeface tf) {
        mEntryLabelTypeface = tf;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float legendHeight = getLegendHeight();
        float size = Math.min(getWidth(), getHeight() - legendHeight) - dp(16f);
        if (size <= 0 || mData.getDataSetCount() == 0) return;
        RectF circle = new RectF((getWidth() - size) / 2f, dp(8f), (getWidth() + size) / 2f, dp(8f) + size);
        float radius = size / 2f;

        PieDataSet set = mData.getDataSetByIndex(0);
        float total = 0f;
        for (PieEntry e : set.getValues())
            total += e.getValue();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float angle = mRotationAngle;
        if (total > 0f) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                paint.setColor(set.getColor(i));
                float sweep = set.getEntryForIndex(i).getValue() / total * 360f;
                canvas.drawArc(circle, angle, sweep, true, paint);
                angle += sweep;
            }
            if (set.getSliceSpace() > 0f) {
                // The gaps are white lines from the centre along each slice edge.
                paint.setColor(Color.WHITE);
                // MPAndroidChart leaves real gaps by shrinking each slice, so the background shows
                // through them; these white lines only cover the slice edges.
                paint.setStrokeWidth(dp(set.getSliceSpace()));
                angle = mRotationAngle;
                for (int i = 0; i < set.getEntryCount(); i++) {
                    double rad = Math.toRadians(angle);
                    canvas.drawLine(circle.centerX(), circle.centerY(),
                            circle.centerX() + (float) Math.cos(rad) * radius,
                            circle.centerY() + (float) Math.sin(rad) * radius, paint);
                    angle += set.getEntryForIndex(i).getValue() / total * 360f;
                }
            }
        }
        if (mDrawHole) {
            paint.setColor(mTransparentCircleColor);
            paint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * mTransparentCircleRadiusPercent / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * mHoleRadiusPercent / 100f, paint);
        }

        // The name and the value of each slice sit half way across its ring, at its middle angle.
        if (total > 0f) {
            float labelRadius = mDrawHole ? radius * (100f + mHoleRadiusPercent) / 200f : radius * 0.6f;
            Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            angle = mRotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry e = set.getEntryForIndex(i);
                float sweep = e.getValue() / total * 360f;
                double rad = Math.toRadians(angle + sweep / 2f);
                float x = circle.centerX() + (float) Math.cos(rad) * labelRadius;
                float y = circle.centerY() + (float) Math.sin(rad) * labelRadius;
                labelPaint.setColor(mEntryLabelColor);
                labelPaint.setTextSize(dp(mEntryLabelTextSize));
                labelPaint.setTypeface(mEntryLabelTypeface);
                canvas.drawText(e.getLabel(), x, y, labelPaint);
                if (set.isDrawValuesEnabled()) {
                    labelPaint.setColor(mData.getValueTextColor());
                    labelPaint.setTextSize(dp(mData.getValueTextSize()));
                    labelPaint.setTypeface(mData.getValueTypeface());
                    float value = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                    canvas.drawText(mData.getFormattedValue(value), x, y + dp(mData.getValueTextSize() + 2f), labelPaint);
                }
                angle += sweep;
            }
        }
        drawLegend(canvas, circle.bottom);
    }
}
