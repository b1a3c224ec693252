package com.artifex.mupdf.fitz;

/*
 * Stand-in for MuPDF's Matrix (com.artifex.mupdf.fitz; MuPDF is not served by any registry): only
 * the scaling that AndroidDrawDevice.fitPageWidth makes, with no rotation or translation.
 */
public class Matrix {

	public float a;
	public float d;

	public Matrix(float sx, float sy) {
		a = sx;
		d = sy;
	}
}
