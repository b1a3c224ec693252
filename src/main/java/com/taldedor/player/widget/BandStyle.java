/*
 * Holds a band's view type, its source PageSegment, four padding values and a shadow flag;
 * setPadding sets each side through its own setter.
 */
package com.taldedor.player.widget;

import app.book.PageSegment;

public class BandStyle {

	private int viewType;
	private float paddingLeft;
	private float paddingTop;
	private float paddingRight;
	private float paddingBottom;
	private boolean hasShadow;
	private PageSegment item;

	public BandStyle(PageSegment item, int viewType) {
		this.item = item;
		this.viewType = viewType;
	}

	/**
	 * Arguments go left, top, right, bottom, the same order as Android's View.setPadding.
	 */
	public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
		setPaddingLeft(paddingLeft);
		setPaddingTop(paddingTop);
		setPaddingRight(paddingRight);
		setPaddingBottom(paddingBottom);
	}

	public void setPaddingBottom(float paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setHasShadow(boolean hasShadow) {
		this.hasShadow = hasShadow;
	}

	public void setPaddingLeft(float paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(float paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingTop(float paddingTop) {
		this.paddingTop = paddingTop;
	}
}
