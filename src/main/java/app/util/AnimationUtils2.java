package app.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Short view animations.
 */
public abstract class AnimationUtils2 {
    private static final long DURATION = 300;

    /**
     * Animates the layout weight of a view inside a LinearLayout; views in other layouts are left
     * as they are.
     */
    public static void animateWeight(final View view, float from, float to) {
        if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams))
            return;
        // The same params object is changed on every frame and set again, which makes the parent
        // lay out anew.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            params.weight = (float) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }

    public static void fadeIn(View view) {
        view.setAlpha(0f);
        // Always starts from alpha 0, even if the view was partly visible.
        view.animate().alpha(1f).setDuration(DURATION);
    }

    /**
     * Showing fades the view in; hiding removes it at once.
     */
    public static void setVisibleAnimated(View view, boolean visible) {
        // Cancels first so that a running fade-in cannot raise alpha after the view is hidden.
        view.animate().cancel();
        if (visible) {
            view.setVisibility(View.VISIBLE);
            fadeIn(view);
        } else {
            view.setVisibility(View.GONE);
            // Resets alpha so that a later plain setVisibility(VISIBLE) shows the view fully.
            view.setAlpha(1f);
        }
    }
}
