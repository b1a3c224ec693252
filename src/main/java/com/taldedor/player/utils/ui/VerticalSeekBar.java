/*
 * A seek bar is drawn, measured and sized with its axes swapped so that it stands vertically. The
 * flag read from attributes picks the direction: rotated clockwise with progress growing downward,
 * or counter-clockwise with progress growing upward. An optional text label is painted beside the
 * thumb after the bar itself. Touch input is handled here rather than by the superclass, reporting
 * start and stop of tracking to the stored change listener and thumb taps to a separate click
 * listener.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import app.util.ArabicText;
import app.util.DisplayUtils;

import app.res.ColorIds;
import app.res.StyleableIds;

public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Kept here as well because onTouchEvent calls the tracking callbacks itself.
     */
    private OnSeekBarChangeListener seekBarListener;
    private boolean upDown = true;

    public String getThumbText() {
        return thumbText;
    }

    private String thumbText;
    private Paint textPaint;
    private OnClickListener thumbClickListener;
    private int touchSlop;
    private Point thumbOffset;
    /**
     * True only while setProgressFromUser runs, so listener callbacks made during that call can
     * tell a touch-driven change from a programmatic one.
     */
    public boolean userProgress;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * With no attributes, or without the attribute set, the direction defaults to downward.
     */
    private void readAttributes(final AttributeSet attrs, final int defStyle) {
        if (attrs != null) {
            final TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.VerticalSeekBar, defStyle, 0);
            upDown = array.getBoolean(StyleableIds.VerticalSeekBar_upDown, true);
            array.recycle();
        }

        // Minimum finger travel in pixels before a press on the thumb becomes a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(ArabicText.getTypeface("IRANYekanMobileMedium.ttf"));
        textPaint.setColor(ContextCompat.getColor(getContext(), ColorIds.player_color));
        textPaint.setShadowLayer(1, 0, 1, Color.WHITE);

        // Pixel shift applied to the label's drawn position.
        thumbOffset = new Point(DisplayUtils.dpToPx(-4), DisplayUtils.dpToPx(-2));
    }

    private synchronized void setProgressFromUser(int progress) {
        userProgress = true;
        super.setProgress(progress);
        // Re-sends the current size so the superclass repositions thumb and track; the override
        // below swaps width and height again.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        userProgress = false;
    }

    public void setThumbText(String txt) {
        thumbText = txt;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        // Turns the canvas so the horizontally drawn bar runs along the view's height, starting
        // from the top when clockwise and from the bottom otherwise.
        if (upDown) {
            c.rotate(90);
            c.translate(0, -getWidth());
        } else {
            c.rotate(-90);
            c.translate(-getHeight(), 0);
        }
        super.onDraw(c);

        if (thumbText != null && getMax() != 0) {
            // Longer labels get smaller text: a three-character label is drawn at 20 - 6 = 14 dp.
            textPaint.setTextSize(DisplayUtils.dpToPx(20 - thumbText.length() * 2));
            textPaint.getTextBounds(thumbText, 0, thumbText.length(), textBounds);

            // This reverses the rotation above so the label is placed in the view's own axes.
            if (upDown) {
                c.translate(0, getWidth());
                c.rotate(-90);
            } else {
                c.translate(getHeight(), 0);
                c.rotate(90);
            }

            int thumbWidth = 0;
            int thumbHeight = 0;
            if (getThumb() != null) {
                thumbWidth = getThumb().getIntrinsicWidth();
                thumbHeight = getThumb().getIntrinsicHeight();
            }
            // Position along the bar in pixels with integer division; with max 100, progress 30,
            // height 400 and end paddings of 10 each, the downward bar gives 30 * 380 / 100 = 114,
            // the upward one 70 * 380 / 100 = 266.
            int shownProgress = upDown ? getProgress() : getMax() - getProgress();
            int progressPosition = shownProgress * (getHeight() - getPaddingRight() - getPaddingLeft()) / getMax();
            // The thumb's intrinsic height is its width on screen after rotation, so the label is
            // centred across it and placed half a thumb below the progress point.
            c.drawText(thumbText,
                    (thumbHeight - textBounds.width()) / 2 + thumbOffset.x,
                    progressPosition + (thumbWidth / 2) + thumbOffset.y,
                    textPaint);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures as a horizontal bar with the specs exchanged, and the result is
        // swapped back so the bar's length becomes the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /**
     * Per-gesture state for the downward mode, cleared on up and cancel.
     */
    boolean touchingThumb = false;

    float touchDownY = 0;

    private boolean dragging = false;

    /**
     * Reused by every draw to hold the label's measured bounds.
     */
    Rect textBounds = new Rect();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // In the upward mode any touch jumps the progress: with max 100 and height 400, y = 100
        // gives 100 - 25 = 75; tracking callbacks are never sent here.
        if (!upDown) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    setProgressFromUser(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    break;
            }
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getMax() > 0) {
                        // Integer math runs before the widening, e.g. 50 * 400 / 100 = 200; with a
                        // thumb offset of 10 the press must land between 185 and 215.
                        double thumbPosition = getProgress() * getHeight() / getMax();
                        if (thumbPosition - getThumbOffset() * 1.5 <= event.getY() && event.getY() <= thumbPosition + getThumbOffset() * 1.5) {
                            touchingThumb = true;
                            touchDownY = event.getY();
                            return true;
                        }
                    }
                    return false;

                case MotionEvent.ACTION_MOVE:
                    if (touchingThumb) {
                        // The start callback is sent once, when the finger first moves past the
                        // slop.
                        if (!dragging && Math.abs(touchDownY - event.getY()) > touchSlop) {
                            dragging = true;
                            if (seekBarListener != null) {
                                seekBarListener.onStartTrackingTouch(this);
                            }
                        }
                        if (dragging) {
                            // With y = 300, height 400 and max 100 the progress becomes 75.
                            setProgressFromUser(((int) (event.getY() * getMax() / getHeight())));
                        }
                        return true;
                    }
                    break;

                // A release after a drag commits the final position; a release on the thumb
                // without dragging counts as a thumb click.
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        setProgressFromUser(((int) (event.getY() * getMax() / getHeight())));
                        if (seekBarListener != null) {
                            seekBarListener.onStopTrackingTouch(this);
                        }
                        touchingThumb = false;
                        dragging = false;
                        return true;
                    } else if (touchingThumb) {
                        touchingThumb = false;
                        if (thumbClickListener != null) {
                            thumbClickListener.onClick(this);
                        }
                    }
                    break;

                // The stop callback is sent only if a drag had started.
                case MotionEvent.ACTION_CANCEL:
                    if (dragging && seekBarListener != null) {
                        seekBarListener.onStopTrackingTouch(this);
                    }
                    touchingThumb = false;
                    dragging = false;
                    break;
            }
            return false;
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Programmatic changes also reposition the rotated thumb.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBarListener = onSeekBarChangeListener;
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Only fires in the downward mode, on a tap that starts on the thumb and never passes the
     * slop.
     */
    public void setOnThumbClickListener(OnClickListener onThumbClickListener) {
        thumbClickListener = onThumbClickListener;
    }
}
