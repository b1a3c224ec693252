package com.taldedor.player.utils.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Adapter-backed list that stacks children top to bottom at a pixel scroll offset. Only on-screen
 * items stay attached, and removed views are reused through recycledViews. The child at position i
 * shows adapter item firstIndex + 1 + i.
 */
public class VerticalListView extends CustomListView {

    public boolean scrollEnabled = true;
    /**
     * scroller used for flinging
     */
    protected Scroller scroller;

    /**
     * keeps the index of the item just before the first child in layout
     */
    private int firstIndex = -1;
    /**
     * keeps the index of the next item to add to layout
     */
    private int nextIndex = 0;
    /**
     * keeps the offset from top of the first child
     */
    private int firstChildTop = 0;
    /**
     * keeps the scroll position of the previous layout pass
     */
    protected int previousScrollY;
    /**
     * keeps the scroll position in pixels
     */
    protected int scrollY;
    /**
     * keeps the max value for scroll position
     */
    private int maxScrollY = Integer.MAX_VALUE;
    /**
     * keeps track of all recyclable views
     */
    private Queue recycledViews = new LinkedList();
    /**
     * recognizes the gestures
     */
    private GestureDetector gestureDetector;
    /**
     * called when an item is clicked
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * called when an item is long clicked
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * called when an item is selected
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    /**
     * Resets all fields to their initial states.
     */
    private synchronized void initState() {
        // Attached children always cover adapter items firstIndex + 1 to nextIndex - 1, so -1 and
        // 0 mean none. maxScrollY stays unbounded until the last item has been laid out once.
        firstIndex = -1;
        nextIndex = 0;
        firstChildTop = 0;
        previousScrollY = 0;
        scrollY = 0;
        maxScrollY = Integer.MAX_VALUE;
        // A new Scroller and detector are built on every reset, so any running fling is dropped.
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public VerticalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * set when the adapter's data has changed
     */
    private boolean dataChanged = false;
    /**
     * handles data changes
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only the flag is set here. The rebuild happens in onLayout under the same lock.
            synchronized (VerticalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, this also discards the scroll position.
            resetViews();
            invalidate();
            requestLayout();
        }
    };
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        /**
         * child view under the last touch and its index among the children
         */
        private View selectedView;
        private int selectedIndex;

        /**
         * determines if {@link MotionEvent} is inside a {@link View}'s bounds
         *
         * @param e the event to check
         * @param v the view to check
         * @return true if it's inside, false otherwise
         */
        private boolean isInside(MotionEvent e, View v) {
            // Raw coordinates are tested against on-screen bounds, so this view's own position
            // does not matter.
            return getScreenBounds(v).contains((int) e.getRawX(), (int) e.getRawY());
        }

        /**
         * @param v {@link View} to return bounds
         * @return the bounds of v on screen
         */
        private Rect getScreenBounds(View v) {
            Rect bounds = new Rect();
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            bounds.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
            return bounds;
        }

        /**
         * gets selected view and index
         *
         * @param e {@link MotionEvent} generated
         */
        private void updateSelection(MotionEvent e) {
            // Every child is deselected. selectedView keeps the last child that contains the
            // event, and is null when none does.
            selectedView = null;
            selectedIndex = -1;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setSelected(false);
                if (isInside(e, child)) {
                    selectedView = child;
                    selectedIndex = i;
                }
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            updateSelection(e);
            if (selectedView != null) {
                selectedView.setSelected(true);
            }
            // Returning true from onDown lets the detector deliver the later scroll and fling
            // callbacks.
            return stopFlingOnDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return startFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            updateSelection(e);
            if (itemLongClickListener != null && selectedView != null) {
                // Positions are adapter indices: with firstIndex 4, the third child (selectedIndex
                // 2) is item 7.
                itemLongClickListener.onItemLongClick(VerticalListView.this,
                        selectedView,
                        firstIndex + 1 + selectedIndex,
                        adapter.getItemId(firstIndex + 1 + selectedIndex));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            updateSelection(e1);
            synchronized (VerticalListView.this) {
                // distanceY is positive when the finger moves up, which scrolls the content
                // forward. onLayout clamps the result to 0..maxScrollY and applies it.
                scrollY += (int) distanceY;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            updateSelection(e);
            if (selectedView == null) {
                return true;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(VerticalListView.this,
                        selectedView,
                        firstIndex + 1 + selectedIndex,
                        adapter.getItemId(firstIndex + 1 + selectedIndex));
            }
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(VerticalListView.this,
                        selectedView,
                        firstIndex + 1 + selectedIndex,
                        adapter.getItemId(firstIndex + 1 + selectedIndex));
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            updateSelection(e);
            // The tap is left unhandled here; clicks are reported from onSingleTapConfirmed.
            return false;
        }

    };

    /**
     * @param child         {@link View}
     * @param viewPosition  {@link View} position at which the {@link View} will be attached
     */
    private void attachView(View child, int viewPosition) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Children without params get MATCH_PARENT, but the measure below still caps them at
            // this view's size.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout does not request another layout while onLayout runs.
        addViewInLayout(child, viewPosition, params, true);
        // AT_MOST lets each child take its content height, up to the list height.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    /**
     * fills the layout with valid items when needed
     *
     * @param deltaY the scroll offset from previous filled layout
     */
    private void fillLayout(final int deltaY) {
        // deltaY is the shift not yet applied to the children, so edges are tested where they will
        // end up. Below is filled before above.
        final View lastChild = getChildAt(getChildCount() - 1);
        final int bottomEdge = (lastChild != null) ? lastChild.getBottom() : 0;
        fillBelow(bottomEdge, deltaY);
        final View firstChild = getChildAt(0);
        final int topEdge = (firstChild != null) ? firstChild.getTop() : 0;
        fillAbove(topEdge, deltaY);
    }

    /**
     * fills the layout below the lowest view
     *
     * @param bottomEdge the bottom edge of lowest view
     * @param deltaY     the scroll offset from previous filled layout
     */
    private void fillBelow(int bottomEdge, final int deltaY) {
        // Items are added until the projected bottom reaches the view height or the adapter runs
        // out. A null from poll() means no view is available to reuse.
        while (bottomEdge + deltaY < getHeight() && nextIndex < adapter.getCount()) {
            final View newBottomChild = adapter.getView(nextIndex, (View) recycledViews.poll(), this);
            attachView(newBottomChild, -1);
            bottomEdge += newBottomChild.getMeasuredHeight();
            if (nextIndex == adapter.getCount() - 1) {
                // Once the last item is attached, maxScrollY is the scroll at which its bottom
                // meets the view's bottom. For example, previousScrollY 300, bottomEdge 1500 and
                // height 1000 give 800.
                maxScrollY = previousScrollY + bottomEdge - getHeight();
            }
            // Content shorter than the view yields a negative value, and 0 keeps the scroll range
            // empty.
            if (maxScrollY < 0) {
                maxScrollY = 0;
            }
            nextIndex++;
        }
    }

    /**
     * fills the layout above the top most view
     *
     * @param topEdge    the top edge of top most view
     * @param deltaY     the scroll offset from previous filled layout
     */
    private void fillAbove(int topEdge, final int deltaY) {
        // Items are prepended while the projected top of the first child is still below the top
        // edge.
        while (topEdge + deltaY > 0 && firstIndex >= 0) {
            final View newLeftView = adapter.getView(firstIndex, (View) recycledViews.poll(), this);
            attachView(newLeftView, 0);
            topEdge -= newLeftView.getMeasuredHeight();
            firstIndex--;
            // firstChildTop moves up by each inserted height, so stacking starts at the new first
            // child.
            firstChildTop -= newLeftView.getMeasuredHeight();
        }
    }

    /**
     * layout child views shift them by the offset difference
     *
     * @param deltaY delta Y
     */
    private void layoutChildren(int deltaY) {

        if (getChildCount() > 0) {
            // Each pass restacks all children from firstChildTop rather than offsetting them one
            // by one.
            firstChildTop += deltaY;
            int currentY = firstChildTop;
            int childIndex = 0;

            while (childIndex < getChildCount()) {
                final View child = getChildAt(childIndex);
                int childHeight = child.getMeasuredHeight();
                child.layout(0, currentY, child.getMeasuredWidth(), currentY + childHeight);
                // The next child starts after this child's measured height.
                currentY += childHeight;
                childIndex++;
            }
        }
    }

    /**
     * removes and recycles the offscreen views
     *
     * @param deltaY difference between current top and previous scroll point to check if view is offscreen
     */
    private void recycleOffscreenViews(int deltaY) {
        View topChild = getChildAt(0);
        while (topChild != null) {
            // A child whose bottom would sit at or above the top after the shift is removed.
            // firstChildTop advances by its height so the remaining children keep their place.
            if (topChild.getBottom() + deltaY <= 0) {
                firstChildTop += topChild.getMeasuredHeight();
                recycledViews.offer(topChild);
                removeViewInLayout(topChild);
                firstIndex++;
                topChild = getChildAt(0);
            } else {
                break;
            }
        }

        View bottomChild = getChildAt(getChildCount() - 1);
        while (bottomChild != null) {
            // A child whose top would sit at or past the bottom edge is removed. nextIndex steps
            // back so that item is fetched again when it scrolls into view.
            if (bottomChild.getTop() + deltaY >= getHeight()) {
                recycledViews.offer(bottomChild);
                removeViewInLayout(bottomChild);
                nextIndex--;
                bottomChild = getChildAt(getChildCount() - 1);
            } else {
                break;
            }
        }
    }

    /**
     * Re initialises state and views
     */
    private synchronized void resetViews() {
        initState();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * forwards the touch events to {@link #gestureDetector}
     *
     * @param event {@link MotionEvent} generated by touch screen
     * @return true if event is handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children see each event first, and the detector sees every event too, so dragging works
        // over clickable items.
        boolean handled = super.dispatchTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * stops a running fling when the screen is touched
     */
    protected boolean stopFlingOnDown(MotionEvent e) {
        // Touching the list stops a running fling where it is.
        scroller.forceFinished(true);
        return true;
    }

    /**
     * starts a vertical fling with the given velocity
     */
    protected boolean startFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (VerticalListView.this) {
            // The fling range is -10..maxScrollY, and onLayout clamps anything below 0 back to 0.
            scroller.fling(0, scrollY, 0, (int) -velocityY, 0, 0, -10, maxScrollY);
        }
        requestLayout();

        return true;
    }

    /**
     * recycles, fills and positions the children for the current scroll position
     */
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null) {
            return;
        }

        // The scroll offset survives a data change. With an old offset of 500, items are fetched
        // again from index 0 and shifted up by 500.
        if (dataChanged) {
            int oldScroll = previousScrollY;
            initState();
            removeAllViewsInLayout();
            scrollY = oldScroll;
            dataChanged = false;
        }

        // An active fling overrides the touch scroll position.
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
        }

        // Hitting either end of 0..maxScrollY also stops the fling.
        if (scrollY <= 0) {
            scrollY = 0;
            scroller.forceFinished(true);
        }
        if (scrollY >= maxScrollY) {
            scrollY = maxScrollY;
            scroller.forceFinished(true);
        }
        // Scrolling 30 px further down gives dy = -30, which moves the children up.
        int dy = previousScrollY - scrollY;

        // Recycling runs before filling so freed views can be reused. All three steps measure dy
        // against the children's positions before the shift.
        recycleOffscreenViews(dy);

        fillLayout(dy);

        layoutChildren(dy);

        previousScrollY = scrollY;

        // While a fling is running, another layout pass is posted so scrolling continues frame by
        // frame.
        if (!scroller.isFinished()) {
            post(new Runnable() {

                @Override
                public void run() {
                    requestLayout();

                }
            });
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only the previous adapter is unregistered. The new one must be non-null because it is
        // registered right away.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        resetViews();
    }
}
