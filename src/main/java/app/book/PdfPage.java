/*
 * Wraps a MuPDF page for display and search. The constructor records the size from the page bounds
 * and builds per-character boxes right away. getCharBoxes turns the structured text into one
 * PageSegment per line and one BandStyle per character, ordering each line's characters by x
 * position: left to right for mostly Latin lines, right to left otherwise. findText scans those
 * lines, and renderBitmap draws the page fitted to a width.
 */
package app.book;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;
import com.artifex.mupdf.fitz.StructuredText;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.ArabicText;
import com.taldedor.player.widget.BandStyle;
import app.search.SearchHit;

public class PdfPage {

	List charBoxes;
	List textLines;
	public int index;
	Page page;
	int rotation;
	float width;
	float height;

	public PdfPage(Page page, int index) {
		this(page, index, 0);
	}

	/**
	 * Compares by the right edge of each character's quad, rounded to whole units, so edges that
	 * differ by under half a unit compare equal and keep their order under the stable sort.
	 */
	private static int compareChars(boolean isAsc, StructuredText.TextChar p0, StructuredText.TextChar p1) {
		if (isAsc)
			return Math.round(p0.quad.ur_x - p1.quad.ur_x);
		else
			return Math.round(p1.quad.ur_x - p0.quad.ur_x);
	}

	/**
	 * Built once and cached, with synchronization preventing a double build; the list stays null
	 * when there is no page.
	 */
	public synchronized List getCharBoxes() {
		if (charBoxes == null && page != null) {
			charBoxes = new ArrayList();
			textLines = new ArrayList();
			StructuredText.TextBlock blocks[] = page.toStructuredText().getBlocks();
			for (StructuredText.TextBlock b : blocks) {
				for (StructuredText.TextLine l : b.lines) {
					StringBuilder lineToSort = new StringBuilder();
					for (StructuredText.TextChar ch : l.chars) {
						lineToSort.append((char) ch.c);
					}
					boolean sortAsc = ArabicText.isMostlyLatin(lineToSort.toString());
					// Sorting the list view returned by Arrays.asList reorders l.chars itself, so
					// the loops below see the sorted order.
					Collections.sort(Arrays.asList(l.chars), (p1, p2) -> compareChars(sortAsc, p1, p2));
					StringBuilder text = new StringBuilder();
					for (StructuredText.TextChar ch : l.chars) {
						text.append((char) ch.c);
					}
					PageSegment line = new PageSegment(text.toString());
					// start and end are inclusive indices into charBoxes; a 5-character line added
					// when charBoxes already holds 12 spans 12 to 16.
					line.start = charBoxes.size();
					line.end = line.start + text.length() - 1;
					textLines.add(line);
					int index = 0;
					for (StructuredText.TextChar ch : l.chars) {
						BandStyle style = new BandStyle(line, index);
						index++;
						Rect bound = ch.quad.toRect();
						style.setPadding(bound.x0, bound.y0, bound.x1, bound.y1);
						if (ch.isWhitespace())
							style.setHasShadow(true);
						else
							style.setHasShadow(false);
						charBoxes.add(style);
					}
				}
			}
		}
		return charBoxes;
	}

	public float getHeight() {
		return this.height;
	}

	/**
	 * Only pageW is used: fitPageWidth scales the page to that width. Returns null when there is
	 * no page.
	 */
	public synchronized Bitmap renderBitmap(int pageW, int pageH, RectF pageBounds, boolean invert, boolean fillRect) {
		if (page != null) {
			Matrix ctm = AndroidDrawDevice.fitPageWidth(page, pageW);
			return AndroidDrawDevice.drawPage(page, ctm);
		}
		return null;
	}

	public float getWidth() {
		return this.width;
	}

	/**
	 * Does nothing until getCharBoxes has filled textLines. Each line is lowercased and has Arabic
	 * kaf and yeh mapped to their Persian forms, so the token must already be normalized the same
	 * way. The scan resumes one character after each hit, so overlapping matches are all reported,
	 * and itemIndex holds the line number.
	 */
	public void findText(String token, int pageIndex, List result) {
		if (textLines == null)
			return;
		for (int i = 0; i < textLines.size(); i++) {
			PageSegment seg = (PageSegment) textLines.get(i);
			String lowerCase = seg.text.toLowerCase(Locale.US).replace('\u0643', '\u06a9').replace('\u064a', '\u06cc');
			int index = 0;
			while (true) {
				index = lowerCase.indexOf(token, index);
				if (index >= 0) {
					SearchHit item = new SearchHit();
					item.pageIndex = pageIndex;
					item.text = token;
					item.itemIndex = i;
					item.start = index;
					item.length = token.length();
					result.add(item);
					index++;
				} else
					break;
			}
		}
	}

	/**
	 * The page may be null, in which case width and height stay 0 and no character boxes are
	 * built.
	 */
	public PdfPage(Page page, int pageIndex, int _rotation) {
		index = pageIndex;
		this.page = page;
		this.rotation = _rotation;
		if (page != null) {
			Rect bounds = page.getBounds();
			this.width = (bounds.x1 - bounds.x0);
			this.height = (bounds.y1 - bounds.y0);
		}
		getCharBoxes();
	}
}
