package com.github.mikephil.charting.charts;

/*
 * Stand-in for MPAndroidChart's LineChart and BarLineChartBase (com.github.mikephil.charting,
 * v3.1.0; the library is not served by any registry): draws each data set as a line between its
 * points inside the view-port offsets, with the area under it filled when asked, the x-axis labels
 * under (or over) it and five left-axis labels beside it. The zoom and drag settings are kept as
 * given.
 */
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

    private final YAxis mAxisLeft = new YAxis();
    /**
     * This axis is kept for its settings but never drawn here, whereas MPAndroidChart draws
     * right-axis labels unless the axis is disabled.
     */
    private final YAxis mAxisRight = new YAxis();
    // Negative: not set, a default margin is used.
    private float mOffsetLeft = -1f, mOffsetTop = -1f, mOffsetRight = -1f, mOffsetBottom = -1f;
    /**
     * This starts true here, whereas MPAndroidChart leaves the grid background off until
     * setDrawGridBackground(true).
     */
    private boolean mDrawGridBackground = true;
    private boolean mDragEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private boolean mScaleEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Fixed margins (in pixels) between the view's edges and the plotted area.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        // Without setViewPortOffsets this stub uses fixed dp margins, whereas MPAndroidChart
        // computes the offsets from the size of the axis labels and the legend.
        RectF content = new RectF(
                mOffsetLeft >= 0 ? mOffsetLeft : dp(40f),
                mOffsetTop >= 0 ? mOffsetTop : dp(15f),
                getWidth() - (mOffsetRight >= 0 ? mOffsetRight : dp(15f)),
                getHeight() - (mOffsetBottom >= 0 ? mOffsetBottom : dp(30f)));
        if (mDrawGridBackground) {
            Paint background = new Paint();
            background.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, background);
        }

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
        }
        // The data's own minimum and maximum bound the axis here, whereas MPAndroidChart's YAxis
        // adds 10% space above and below by default.
        float yMin = mAxisLeft.getAxisMinimum(mData.getYMin());
        float yMax = mAxisLeft.getAxisMaximum(mData.getYMax());
        // A single point or a flat line still gets a range to spread over.
        float xRange = xMax > xMin ? xMax - xMin : 1f;
        float yRange = yMax > yMin ? yMax - yMin : 1f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (LineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) continue;
            float[] xs = new float[count];
            float[] ys = new float[count];
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = content.left + (e.getX() - xMin) / xRange * content.width();
                ys[i] = content.bottom - (e.getY() - yMin) / yRange * content.height();
                if (i == 0) line.moveTo(xs[i], ys[i]);
                else line.lineTo(xs[i], ys[i]);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[count - 1], content.bottom);
                fill.lineTo(xs[0], content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[i], ys[i], dp(set.getCircleRadius()) / 2f, paint);
                }
            }
        }

        mTextPaint.setColor(Color.BLACK);
        if (mXAxis.isEnabled() && mData.getDataSetCount() > 0) {
            // At most six labels, taken from the first line's points.
            LineDataSet first = mData.getDataSetByIndex(0);
            int count = first.getEntryCount();
            int step = Math.max((int) mXAxis.getGranularity(), (count + 5) / 6);
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setTypeface(mXAxis.getTypeface());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + dp(mXAxis.getTextSize() + 4f) : content.top - dp(4f);
            for (int i = 0; i < count; i += Math.max(step, 1)) {
                Entry e = first.getEntryForIndex(i);
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(e.getX()),
                        content.left + (e.getX() - xMin) / xRange * content.width(), y, mTextPaint);
            }
        }
        // This stub draws five labels at quarter steps of the exact range and no grid lines,
        // whereas MPAndroidChart picks rounded label values and draws grid lines unless
        // setDrawGridLines(false) is called.
        if (mAxisLeft.isEnabled()) {
            mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            mTextPaint.setTypeface(mAxisLeft.getTypeface());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= 4; i++) {
                float value = yMin + yRange * i / 4f;
                canvas.drawText(mAxisLeft.getValueFormatter().getFormattedValue(value),
                        content.left - dp(4f), content.bottom - content.height() * i / 4f, mTextPaint);
            }
        }
    }
}
