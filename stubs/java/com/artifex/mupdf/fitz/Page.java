package com.artifex.mupdf.fitz;

/*
 * Stand-in for MuPDF's Page (com.artifex.mupdf.fitz; MuPDF is not served by any registry). It
 * renders nothing: a blank page of the size its Document gives it, with the text its Document
 * read (an EPUB chapter's), each character in a box of its own, line under line.
 */
public class Page {

	private final Rect bounds;
	private final String text;

	Page(Rect bounds, String text) {
		this.bounds = bounds;
		this.text = text;
	}

	public Rect getBounds() {
		return new Rect(bounds.x0, bounds.y0, bounds.x1, bounds.y1);
	}

	public StructuredText toStructuredText() {
		if (text.isEmpty())
			return new StructuredText(new StructuredText.TextBlock[0]);
		String[] lines = text.split("\n");
		StructuredText.TextBlock block = new StructuredText.TextBlock();
		block.lines = new StructuredText.TextLine[lines.length];
		for (int y = 0; y < lines.length; y++) {
			block.lines[y] = new StructuredText.TextLine();
			block.lines[y].chars = new StructuredText.TextChar[lines[y].length()];
			for (int x = 0; x < lines[y].length(); x++) {
				StructuredText.TextChar ch = new StructuredText.TextChar();
				ch.c = lines[y].charAt(x);
				ch.quad = new Quad();
				// Fixed 10-point cells on 20-point rows, not MuPDF's measured glyph quads.
				ch.quad.ul_x = ch.quad.ll_x = x * 10;
				ch.quad.ur_x = ch.quad.lr_x = x * 10 + 10;
				ch.quad.ul_y = ch.quad.ur_y = y * 20;
				ch.quad.ll_y = ch.quad.lr_y = y * 20 + 16;
				block.lines[y].chars[x] = ch;
			}
		}
		return new StructuredText(new StructuredText.TextBlock[]{block});
	}
}
