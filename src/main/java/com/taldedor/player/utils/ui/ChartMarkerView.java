package com.taldedor.player.utils.ui;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ArabicText;

/**
 * The box a chart shows over a selected point: the chart's label and the point's value, e.g.
 * "label: 12".
 */
public class ChartMarkerView extends MarkerView {

    private final String label;
    private final TextView tvContent;

    public ChartMarkerView(Context context, String label) {
        super(context, LayoutIds.custom_marker_view);
        this.label = label;
        tvContent = (TextView) findViewById(ViewIds.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The value is cut to a whole number before its digits are localized, so 12.7 shows as 12.
        tvContent.setText(label + ": " + ArabicText.localizeDigits(String.valueOf((long) e.getY())));
        // The base call measures and lays out the box, so the text is set before it.
        super.refreshContent(e, highlight);
    }

    /**
     * Centres the box over the point, above it.
     */
    @Override
    public MPPointF getOffset() {
        // A 120x40 box gives the offset (-60, -40): centred on the point and resting on top of it.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
