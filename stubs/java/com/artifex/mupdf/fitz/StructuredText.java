package com.artifex.mupdf.fitz;

/*
 * Stand-in for MuPDF's StructuredText (com.artifex.mupdf.fitz; MuPDF is not served by any
 * registry): the text of a page as blocks of lines of characters. Only EPUB pages have text in
 * the stand-in (one block); PDF pages have no blocks.
 */
public class StructuredText {

	private final TextBlock[] blocks;

	StructuredText(TextBlock[] blocks) {
		this.blocks = blocks;
	}

	public TextBlock[] getBlocks() {
		return blocks;
	}

	public static class TextBlock {
		public TextLine[] lines;
	}

	public static class TextLine {
		public TextChar[] chars;
	}

	public static class TextChar {
		public int c;
		public Quad quad;

		public boolean isWhitespace() {
			return Character.isWhitespace(c);
		}
	}
}
