/*
 * A single Matrix holds the whole transform. fitImage resets it to scale-and-centre whenever the
 * picture or the view size changes, the scale listener multiplies into it about the pinch focus,
 * and one-finger moves translate it. zoom tracks the scale relative to the fitted size and gates
 * both panning and the refit on release.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its picture to the view, zooms it with a pinch (1x to 4x) and pans the
 * zoomed picture with one finger.
 */
public class ZoomClass extends AppCompatImageView {

	/**
	 * The upper limit of zoom; the lower limit is the fitted size, 1.
	 */
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Scale on top of the fitted size, kept between 1 and MAX_ZOOM by onScale.
	 */
	private float zoom = 1f;
	/**
	 * The last touch position, so each move translates by the change since the previous event.
	 */
	private float lastX;
	private float lastY;

	public ZoomClass(Context context) {
		this(context, null);
	}

	public ZoomClass(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The matrix scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is clamped so zoom stays in 1..4. At zoom 3 a factor of 1.5 becomes
				// 4/3 and zoom reaches 4; at zoom 1 a factor of 0.8 becomes 1.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Every new picture starts fitted, with no zoom.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Centres the picture at the largest size that fits the view, and drops any zoom.
	 */
	private void fitImage() {
		// Before layout the size is 0, and drawables without an intrinsic size can't be fitted, so
		// the matrix is left as it is.
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return;

		// A 540 by 540 picture in a 1080 by 1920 view scales by min(2, 3.56) = 2 and is moved down
		// by (1920 - 1080) / 2 = 420.
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
				(getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so it can track the pinch.
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A pan only while zoomed in and with one finger; a pinch moves through onScale.
				if (zoom > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When a finger lifts, the position is taken from a finger that stays, so the next
				// move doesn't jump; index 0 lifting leaves index 1.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
			case MotionEvent.ACTION_UP:
				// Back at 1x the picture returns to its fitted place.
				if (zoom <= 1f)
					fitImage();
				break;
		}
		// Always true, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
