package com.artifex.mupdf.fitz;

/*
 * Stand-in for MuPDF's Outline (com.artifex.mupdf.fitz; MuPDF is not served by any registry): a
 * table of contents entry with its 0-based page and its children. The stand-in Document makes them
 * from an EPUB's NCX, without children.
 */
public class Outline {

	public String title;
	public int page;
	public Outline[] down;
}
