package app.book;

import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One run of text on a page (a sentence). In a book file it is stored as the ids of its strings,
 * 2 bytes each, little-endian; the strings themselves are read from the index afterwards and
 * added in order with addString.
 */
public class PageSegment {

	public String text = "";
	public PageItem item;
	public int start;
	public int end;
	public int offset;
	public int size;
	private List<Short> stringIds = new ArrayList<Short>();

	PageSegment(byte[] buf, PageItem item) throws IOException {
		this.item = item;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
		// buf.length / 2 rounds down, so an odd trailing byte is dropped; 5 bytes give 2 ids.
		for (int i = 0; i < buf.length / 2; i++)
			stringIds.add(BookFileReader.readShort2(dis));
	}

	/**
	 * A segment made by the app itself, not read from a file.
	 */
	PageSegment(int start, int end, int offset, int size, String text) {
		this.start = start;
		this.end = end;
		this.offset = offset;
		this.size = size;
		this.text = text;
	}

	PageSegment(String text) {
		this.text = text;
	}

	public List<Short> getStringIds() {
		return stringIds;
	}

	void addString(StringEntry entry) {
		// Strings are joined with no separator, so they must be added in the order of
		// getStringIds.
		text = text + entry.text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Finds token from index from on, ignoring case and the Arabic or Persian form of kaf and yeh,
	 * as the book search lowercases its needle. Answers the start and the length of the match, or
	 * null.
	 */
	public Pair<Integer, Integer> find(String token, int from) {
		// A null text never matches.
		if (text == null)
			return null;
		// Locale.US keeps lowercasing the same on every device locale. Only the text is mapped to
		// the Persian kaf and yeh, so the token must already be lowercase and use those forms.
		String lowerCase = text.toLowerCase(Locale.US).replace('\u0643', '\u06a9').replace('\u064a', '\u06cc');
		int index = lowerCase.indexOf(token, from);
		if (index < 0)
			return null;
		return new Pair<Integer, Integer>(index, token.length());
	}
}
