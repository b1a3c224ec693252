/*
 * Static helpers that decode a book file's binary layout from a DataInput, mostly a UriPageReader
 * that the caller has already positioned. readHeader reads a version, ten extents and a 16-byte
 * key. readInfo then reads the blocks those extents mark as present, in a fixed order, starting
 * from wherever readHeader stopped, so the two calls must run back to back on the same reader.
 * readPage reads one page's block index and decrypts its blocks with a cipher from createCipher.
 * It then seeks elsewhere to resolve string ids through the IndexEntry list and image ids through
 * the section descriptors. isValidLength checks every read length against the reader's total
 * length before any buffer is allocated.
 */
package app.book;

import app.pagereader.UriPageReader;

import java.io.DataInput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.Engines.HC129Engine;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

abstract class BookParser {

	/**
	 * Linear search that returns the first descriptor with a matching id, or null when there is
	 * none; readPage passes the result straight to readBlob.
	 */
	private static BlockDescriptor findSectionEntry(List<BlockDescriptor> sections, int id) {
		for (BlockDescriptor e : sections) {
			if (e.id == id)
				return e;
		}
		return null;
	}

	/**
	 * A block counts as present only when both its size and its offset are non-zero, so an extent
	 * at offset 0 is treated as absent even if it has a size.
	 */
	static boolean isPresent(BlockRef entry) {
		return entry.size != 0 && entry.offset != 0;
	}

	/**
	 * Chooses HC129Engine when BaseBook classifies the name as the Ava4 header or a newer format,
	 * and HC128Engine otherwise. Each call returns a freshly initialised instance, so its
	 * keystream starts from the beginning; code that decrypts consecutive blocks in one keystream
	 * must keep reusing a single instance.
	 */
	public static StreamCipher createCipher(byte[] key, byte[] iv, String bookName) {
		StreamCipher cipher = BaseBook.isAva4Header(bookName) || BaseBook.isNewerFormat(bookName) ? new HC129Engine() : new HC128Engine();
		KeyParameter kp = new KeyParameter(key);
		cipher.init(false, new ParametersWithIV(kp, iv));
		return cipher;
	}

	/**
	 * Rejects negative counts. For a UriPageReader it also rejects counts larger than the reader's
	 * whole length; for example, 500 against a 400-byte reader gives false. Other DataInput
	 * sources are checked for sign only.
	 */
	private static boolean isValidLength(DataInput f, long count) {
		if (count < 0)
			return false;
		return !(f instanceof UriPageReader) || count <= ((UriPageReader) f).getLength();
	}

	/**
	 * The count is validated before the array is allocated, so a corrupt length throws IOException
	 * instead of attempting a huge allocation; readFully then demands exactly count bytes.
	 */
	static byte[] readBytes(DataInput f, int count) throws IOException {
		if (!isValidLength(f, count))
			throw new IOException("invalid length: " + count);
		byte[] result = new byte[count];
		f.readFully(result);
		return result;
	}

	/**
	 * Reads a byte-length prefix followed by 16-byte records whose fields are 2, 8, 4 and 2 bytes
	 * long. The record count uses integer division, so a prefix of 40 yields 2 records and the
	 * trailing 8 bytes are never read.
	 */
	static List<IndexEntry> readIndex(DataInput f) throws IOException {
		List<IndexEntry> result = new ArrayList<IndexEntry>();
		int size = f.readInt();
		for (int i = 0; i < (size / 16); i++) {
			IndexEntry entry = new IndexEntry(f.readShort(), f.readLong(), f.readInt(), f.readShort());
			result.add(entry);
		}
		return result;
	}

	/**
	 * Reads a length-prefixed run of 8-byte longs; a prefix of 24 gives three offsets. The raw
	 * List holds Long values, which OnlineBook casts back when it seeks to a page.
	 */
	static List readOffsets(DataInput f) throws IOException {
		List<Long> result = new ArrayList<Long>();
		int size = f.readInt();
		for (int i = 0; i < (size / 8); i++) {
			long l = f.readLong();
			result.add(Long.valueOf(l));
		}
		return result;
	}

