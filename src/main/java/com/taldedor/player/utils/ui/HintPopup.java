/*
 * Wraps the activity's existing content view inside itself and becomes the activity's content, so
 * hint overlays can be stacked on top of the app's screen. Child 0 always holds the original
 * content, and each hint adds one full-screen layer after it. showHint turns the target view into
 * a rectangle in this layout's coordinates. addHintViews then builds the layer: a highlighted hole
 * over that rectangle, four dimmed strips around it, an optional arrow and the hint bubble.
 * Removing every layer after child 0 dismisses the hints and then runs the stored onDismiss
 * callback.
 */
package com.taldedor.player.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;

import app.util.DisplayUtils;
import app.util.ArabicText;

import app.res.DrawableIds;
import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;

public class HintPopup extends RelativeLayout implements View.OnClickListener {
    LayoutInflater inflater;
    /**
     * When false, taps on a hint layer are ignored, and only dismiss() or dismissSilently() remove
     * the hints.
     */
    private boolean clickToHide;

    /**
     * Size used to fit the dimmed strips and the bubble; taken from DisplayUtils at construction
     * and then replaced by this layout's own size on every onMeasure.
     */
    int screenHeight, screenWidth;
    /**
     * ARGB colour: partly transparent black, so the content around the highlighted rectangle stays
     * visible but darkened.
     */
    final int overlayColor = 0xbb000000;
    /**
     * Holds only the callback of the latest hint, because each addHintViews overwrites it.
     */
    Runnable onDismiss;
    /**
     * Applies to one hint only: a hint added without an arrow sets it back to true.
     */
    private boolean showArrow;
    private String hintInfoMessages = "";

    Vibrator vibrator;

    /**
     * If no content view is found, the constructor returns early and inflater stays null, so every
     * later hint request only logs and adds nothing.
     */
    public HintPopup(Activity activity) {
        super(activity);
        showArrow = true;
        View mainView = activity.getWindow().findViewById(ViewIds.mainLayout);
        // Fallback when the window has no mainLayout: take the first child of the activity's
        // content frame.
        if (mainView == null && activity.findViewById(android.R.id.content) != null)
            mainView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (mainView == null) {
            PlayerApp.logInfo("HINT_POPUP", "can't find mainLayout view to show helps");
            return;
        }
        ((ViewGroup) mainView.getParent()).removeView(mainView);
        addView(mainView);
        activity.setContentView(this);
        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void addHintViews(Rect hintRect, String text, int hintResId, Runnable onDismiss) {
        if (inflater == null) {
            PlayerApp.logInfo("HINT_POPUP", "can't find mainLayout view to show helps");
            return;
        }
        this.onDismiss = onDismiss;

        // The layer fills the whole layout and is clickable, so a tap anywhere on it reaches
        // onClick.
        RelativeLayout hintLayout = new RelativeLayout(getContext());
        hintLayout.setOnClickListener(this);
        addView(hintLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        View hole = new View(getContext());
        hole.setBackgroundResource(DrawableIds.hint_bg);
        hole.setId(12345678);
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(hintRect.width(), hintRect.height());
        params.setMargins(hintRect.left, hintRect.top, 0, 0);
        hintLayout.addView(hole, params);
        View v;
        v = new View(getContext());
        v.setBackgroundColor(overlayColor);
        // Four strips cover everything except the hole. For example, with a 1000px screen height
        // and a rect at top 300 and height 100, the top strip is 300px high and the bottom strip
        // starts at 400 and is 600px high.
        hintLayout.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, hintRect.top));
        v = new View(getContext());
        v.setBackgroundColor(overlayColor);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenHeight - (hintRect.top + hintRect.height()));
        params.setMargins(0, hintRect.top + hintRect.height(), 0, 0);
        hintLayout.addView(v, params);
        v = new View(getContext());
        v.setBackgroundColor(overlayColor);
        params = new RelativeLayout.LayoutParams(hintRect.left, hintRect.height());
        params.setMargins(0, hintRect.top, 0, 0);
        hintLayout.addView(v, params);
        v = new View(getContext());
        v.setBackgroundColor(overlayColor);
        params = new RelativeLayout.LayoutParams(screenWidth - (hintRect.left + hintRect.width()), hintRect.height());
        params.setMargins(hintRect.left + hintRect.width(), hintRect.top, 0, 0);
        hintLayout.addView(v, params);
        // The arrow goes on the side with more free space. For example, with top 700, height 100
        // and screen height 1000, there are 700px above and 200px below, so the arrow points down
        // from above the hole.
        boolean isArrowInBottom = hintRect.top > (screenHeight - (hintRect.top + hintRect.height()));
        ImageView arrow = new ImageView(getContext());
        arrow.setId(12345679);
        arrow.setImageResource(isArrowInBottom ? DrawableIds.arrow_down : DrawableIds.arrow_up);

