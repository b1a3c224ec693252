/*
 * Lets the scroll view take over a touch gesture from its children only when a scroll movement is
 * more vertical than horizontal, so children dragged sideways keep receiving their events.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new VerticalScrollListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isVerticalScroll = gestureDetector.onTouchEvent(ev);
        // Both results are computed before they are combined, so the scroll view's own intercept
        // tracking sees every event, including the down that starts a gesture.
        boolean intercept = super.onInterceptTouchEvent(ev);
        return isVerticalScroll && intercept;
    }

    class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
