package com.artifex.mupdf.fitz;

/*
 * Stand-in for MuPDF's Quad (com.artifex.mupdf.fitz; MuPDF is not served by any registry): the
 * four corners of a character box, and the rectangle around them.
 */
public class Quad {

	public float ul_x, ul_y;
	public float ur_x, ur_y;
	public float ll_x, ll_y;
	public float lr_x, lr_y;

	public Rect toRect() {
		return new Rect(Math.min(Math.min(ul_x, ur_x), Math.min(ll_x, lr_x)),
				Math.min(Math.min(ul_y, ur_y), Math.min(ll_y, lr_y)),
				Math.max(Math.max(ul_x, ur_x), Math.max(ll_x, lr_x)),
				Math.max(Math.max(ul_y, ur_y), Math.max(ll_y, lr_y)));
	}
}