        if (showArrow) {
            android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The left margin of half the rect width puts the arrow's left edge at the hole's
            // horizontal centre.
            params2.addRule(RelativeLayout.ALIGN_LEFT, hole.getId());
            if (isArrowInBottom) {
                params2.setMargins(hintRect.width() / 2, 0, 0, hintRect.height()); // arrow sits above the hole
                params2.addRule(RelativeLayout.ALIGN_BOTTOM, hole.getId());
            } else {
                params2.setMargins(hintRect.width() / 2, 0, 0, 0);
                params2.addRule(RelativeLayout.BELOW, hole.getId());
            }
            arrow.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // measure
            // If the chosen side has less than twice the arrow's height of room, the image is
            // cleared. The empty view is still added so the bubble can still be positioned against
            // it.
            if (isArrowInBottom && hintRect.top < 2 * arrow.getMeasuredHeight() ||
                    !isArrowInBottom && (screenHeight - (hintRect.top + hintRect.height()) < 2 * arrow.getMeasuredHeight()))
                arrow.setImageBitmap(null);
            hintLayout.addView(arrow, params2);
        } else
            showArrow = true;
        // A null text means the layout hintResId is inflated; only hint_info gets its message and
        // back-button label filled in.
        if (text == null) {
            v = inflater.inflate(hintResId, hintLayout, false);
            if (hintResId == LayoutIds.hint_info) {
                ((TextView) v.findViewById(ViewIds.hint_info_text)).setText(hintInfoMessages);
                ((TextView) v.findViewById(ViewIds.hint_info_back)).setText(getContext().getResources().getString(StringResourceIds.player_hlp_back_button));
            }
        } else {
            v = inflater.inflate(LayoutIds.hint, hintLayout, false);
            ((TextView) v.findViewById(ViewIds.hintTextView)).setText(text);
        }
        ArabicText.fixViewTree(v, "DastNevis.ttf");
        v.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // measure
        int hintWidth = Math.min(v.getMeasuredWidth(), screenWidth);
        // Centres the bubble on the rect and clamps it to the screen. For example, with screen
        // 720, bubble 300 and a rect at 600 with width 100: 650-150=500, then min(500, 420)=420.
        int hintLeft = Math.min(Math.max(0, hintRect.left + hintRect.width() / 2 - hintWidth / 2), screenWidth - hintWidth);
        android.widget.RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isArrowInBottom) {
            arrow.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // measure
            // The bubble's bottom is aligned to the arrow plus a margin of the arrow's height,
            // which stacks it above the arrow.
            params3.setMargins(hintLeft, 0, 0, arrow.getMeasuredHeight());
            params3.addRule(RelativeLayout.ALIGN_BOTTOM, arrow.getId());
        } else {
            params3.setMargins(hintLeft, 0, 0, 0);
            params3.addRule(RelativeLayout.BELOW, arrow.getId());
        }
        hintLayout.addView(v, params3);
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setDuration(500);
        hintLayout.setAnimation(fade);
        vibrator.vibrate(100);
    }


    /**
     * Adds up getTop() along the parent chain to get y relative to this layout, so v must be
     * inside this layout's tree. The x value comes from the view's window position.
     */
    private void showHintForView(final View v, String text, int hintResId, Runnable onDismiss) {
        Rect hintRect;
        int y = 0;
        View v2 = v;
        while (v2 != this) {
            v2.getLeft();
            y += v2.getTop();
            v2 = (View) v2.getParent();
        }
        int[] getLocationInWindow = new int[2];
        v.getLocationInWindow(getLocationInWindow);
        int x = getLocationInWindow[0];
        // With the arrow turned off, the rect is empty, so the hole has no size and the whole
        // layer is dimmed.
        if (showArrow)
            hintRect = new Rect(x, y, x + v.getWidth(), y + v.getHeight());
        else
            hintRect = new Rect(0, 0, 0, 0);
        addHintViews(hintRect, text, hintResId, onDismiss);
    }

    public void dismiss() {
        onClick(null);
    }

    /**
     * Clears the callback first, so the layers are removed without running onDismiss.
     */
    public void dismissSilently() {
        onDismiss = null;
        onClick(null);
    }

    public boolean isShowing() {
        // More than child 0, the wrapped content, means at least one hint layer is present.
        return this.getChildCount() > 1;
    }

    public void showHint(View v, String text) {
        showHintForView(v, text, 0, null);
    }

    public void onClick(View v) {
        // A null view means a call from code, which always dismisses; a tap on a layer dismisses
        // only when clickToHide is set.
        if (v != null && !clickToHide)
            return;
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setDuration(500);
        int childCount = getChildCount();
        // Index 1 is removed childCount-1 times, so every layer goes and only the content view
        // remains.
        for (int i = 1; i < childCount; i++) {
            getChildAt(1).setAnimation(fade);
            removeViewAt(1);
        }
        if (onDismiss != null)
            onDismiss.run();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        screenHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setClickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
    }

    public void setHintInfoMessages(String hintInfoMessages) {
        this.hintInfoMessages = hintInfoMessages;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
}
