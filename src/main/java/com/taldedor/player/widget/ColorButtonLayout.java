/*
 * A LinearLayout that swaps its background between a normal and a pressed drawable while it is
 * touched. Both drawables come from XML attributes or the setters. The touch listener returns
 * false, so the touch still goes on to the layout's normal handling, such as click listeners. The
 * background swap happens only when both drawables are set.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.res.StyleableIds;

public class ColorButtonLayout extends LinearLayout {

    /**
     * Also applied at once as the current background whenever it is set.
     */
    private Drawable normalBackground;
    Drawable pressedBackground;

    public ColorButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        setupTouchListener();
    }

    public ColorButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        setupTouchListener();
    }

    private void setupTouchListener() {
        setBackground(getNormalBackground());
        // The lambda discards handleTouch's result and returns false, so the listener never
        // consumes the event.
        setOnTouchListener((view, event) -> {
            handleTouch(view, event);
            return false;
        });
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext()
                .obtainStyledAttributes(attrs,
                        StyleableIds.ColorButtonLayout,
                        0, 0);
        // The normal drawable becomes the current background here; a missing attribute yields a
        // null drawable and disables swapping.
        setNormalBackground(a.getDrawable(StyleableIds.ColorButtonLayout_normalBackground));
        setPressedBackground(a.getDrawable(StyleableIds.ColorButtonLayout_pressedBackground));
        a.recycle();
    }

    private boolean handleTouch(View view, MotionEvent event) {
        if (normalBackground != null && pressedBackground != null)
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundDrawable(getPressedBackground());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundDrawable(getNormalBackground());
                    break;
            }
        return false;
    }

    public Drawable getNormalBackground() {
        return normalBackground;
    }

    public Drawable getPressedBackground() {
        return pressedBackground;
    }

    public void setNormalBackground(Drawable normalBackground) {
        this.normalBackground = normalBackground;
        this.setBackground(normalBackground);
    }

    public void setNormalBackgroundResource(int normalBackgroundId) {
        // Lets the framework resolve the resource, then keeps the resulting drawable as the normal
        // one.
        this.setBackgroundResource(normalBackgroundId);
        normalBackground = getBackground();
    }

    public void setPressedBackground(Drawable pressedBackground) {
        this.pressedBackground = pressedBackground;
    }

    public void setPressedBackgroundResource(int pressedBackgroundId) {
        // Loads the pressed drawable through setBackgroundResource and then restores the previous
        // background, so the layout keeps looking normal until it is touched.
        Drawable currentBackground = getBackground();
        this.setBackgroundResource(pressedBackgroundId);
        pressedBackground = getBackground();
        this.setBackground(currentBackground);
    }

    public void setEnable(boolean enable) {
    }
}
