/*
 * Places children one after another along a flow direction and wraps to a new line when the next
 * child would pass the available size or when a child asks for a new line. Orientation 0 flows in
 * rows from left to right; any other value flows in columns from top to bottom, and onMeasure then
 * swaps the axes. onMeasure works out every child's position and stores it in that child's
 * LayoutParams; onLayout only applies those positions, so it relies on a measure pass having run
 * first. Spacing comes from each child's own params when set, otherwise from the layout's
 * defaults.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.res.StyleableIds;

@SuppressWarnings("unused")
public class FlowLayout extends ViewGroup {
    /**
     * Default gap in pixels after each child along a row; per-child spacing in LayoutParams
     * overrides it.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    // 0 = horizontal, otherwise vertical
    private int orientation = 0;
    /**
     * When set, drawChild overlays markers showing spacing and line breaks after drawing each
     * child.
     */
    private boolean debugDraw = false;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        return paint;
    }

    /**
     * Draws one arrow for the gap to the right of the child and one for the gap below it. Yellow
     * means the child's own spacing and green means the layout default. A red tick marks a child
     * that forces a new line.
     */
    private void drawDebugMarkers(Canvas canvas, View child) {
        if (!debugDraw)
            return;

        Paint horizontalPaint = createPaint(Color.YELLOW);
        Paint horizontalPaintDefault = createPaint(Color.GREEN);
        Paint verticalPaint = horizontalPaint;
        Paint verticalPaintDefault = horizontalPaintDefault;

        // new line marker paint
        Paint newLinePaint = createPaint(Color.RED);

        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) child.getLayoutParams();

        if (lp.horizontalSpacing > 0) {
            float x = child.getRight();
            float y = child.getTop() + child.getHeight() / 2f;
            canvas.drawLine(x, y, lp.horizontalSpacing + x, y, horizontalPaint);
            canvas.drawLine(x + lp.horizontalSpacing - 4, y - 4, x + lp.horizontalSpacing, y, horizontalPaint);
            canvas.drawLine(x + lp.horizontalSpacing - 4, y + 4, x + lp.horizontalSpacing, y, horizontalPaint);
        } else if (horizontalSpacing > 0) {
            float x = child.getRight();
            float y = child.getTop() + child.getHeight() / 2f;
            canvas.drawLine(x, y, x + horizontalSpacing, y, horizontalPaintDefault);
            canvas.drawLine(x + horizontalSpacing - 4, y - 4, x + horizontalSpacing, y, horizontalPaintDefault);
            canvas.drawLine(x + horizontalSpacing - 4, y + 4, x + horizontalSpacing, y, horizontalPaintDefault);
        }

        if (lp.verticalSpacing > 0) {
            float x = child.getLeft() + child.getWidth() / 2f;
            float y = child.getBottom();
            canvas.drawLine(x, y, x, y + lp.verticalSpacing, verticalPaint);
            canvas.drawLine(x - 4, y + lp.verticalSpacing - 4, x, y + lp.verticalSpacing, verticalPaint);
            canvas.drawLine(x + 4, y + lp.verticalSpacing - 4, x, y + lp.verticalSpacing, verticalPaint);
        } else if (verticalSpacing > 0) {
            float x = child.getLeft() + child.getWidth() / 2f;
            float y = child.getBottom();
            canvas.drawLine(x, y, x, y + verticalSpacing, verticalPaintDefault);
            canvas.drawLine(x - 4, y + verticalSpacing - 4, x, y + verticalSpacing, verticalPaintDefault);
            canvas.drawLine(x + 4, y + verticalSpacing - 4, x, y + verticalSpacing, verticalPaintDefault);
        }

        if (lp.newLine) {
            // The tick crosses the line's leading edge: vertical at the left in rows, horizontal
            // at the top in columns.
            if (orientation == 0) {
                float x = child.getLeft();
                float y = child.getTop() + child.getHeight() / 2f;
                canvas.drawLine(x, y - 6, x, y + 6, newLinePaint);
            } else {
                float x = child.getLeft() + child.getWidth() / 2f;
                float y = child.getTop();
                canvas.drawLine(x - 6, y, x + 6, y, newLinePaint);
            }
        }
    }

    private int horizontalSpacingOf(LayoutParams lp) {
        // NO_SPACING (-1) means the child gave no value, so the layout-wide default is used.
        return (lp.hasHorizontalSpacing()) ? lp.horizontalSpacing : horizontalSpacing;
    }

    private int verticalSpacingOf(LayoutParams lp) {
        return (lp.hasVerticalSpacing()) ? lp.verticalSpacing : verticalSpacing;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.FlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(StyleableIds.FlowLayout_horizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(StyleableIds.FlowLayout_verticalSpacing, 0);
            orientation = a.getInteger(StyleableIds.FlowLayout_orientation, 0);
            debugDraw = a.getBoolean(StyleableIds.FlowLayout_debugDraw, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes the framework convert foreign params through
        // generateLayoutParams(ViewGroup.LayoutParams). That copy has no spacing of its own and no
        // newLine flag.
        return p instanceof FlowLayout.LayoutParams;
    }

    @Override
    public FlowLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugMarkers(canvas, child);
        return more;
    }

    @Override
    protected FlowLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayout.LayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Uses the positions stored by onMeasure; padding is already included in lp.x and
            // lp.y.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available space minus padding; children are measured against this, and the wrap test
        // uses it along the flow direction.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthX;
        int heightY;

        int sizeX;
        int modeX;
        // In "X"/"Y" terms, X is the flow direction and Y the direction lines stack in; a vertical
        // flow uses the height as the line length.
        if (orientation == 0) {
            sizeX = width;
            modeX = widthMode;
        } else {
            sizeX = height;
            modeX = heightMode;
        }

        // Widest line end along X, without trailing spacing; this becomes the content extent along
        // the flow.
        int widestX = 0;
        // running position along the line, including spacing
        int lineX = 0;
        // start of the current line across the flow direction
        int lineY = 0;
        // thickness of the current line, including spacing
        int paddingY = 0;
        // thickness of the current line, without spacing
        int lineThickness = 0;

        // Far edge of the last line placed, without its trailing spacing; this becomes the content
        // extent across lines.
        int maxChildY = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            // An EXACTLY parent size becomes AT_MOST, so a child can be smaller than the whole
            // line instead of being forced to fill it.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int totalHorizontalSpacing;
            final int totalVerticalSpacing;
            final int childWidth;
            final int childHeight;

            // In vertical flow, the spacings and measured sizes are swapped so the rest of the
            // loop only deals with X and Y.
            if (orientation == 0) {
                totalHorizontalSpacing = horizontalSpacingOf(lp);
                totalVerticalSpacing = verticalSpacingOf(lp);
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
            } else {
                totalHorizontalSpacing = verticalSpacingOf(lp);
                totalVerticalSpacing = horizontalSpacingOf(lp);
                childWidth = child.getMeasuredHeight();
                childHeight = child.getMeasuredWidth();
            }

            int childEndX = lineX + childWidth;
            // lineX already includes the gap after this child, but the overflow test below uses
            // only childEndX, so a trailing gap never causes a wrap.
            lineX = childEndX + totalHorizontalSpacing;

            // Wrap example: line length 300, gap 10, three children 100 wide. Ends are 100 and
            // 210, and the third would end at 320 > 300, so it starts a new line at X 0. Lines are
            // never wrapped when the size is UNSPECIFIED.
            if (lp.newLine || modeX != MeasureSpec.UNSPECIFIED && (childEndX > sizeX)) { // we should wrap line
                // The new line starts below the previous line's thickest child plus its spacing;
                // for the very first child paddingY is still 0.
                lineY += paddingY;
                paddingY = childHeight + totalVerticalSpacing;
                lineX = childWidth + totalHorizontalSpacing;
                lineThickness = childHeight;
                childEndX = childWidth;
            }
            // A line's offset to the next line comes from its thickest child plus that child's
            // spacing, not from the first child alone.
            paddingY = Math.max(paddingY, totalVerticalSpacing + childHeight);
            lineThickness = Math.max(lineThickness, childHeight);

            int posX;
            int posY;
            if (orientation == 0) {
                // childEndX - childWidth is the child's start along the line, so the child's
                // top-left corner is stored with padding added.
                posX = getPaddingLeft() + childEndX - childWidth;
                posY = getPaddingTop() + lineY;
            } else {
                posX = getPaddingLeft() + lineY;
                posY = getPaddingTop() + childEndX - childWidth;
            }
            lp.setPosition(posX, posY);

            widestX = Math.max(widestX, childEndX);
            // Overwritten for each visible child, so after the loop it holds the bottom of the
            // last line.
            maxChildY = lineY + lineThickness;
        }

        if (orientation == 0) {
            widthX = widestX;
            heightY = maxChildY;
        } else {
            widthX = maxChildY;
            heightY = widestX;
        }

        // resolveSize returns the spec size for EXACTLY, the smaller of content and spec for
        // AT_MOST, and the content size for UNSPECIFIED.
        setMeasuredDimension(resolveSize(widthX + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), resolveSize(heightY + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * -1 marks "not set"; getDimensionPixelSize returns it only when the attribute is absent.
         */
        private static int NO_SPACING = -1;
        private int horizontalSpacing = NO_SPACING;
        private int verticalSpacing = NO_SPACING;

        // position after layout
        private int x;
        private int y;

        /**
         * Forces this child to start a new line even when it would fit on the current one.
         */
        private boolean newLine = false;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // load attributes
            readAttributes(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Copies only width and height, so spacing stays unset and newLine stays false.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        private void readAttributes(Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.FlowLayout_LayoutParams);
            try {
                horizontalSpacing = a.getDimensionPixelSize(StyleableIds.FlowLayout_LayoutParams_layout_horizontalSpacing, NO_SPACING);
                verticalSpacing = a.getDimensionPixelSize(StyleableIds.FlowLayout_LayoutParams_layout_verticalSpacing, NO_SPACING);
                newLine = a.getBoolean(StyleableIds.FlowLayout_LayoutParams_layout_newLine, false);
            } finally {
                a.recycle();
            }
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != NO_SPACING;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != NO_SPACING;
        }

        /**
         * Called by FlowLayout.onMeasure; the values are absolute within the parent, padding
         * included.
         */
        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
