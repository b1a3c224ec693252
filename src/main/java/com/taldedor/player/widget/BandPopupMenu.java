/*
 * Wraps a PopupWindow anchored to a view. Content must be supplied through inflateContent or
 * setContentView before either show method runs, because both call applyWindowConfig, which throws
 * when no content is set. Views registered with setClickableIds send their clicks to the item
 * listener and then close the popup. The touch interceptor closes it on touches outside the
 * window.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.util.ArabicText;
import app.util.DisplayUtils;

public class BandPopupMenu implements View.OnTouchListener, View.OnClickListener {

	private View contentView;
	private Drawable background;
	private int popupY;
	private int popupX;
	private PopupWindow popupWindow;
	private Context context;
	private View anchorView;
	private View.OnClickListener clickListener;

	private View.OnTouchListener dragListener = new View.OnTouchListener() {
		private float dragOffsetX;
		private float dragOffsetY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					dragOffsetX = popupX - event.getRawX();
					dragOffsetY = popupY - event.getRawY();
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					popupX = (int) (event.getRawX() + dragOffsetX);
					popupY = (int) (event.getRawY() + dragOffsetY);

					popupWindow.update(popupX, popupY, -1, -1);
					break;
				}
			}

			return true;
		}
	};

	/**
	 * Registers this object as touch interceptor so ACTION_OUTSIDE events reach onTouch and
	 * dismiss the popup.
	 */
	public BandPopupMenu(View anchor) {
		context = anchor.getContext();
		anchorView = anchor;
		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(this);
	}

	private void applyWindowConfig() {
		if (contentView == null)
			throw new IllegalStateException("setBandViewHolder was not called with a view to display.");

		if (background == null) {
			// A background drawable is always set, an empty BitmapDrawable if none was supplied.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		// Not focusable but outside-touchable, so touches outside reach the interceptor as
		// ACTION_OUTSIDE while the screen underneath stays usable.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Each id must exist in the content view, since findViewById's result is used without a null
	 * check.
	 */
	public void setClickableIds(int... ids) {
		for (int id : ids)
			contentView.findViewById(id).setOnClickListener(this);
	}

	/**
	 * Inflates with no parent, installs the result as content and applies the app font before
	 * returning it.
	 */
	public View inflateContent(int layoutId) {
		View view = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).
				inflate(layoutId, null);
		setContentView(view);

		ArabicText.fixViewTree(view, "IRANSansMobile.ttf");
		return view;
	}

	public void setContentView(View view) {
		this.contentView = view;

		popupWindow.setContentView(view);
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Unlike setClickableIds, ids missing from the content are skipped.
	 */
	public void hideViews(int... ids) {
		for (int id : ids) {
			View view = contentView.findViewById(id);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Example: anchor bottom 1800, content height 300, anchor height 100, screen height 1920,
	 * yOffset 0. Since 2100 > 1920, yOffset becomes 0 - 300 - 100 = -400, which puts the popup
	 * above the anchor. A horizontal overflow sets xOffset to the screen width minus the measured
	 * content width.
	 */
	public void showAsDropDown(int xOffset, int yOffset) {
		applyWindowConfig();

		int screenHeight = DisplayUtils.getScreenHeight();
		int screenWidth = DisplayUtils.getScreenWidth();

		final int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());

		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// open upwards when the popup would run past the bottom of the screen
		if (anchorRect.bottom + yOffset + contentView.getMeasuredHeight() > screenHeight) {
			yOffset = yOffset - contentView.getMeasuredHeight() - anchorView.getHeight();
		}

		if (anchorView.getLeft() + xOffset + contentView.getWidth() > screenWidth) {
			xOffset = screenWidth - contentView.getMeasuredWidth();
		}

		popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
	}

	/**
	 * Example: screen width 1080 and content width 600 add 240 to x. If the content height 400 is
	 * greater than the anchor top 300, it does not fit above, so y gets the anchor bottom;
	 * otherwise y gets top minus 400.
	 */
	public void showAtLocation(int xOffset, int yOffset) {
		applyWindowConfig();

		final int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());

		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int cw = contentView.getMeasuredWidth();
		int ch = contentView.getMeasuredHeight();

		// centered horizontally; above the anchor if it fits there, below otherwise
		xOffset += (DisplayUtils.getScreenWidth() - cw) / 2;
		yOffset += (ch > anchorRect.top) ? anchorRect.bottom : anchorRect.top - ch;

		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOffset, yOffset);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null)
			clickListener.onClick(v);

		dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			popupWindow.dismiss();

			return true;
		}

		return false;
	}
}
