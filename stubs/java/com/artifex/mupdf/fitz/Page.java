package com.artifex.mupdf.fitz;

/*
 * Stand-in for MuPDF's Page (com.artifex.mupdf.fitz; MuPDF is not served by any registry). It
 * renders nothing and holds no content: a blank page of the size its Document gives it.
 */
public class Page {

	private final Rect bounds;

	Page(Rect bounds) {
		this.bounds = bounds;
	}

	public Rect getBounds() {
		return new Rect(bounds.x0, bounds.y0, bounds.x1, bounds.y1);
	}

	public StructuredText toStructuredText() {
		return new StructuredText(new StructuredText.TextBlock[0]);
	}
}