	/**
	 * Reads only from the current position and never seeks, so the present blocks must sit back to
	 * back in exactly this order: cover, thumbnail, metadata, list A, list B, authors, narrators,
	 * translators, production, page labels.
	 */
	static BookMetadata readInfo(UriPageReader f, BookHeader header, BlockRef infoBlock, byte[] key) throws IOException {
		BookMetadata info = new BookMetadata();
		if (isPresent(header.coverRef)) { // cover image
			info.coverImage = readBytes(f, header.coverRef.size);
		}
		if (isPresent(header.thumbnailRef)) { // small cover image
			info.thumbnail = readBytes(f, header.thumbnailRef.size);
		}
		// Each list block holds an int index size, an int byte count of 12-byte extents, the
		// extents, and then the UTF-16LE strings. Only the extent sizes are used: the strings are
		// read back to back. readedLength starts at 8 for the two ints. With 2 extents and strings
		// of 10 and 6 bytes it reaches 8+24+16 = 48, so a header size of 52 skips 4 trailing
		// bytes.
		if (isPresent(header.metadataRef)) { // metadata block
			f.readInt(); // index size
			int count = f.readInt() / 12;// metadata count
			List<BlockRef> metaRef = new ArrayList<BlockRef>();
			int readedLength = 8;
			for (int i = 0; i < count; i++) {
				BlockRef ref = readExtent(f);
				readedLength += 12;
				metaRef.add(ref);
			}
			for (BlockRef r : metaRef) {
				String token = new String(readBytes(f, r.size), "UTF-16LE");
				readedLength += r.size;
				// The token is split at its first '|' into key and value before it is stored in
				// the metadata map.
				KeyValuePair pair = splitNameValue(token);
				info.metadataMap.put(pair.key, pair.value);
			}
			f.skipBytes(header.metadataRef.size - readedLength);
		}
		// Same layout as the metadata block, but each string is stored whole in studios without
		// splitting.
		if (isPresent(header.stringsARef)) { // string list A
			f.readInt(); // index size
			int count = f.readInt() / 12;// entry count
			List<BlockRef> metaRef = new ArrayList<BlockRef>();
			int readedLength = 8;
			for (int i = 0; i < count; i++) {
				BlockRef ref = readExtent(f);
				readedLength += 12;
				metaRef.add(ref);
			}
			for (BlockRef r : metaRef) {
				String token = new String(readBytes(f, r.size), "UTF-16LE");
				readedLength += r.size;
				info.studios.add(token);
			}
			f.skipBytes(header.stringsARef.size - readedLength);
		}
		// Same layout again; whole strings go to publishers.
		if (isPresent(header.stringsBRef)) { // string list B
			f.readInt(); // index size
			int count = f.readInt() / 12;// entry count
			List<BlockRef> metaRef = new ArrayList<BlockRef>();
			int readedLength = 8;
			for (int i = 0; i < count; i++) {
				BlockRef ref = readExtent(f);
				readedLength += 12;
				metaRef.add(ref);
			}
			for (BlockRef r : metaRef) {
				String token = new String(readBytes(f, r.size), "UTF-16LE");
				readedLength += r.size;
				info.publishers.add(token);
			}
			f.skipBytes(header.stringsBRef.size - readedLength);
		}

		// Same layout; each entry is split at '|' into a name/value pair and appended to authors.
		if (isPresent(header.authorsRef)) { // authors
			f.readInt(); // index size
			int count = f.readInt() / 12;// entry count
			List<BlockRef> metaRef = new ArrayList<BlockRef>();
			int readedLength = 8;
			for (int i = 0; i < count; i++) {
				BlockRef ref = readExtent(f);
				readedLength += 12;
				metaRef.add(ref);
			}
			for (BlockRef r : metaRef) {
				String token = new String(readBytes(f, r.size), "UTF-16LE");
				readedLength += r.size;
				info.authors.add(splitNameValue(token));
			}
			f.skipBytes(header.authorsRef.size - readedLength);
		}
		if (isPresent(header.narratorsRef)) { // narrators
			f.readInt(); // index size
			int count = f.readInt() / 12;// entry count
			List<BlockRef> metaRef = new ArrayList<BlockRef>();
			int readedLength = 8;
			for (int i = 0; i < count; i++) {
				BlockRef ref = readExtent(f);
				readedLength += 12;
				metaRef.add(ref);
			}
			for (BlockRef r : metaRef) {
				String token = new String(readBytes(f, r.size), "UTF-16LE");
				readedLength += r.size;
				info.narrators.add(splitNameValue(token));
			}
			f.skipBytes(header.narratorsRef.size - readedLength);
		}
		if (isPresent(header.translatorsRef)) { // translator
			f.readInt(); // index size
			int count = f.readInt() / 12;// entry count
			List<BlockRef> metaRef = new ArrayList<BlockRef>();
			int readedLength = 8;
			for (int i = 0; i < count; i++) {
				BlockRef ref = readExtent(f);
				readedLength += 12;
				metaRef.add(ref);
			}
			for (BlockRef r : metaRef) {
				String token = new String(readBytes(f, r.size), "UTF-16LE");
				readedLength += r.size;
				info.translators.add(splitNameValue(token));
			}
			f.skipBytes(header.translatorsRef.size - readedLength);
		}
		// Every entry in this block is written into the same productionManager, so only the last
		// entry's key and value remain.
		if (isPresent(header.productionRef)) { // Production
			f.readInt(); // index size
			int count = f.readInt() / 12;// entry count
			List<BlockRef> metaRef = new ArrayList<BlockRef>();
			int readedLength = 8;
			for (int i = 0; i < count; i++) {
				BlockRef ref = readExtent(f);
				readedLength += 12;
				metaRef.add(ref);
			}
			for (BlockRef r : metaRef) {
				String token = new String(readBytes(f, r.size), "UTF-16LE");
				readedLength += r.size;
				KeyValuePair pair = splitNameValue(token);
				info.productionManager.key=pair.key;
				info.productionManager.value=pair.value;
			}
			f.skipBytes(header.productionRef.size - readedLength);
		}
		// Same index layout, but each entry starts with 10 fixed bytes (three shorts and an int)
		// before its title, so the title is size minus 10 bytes. No trailing skip follows, because
		// this is the last block read.
		if (isPresent(header.pageLabelsRef)) { // pageLabelsRef
			f.readInt(); // index size
			int count = f.readInt() / 12;// entry count
			List<BlockRef> metaRef = new ArrayList<BlockRef>();
			for (int i = 0; i < count; i++) {
				BlockRef ref = readExtent(f);
				metaRef.add(ref);
			}
			for (BlockRef r : metaRef) {
				NamedEntry item = new NamedEntry();
				item.type = f.readShort();
				item.level = f.readShort();
				item.page = f.readShort();
				item.position = f.readInt();
				String token = new String(readBytes(f, r.size - 10), "UTF-16LE");
				item.title = token;
				info.pageLabels.add(item);
			}
		}
		return info;
	}

