/*
 * highlightValues: The highlights are stored but never drawn here, whereas MPAndroidChart marks
 * the highlighted values on the chart.
 */
package com.github.mikephil.charting.charts;

/*
 * Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting, v3.1.0; the library is not
 * served by any registry): a view that holds its data and draws it once, without touch handling,
 * animation or markers. The touch and animation settings are kept as given.
 */
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;
    private final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    private MarkerView mMarker;
    private boolean mTouchEnabled = true;
    private boolean mDragDecelerationEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mHighlightPerTapEnabled = true;
    private Highlight[] mIndicesToHighlight;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /**
     * The marker is kept but never drawn in this stub, whereas MPAndroidChart draws it over each
     * highlighted value.
     */
    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        mDragDecelerationFrictionCoef = newValue;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    /**
     * The stand-in does not animate: the chart is drawn in its final state at once.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * The duration is ignored here, as it is in animateX, whereas MPAndroidChart grows the values
     * along y over that many milliseconds.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        drawChart(canvas);
    }

    protected abstract void drawChart(Canvas canvas);

    /**
     * The height the legend rows take, one row for each entry; 0 when the legend is off.
     */
    protected float getLegendHeight() {
        if (!mLegend.isEnabled()) return 0f;
        return mLegend.getEntries().length * dp(mLegend.getTextSize() + 6f) + dp(mLegend.getYOffset());
    }

    /**
     * Draws the legend entries one under the other from top: a coloured shape, then the text.
     */
    protected void drawLegend(Canvas canvas, float top) {
        if (!mLegend.isEnabled()) return;
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float rowHeight = dp(mLegend.getTextSize() + 6f);
        float y = top + dp(mLegend.getYOffset());
        for (LegendEntry entry : mLegend.getEntries()) {
            float formSize = dp(Float.isNaN(entry.formSize) ? mLegend.getFormSize() : entry.formSize);
            float textWidth = mTextPaint.measureText(entry.label);
            // RIGHT falls to the left edge like LEFT in this stub, whereas MPAndroidChart puts a
            // right-aligned legend against the right edge.
            float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER
                    ? (getWidth() - formSize - dp(4f) - textWidth) / 2f : dp(8f);
            formPaint.setColor(entry.formColor);
            RectF form = new RectF(x, y + (rowHeight - formSize) / 2f, x + formSize, y + (rowHeight + formSize) / 2f);
            if (entry.form == Legend.LegendForm.CIRCLE)
                canvas.drawOval(form, formPaint);
            else
                canvas.drawRect(form, formPaint);
            canvas.drawText(entry.label, form.right + dp(4f), y + rowHeight - dp(4f), mTextPaint);
            y += rowHeight;
        }
    }
}
