/*
 * View that draws a row of dots, one per page of a ViewPager's adapter, plus a dot in a second
 * colour that slides between them as the pager scrolls. setViewPager makes this view the pager's
 * page-change listener and its adapter's data-set observer. A change in the page count re-measures
 * and redraws, and the scroll callbacks update currentPage and pageOffset and redraw. onMeasure
 * and onDraw use the same spacing, dots of dotDiameter separated by dotGap. Until a pager with an
 * adapter is set, the page count is 0 and nothing is drawn.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.res.StyleableIds;

/**
 * Draws one dot per page of a ViewPager; the selected dot follows the pager as it is swiped.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Every dot is first filled with the unselected paint; the selected paint is drawn on top of
     * one of them afterwards.
     */
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotDiameter;
    private int dotGap;
    private ViewPager viewPager;
    /**
     * The selected dot sits at position currentPage + pageOffset, where pageOffset is the pager's
     * scroll fraction toward the next page.
     */
    private int currentPage;
    private float pageOffset;

    /**
     * The width depends on the page count, so a change to the adapter's data needs a new layout
     * pass as well as a redraw.
     */
    private final DataSetObserver pageCountObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.InkPageIndicator, defStyle, 0);
        // Defaults are 8dp dots and 12dp gaps, converted to pixels with the screen density; the
        // colours default to translucent white and opaque white.
        dotDiameter = a.getDimensionPixelSize(StyleableIds.InkPageIndicator_ipi_dotDiameter, (int) (8 * density));
        dotGap = a.getDimensionPixelSize(StyleableIds.InkPageIndicator_ipi_dotGap, (int) (12 * density));
        unselectedPaint.setColor(a.getColor(StyleableIds.InkPageIndicator_ipi_pageIndicatorColor, 0x8affffff));
        selectedPaint.setColor(a.getColor(StyleableIds.InkPageIndicator_ipi_currentPageIndicatorColor, 0xffffffff));
        a.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        // The previous pager and its adapter are released first, so they stop sending callbacks to
        // this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            if (this.viewPager.getAdapter() != null)
                this.viewPager.getAdapter().unregisterDataSetObserver(pageCountObserver);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        if (viewPager.getAdapter() != null)
            viewPager.getAdapter().registerDataSetObserver(pageCountObserver);
        // The indicator starts on the pager's current page with no scroll offset.
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setSelectedColour(int colour) {
        selectedPaint.setColor(colour);
        invalidate();
    }

    public void setUnselectedColour(int colour) {
        unselectedPaint.setColor(colour);
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Three pages with 8px dots, 12px gaps and no padding give 3*8 + 2*12 = 48px. Math.max
        // keeps zero pages from subtracting a gap, leaving only the padding.
        int width = getPaddingLeft() + getPaddingRight() + count * dotDiameter + Math.max(0, count - 1) * dotGap;
        int height = getPaddingTop() + getPaddingBottom() + dotDiameter;
        // resolveSize lets the parent's measure spec cap or replace the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0)
            return;
        float radius = dotDiameter / 2f;
        // The dots are centred in the view whatever width it was given.
        float contentWidth = count * dotDiameter + (count - 1) * dotGap;
        // The dot row is centred within the space between the paddings, so extra width given by
        // the parent is split evenly on both sides.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(left + radius + i * (dotDiameter + dotGap), centerY, radius, unselectedPaint);
        // Dot i is centred at left + radius + i*(dotDiameter + dotGap). With 8px dots, 12px gaps,
        // currentPage 1 and pageOffset 0.5, the selected dot is at left + 4 + 1.5*20 = left + 34,
        // halfway between dots 1 and 2.
        float selectedX = left + radius + (currentPage + pageOffset) * (dotDiameter + dotGap);
        canvas.drawCircle(selectedX, centerY, radius, selectedPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, position is the leftmost visible page and positionOffset is how far the
        // pager has moved toward the next one.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Clearing the offset puts the dot exactly on the chosen page.
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    /**
     * Only position and offset are needed, so scroll state changes are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
