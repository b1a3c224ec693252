package app.book;

import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.search.SearchHit;

/**
 * A page item made of several segments. In a book file each segment is stored as a 2-byte count
 * of its string ids followed by the ids, all little-endian.
 */
public class ContainerPage extends PageItem {
	private List<PageSegment> segments = new ArrayList<PageSegment>();

	ContainerPage(PageSegment segment) {
		segments.add(segment);
	}

	/**
	 * Segments are read until fewer than 2 bytes remain, so a single trailing byte is ignored.
	 */
	ContainerPage(byte[] buf) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
		int read = 0;
		while (buf.length - read >= 2) {
			int count = BookFileReader.readShort2(dis);
			read += 2;
			// A count of 3 asks for 6 bytes. A count larger than the rest of the buffer is cut to
			// what is left, so the last segment may hold fewer ids than its count.
			byte[] ids = BookFileReader.readBytes(dis, Math.min(count * 2, buf.length - read));
			read += ids.length;
			segments.add(new PageSegment(ids, this));
		}
	}

	public List<PageSegment> getSegments() {
		return segments;
	}

	@Override
	int search(String token, int pageIndex, int itemIndex, List searches) {
		for (PageSegment text : segments) {
			Pair<Integer, Integer> range = text.find(token, 0);
			while (range != null) {
				SearchHit item = new SearchHit();
				item.pageIndex = pageIndex;
				item.itemIndex = itemIndex;
				item.text = text.getText();
				item.start = range.first;
				item.length = range.second;
				searches.add(item);
				// Searching resumes after the match, so overlapping matches are not reported.
				range = text.find(token, range.first + range.second);
			}
		}
		// The whole container takes one item index, and the caller continues from the returned
		// one.
		return ++itemIndex;
	}
}
