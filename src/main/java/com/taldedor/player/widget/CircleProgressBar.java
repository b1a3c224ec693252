package com.taldedor.player.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.res.StyleableIds;

/**
 * "CircleProgressBar" is a circular progress bar that can be customized in
 * color, size and the progress value.
 *
 * @attr progress The progress value of the progress bar.
 * @attr progressBarThickness
 *Stroke width and the thickness of the progress bar.
 * @attr progressbarColor
 *The color of the progress bar.
 * @attr max Maximum value for the progress of the progress bar.
 * @attr min Minimum value for the progress of the progress bar.
 */
public class CircleProgressBar extends View {

    /**
     * Color of the progress bar, any {@code color} value.
     */
    private int color;
    /**
     * Maximum value for the progress of the progress bar.
     */
    private int max;
    /**
     * Minimum value for the progress of the progress bar.
     */
    private int min;
    /**
     * The progress value of the progress bar.
     */
    private float progress;
    /**
     * Stroke width and the thickness of the progress bar.
     */
    private float strokeWidth;

    /**
     * Beginning of the CircleProgress.
     */
    private int startAngle;

    /**
     * Paint used to draw the background tracking path.
     */
    private Paint trackPaint;

    /**
     * Paint used to draw the progression path.
     */
    private Paint progressPaint;

    /**
     * Rectangle that the progress bar is bounded to.
     */
    private RectF bounds;

    /**
     * Initializes attributes from given {@link AttributeSet} and instantiates
     * paint objects for drawing the background and progression of the progress
     * bar.
     *
     * @param context
     *            {@link Context}.
     * @param attrs
     *            {@link AttributeSet}.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4f;
        progress = 0;
        min = 0;
        max = 100;
        // Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
        startAngle = -90;
        color = Color.DKGRAY;

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        bounds = new RectF();

        // Values from XML override the defaults set in the constructor; each getter falls back to
        // the current field.
        TypedArray customAttributes = context.getTheme()
                .obtainStyledAttributes(attrs,
                        StyleableIds.CircleProgressBar,
                        0, 0);
        try {

            strokeWidth = customAttributes.getDimension(
                    StyleableIds.CircleProgressBar_progressBarThickness,
                    strokeWidth);

            progress = customAttributes.getFloat(
                    StyleableIds.CircleProgressBar_progress, progress);

            color = customAttributes.getInt(
                    StyleableIds.CircleProgressBar_progressbarColor,
                    color);

            min = customAttributes.getInt(StyleableIds.CircleProgressBar_min,
                    min);

            max = customAttributes.getInt(StyleableIds.CircleProgressBar_max,
                    max);

        } finally {
            // Recycled in finally so the TypedArray is given back even if a getter throws.
            customAttributes.recycle();
        }

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The track is the progress colour at 30% of its alpha, e.g. alpha 255 becomes round(76.5)
        // = 77.
        trackPaint.setColor(withAlpha(color, .3f));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Scales the colour's existing alpha rather than replacing it, so a half-transparent colour
     * gives an even fainter track.
     */
    public int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(bounds, trackPaint);
        // Sweep grows from zero at progress 0 to a full circle at max, e.g. progress 25 of 100 is
        // 90 degrees; min plays no part here.
        final float progressAngle = progress * 360 / max;
        canvas.drawArc(bounds, startAngle, progressAngle, false,
                progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The view is kept square at the smaller of the two sizes the parent allows.
        final int minSize = Math.min(View.getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec),
                View.getDefaultSize(getSuggestedMinimumHeight(),
                        heightMeasureSpec));

        setMeasuredDimension(minSize, minSize);

        // A stroke is centred on its path, so bounds are inset by half the stroke to keep it
        // inside the view, e.g. size 100, stroke 4 gives 2 to 98.
        bounds.set(0.0f + strokeWidth / 2.0f, 0.0f + strokeWidth / 2.0f, minSize
                - strokeWidth / 2.0f, minSize - strokeWidth
                / 2.0f);
    }

    /**
     * Sets the color of the progress and tracking path of the progress bar.
     *
     * @param color
     *            Any {@code color} value
     */
    public void setColor(int color) {
        this.color = color;
        trackPaint.setColor(withAlpha(color, .3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    /**
     * Sets the maximum progress value of the progress bar.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Sets the minimum progress vaule of the progress bar.
     */
    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    /**
     * Sets the progress vaule of the progress bar.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Sets the progress of the {@link CircleProgressBar} with an animation.
     *
     * @param progress
     *            The value to specify the progress of the progress bar.
     */
    public void setProgressWithAnimation(float progress) {
        // With one value the animator runs from the current getProgress() to the target through
        // setProgress(), found by the name "progress"; renaming those methods breaks the
        // animation.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this,
                "progress", new float[]{progress});
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * Sets the thickness of the line that draws the circle of the
     * {@link CircleProgressBar}.
     *
     * @param strokeWidth
     *            The value to specify the stroke width of the progress bar.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        // Layout is requested because bounds depend on strokeWidth and are only computed in
        // onMeasure.
        requestLayout();
    }
}