	/**
	 * Reads 4+120+16 = 140 bytes: the version, ten 12-byte extents, and a 16-byte key. Any
	 * IOException is printed and turned into a null return instead of being propagated.
	 */
	static BookHeader readHeader(UriPageReader f) {
		try {
			BookHeader item = new BookHeader();
			item.version = f.readInt();
			item.coverRef = readExtent(f);
			item.thumbnailRef = readExtent(f);
			item.metadataRef = readExtent(f);
			item.stringsARef = readExtent(f);
			item.stringsBRef = readExtent(f);
			item.authorsRef = readExtent(f);
			item.narratorsRef = readExtent(f);
			item.translatorsRef = readExtent(f);
			item.productionRef = readExtent(f);
			item.pageLabelsRef = readExtent(f);
			item.key = readBytes(f, 16);
			return item;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Seeks to the entry and decrypts it one byte at a time with a cipher newly keyed from key and
	 * iv, so each string decrypts from the start of the keystream, independently of the others. A
	 * size that is too large raises IllegalArgumentException rather than IOException.
	 */
	private static StringEntry readString(UriPageReader f, IndexEntry entry, byte[] key, byte[] iv, String bookName) throws UnsupportedEncodingException {
		f.setPosition(entry.offset);
		if (!isValidLength(f, entry.size))
			throw new IllegalArgumentException("invalid length: " + entry.size);
		byte[] buf = new byte[entry.size];
		StreamCipher cipher = createCipher(key, iv, bookName);
		for (int i = 0; i < entry.size; i++)
			buf[i] = cipher.returnByte(f.readByte());
		return new StringEntry(new String(buf, "UTF-16LE"), entry.id, entry.flags);
	}

	/**
	 * The block begins with its own 16-byte IV, and the remaining size minus 16 bytes are read in
	 * one go and decrypted in place; a descriptor of size 1040 yields 1024 content bytes.
	 */
	private static DecodedBlock readBlob(UriPageReader f, BlockDescriptor toc, byte[] key, String bookName) throws IOException {
		f.setPosition(toc.offset);
		byte[] iv = readBytes(f, 16);
		StreamCipher cipher = createCipher(key, iv, bookName);
		int remainedSize = toc.size - 16;
		if (!isValidLength(f, remainedSize))
			throw new IOException("invalid length: " + remainedSize);
		byte[] content = new byte[remainedSize];
		f.readBytes(content);
		for (int i = 0; i < remainedSize; i++) {
			content[i] = cipher.returnByte(content[i]);
		}
		return new DecodedBlock(toc.id, content, toc.type);
	}



	/**
	 * Linear search for the first entry with the given id; returns null when there is none.
	 */
	private static IndexEntry findIndexEntry(List<IndexEntry> links, int id) {
		for (IndexEntry e : links) {
			if (e.id == id)
				return e;
		}
		return null;
	}

	/**
	 * Reads an int index size and a 16-byte IV from the current position, then size/13 records,
	 * each a long offset, an int size and a byte type (8+4+1 bytes). The blocks are read directly
	 * after the index; the record offsets are never used for seeking.
	 */
	static PageContent readPage(UriPageReader f, byte[] key, List toc, byte[] coverBytes, List<IndexEntry> links, byte[] thumbnail, List<BlockDescriptor> bookmarks, String bookName) throws IOException {
		PageContent content = new PageContent();

		int indexSize = f.readInt();
		byte[] iv = readBytes(f, 16);
		List<BlockInfo> items = new ArrayList<BlockInfo>();
		for (int i = 0; i < (indexSize / 13); i++) {
			long offset = f.readLong();
			int size = f.readInt();
			byte type = f.readByte();
			items.add(new BlockInfo(offset, size, type));
		}
		// One cipher instance decrypts every block in turn, so the keystream runs on across blocks
		// and the blocks must be consumed in index order.
		StreamCipher cipher = createCipher(key, iv, bookName);

		for (BlockInfo i : items) {
			int size = i.size;
			if (!isValidLength(f, size))
				throw new IOException("invalid length: " + size);
			byte[] buf = new byte[size];
			for (int b = 0; b < size; b++) {
				buf[b] = cipher.returnByte(f.readByte());
			}

			// Type 0 becomes a TextItem, 1 a ContainerPage and 2 an ImageItem; a block of any
			// other type is still read and decrypted, which keeps the keystream aligned, but is
			// then dropped.
			if (i.type == 0)
				content.addItem(new TextItem(buf));
			if (i.type == 1)
				content.addItem(new ContainerPage(buf));
			if (i.type == 2) {
				content.addItem(new ImageItem(buf));
			}
		}

		// String ids are resolved only after every block has been read, because readString moves
		// the reader to each string's own offset. It receives the thumbnail bytes as its IV.
		for (PageItem item : content.getItems()) {
			if (item instanceof ContainerPage) {
				ContainerPage page = (ContainerPage) item;
				for (PageSegment s : page.getSegments()) {
					for (Short x : s.getStringIds()) {
						IndexEntry link = findIndexEntry(links, x);
						s.addString(readString(f, link, key, thumbnail, bookName));
					}
				}
			}
			if (item instanceof TextItem) {
				TextItem noneImageItem = (TextItem) item;
				for (Short x : noneImageItem.text.getStringIds()) {
					IndexEntry link = findIndexEntry(links, x);
					noneImageItem.text.addString(readString(f, link, key, thumbnail, bookName));
				}
			}
			if (item instanceof ImageItem) {
				ImageItem imageItem = (ImageItem) item;
				for (Short x : imageItem.text.getStringIds()) {
					IndexEntry link = findIndexEntry(links, x);
					imageItem.text.addString(readString(f, link, key, thumbnail, bookName));
				}
			}
		}

		// Image blobs are loaded last: each ImageItem's id is looked up among the section
		// descriptors passed in as bookmarks, and the blob is read from that descriptor's offset.
		for (PageItem item : content.getItems()) {
			if (item instanceof ImageItem) {
				ImageItem imageItem = (ImageItem) item;
				BlockDescriptor section = findSectionEntry(bookmarks, imageItem.id);
				imageItem.image = readBlob(f, section, key, bookName);
			}
		}
		return content;
	}

	/**
	 * An extent is an 8-byte offset followed by a 4-byte size, 12 bytes in all, which is why the
	 * list blocks divide their byte count by 12.
	 */
	static BlockRef readExtent(DataInput f) throws IOException {
		return new BlockRef(f.readLong(), f.readInt());
	}

	/**
	 * Records are 15 bytes (2+8+4+1), and their count is size/15 with integer division.
	 */
	static List readSections(DataInput f) throws IOException {
		List<BlockDescriptor> result = new ArrayList<BlockDescriptor>();
		int size = f.readInt();
		for (int i = 0; i < (size / 15); i++) {
			BlockDescriptor block = new BlockDescriptor(f.readShort(), f.readLong(), f.readInt(), f.readByte());
			result.add(block);
		}
		return result;
	}

	/**
	 * Without a '|', key receives the whole token and value is left unassigned.
	 */
	private static KeyValuePair splitNameValue(String token) {
		String[] data = splitPipe(token);
		KeyValuePair pair = new KeyValuePair();
		if (data.length > 0) {
			pair.key = data[0];
		}
		if (data.length > 1)
			pair.value = data[1];
		return pair;
	}

	/**
	 * Splits at the first '|' only, so "a|b|c" gives "a" and "b|c".
	 */
	private static String[] splitPipe(String token) {
		int index = token.indexOf("|");
		if (index == -1)
			return new String[] { token };
		else
			return new String[] { token.substring(0, index), token.substring(index + 1) };
	}
}
