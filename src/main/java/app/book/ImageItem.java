/*
 * Page item that references an image. Its decrypted buffer holds a 2-byte id, which readPage later
 * matches against section descriptors to load the image blob, followed by the bytes of a caption
 * PageSegment. Items start hidden, and search reports matches found in the caption.
 */
package app.book;

import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import app.search.SearchHit;

public class ImageItem extends PageItem {
	public short id;
	public PageSegment text;
	public DecodedBlock image;

	/**
	 * Everything after the 2-byte id, buf.length minus 2 bytes, is handed to the PageSegment.
	 */
	ImageItem(byte[] buf) throws IOException {
		ByteArrayInputStream baos = new ByteArrayInputStream(buf);
		DataInputStream dos = new DataInputStream(baos);
		id = BookFileReader.readShort2(dos);
		byte[] strbuf = BookFileReader.readBytes(dos, buf.length - 2);
		text = new PageSegment(strbuf, this);
		visible = false;
	}

	/**
	 * Each new find starts at the end of the previous hit (start plus length), so hits never
	 * overlap. Returning itemIndex+1 gives the next item its index.
	 */
	@Override
	int search(String token, int pageIndex, int itemIndex, List searches) {
		if (text != null) {
			Pair<Integer, Integer> range = text.find(token, 0);
			while (range != null) {
				SearchHit item = new SearchHit();
				item.pageIndex = pageIndex;
				item.itemIndex = itemIndex;
				item.text = text.getText();
				item.start = range.first;
				item.length = range.second;
				searches.add(item);
				range = text.find(token, range.first + range.second);
			}
		}
		return ++itemIndex;
	}

	// Builds an item from raw image bytes and an existing text segment.
	ImageItem (byte[] img,PageSegment str){
		// The image block gets id 0 and type 0 because it comes from raw bytes rather than from a
		// section descriptor.
		this.id = 0;
		this.image = new DecodedBlock(id, img, (byte)0);
		this.text = str;
		this.visible = false;
	}
}
