package app.audio;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2TagFactory;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.NoSuchTagException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.IOException;
import java.util.function.Function;

import net.sf.telneren.nio.ByteBuffer;

import app.codec.ByteArrays;
import app.codec.SizedBuffer;

/**
 * The ID3 tags of an audio book, read from its buffer and parsed with mp3agic: an ID3v2 tag at the
 * start and an ID3v1 tag in the last 128 bytes. A tag that is not there is null. The buffer's
 * reader may fail with an IOException while reading.
 */
public class AudioTags extends SizedBuffer {

	private static final int ID3V2_HEADER_LENGTH = 10;
	private static final int ID3V1_TAG_LENGTH = 128;

	private TrackTags id3v1Tag;
	private TrackTags id3v2Tag;

	public AudioTags(ByteBuffer buffer) throws UnsupportedTagException, InvalidDataException, IOException {
		super(buffer);
		initId3v2Tag();
		initId3v1Tag();
	}

	private void initId3v2Tag() throws UnsupportedTagException, InvalidDataException {
		// A buffer shorter than the header has no ID3v2 tag, and the field stays null.
		if (length < ID3V2_HEADER_LENGTH)
			return;
		buffer.position(0);
		byte[] header = buffer.getData(ID3V2_HEADER_LENGTH);
		// Only a buffer starting with the bytes "ID3" is read as an ID3v2 tag.
		if (header[0] != 'I' || header[1] != 'D' || header[2] != '3')
			return;
		// The size in the header leaves out the header and the footer, which flag 0x10 announces.
		int tagLength = ID3V2_HEADER_LENGTH + ByteArrays.syncSafeToInt(header[6], header[7], header[8], header[9]);
		if ((header[5] & 0x10) != 0)
			tagLength += ID3V2_HEADER_LENGTH;
		// Reading the header moved the position, and the factory needs the tag from its first
		// byte, header included.
		buffer.position(0);
		try {
			id3v2Tag = new TrackTags(ID3v2TagFactory.createTag(buffer.getData(tagLength)));
		} catch (NoSuchTagException e) {
			id3v2Tag = null;
		}
	}

	private void initId3v1Tag() {
		if (length < ID3V1_TAG_LENGTH)
			return;
		// The ID3v1 tag can only be the last 128 bytes.
		buffer.position(length - ID3V1_TAG_LENGTH);
		try {
			// When the last 128 bytes are not a tag, the field stays null.
			id3v1Tag = new TrackTags(new ID3v1Tag(buffer.getData(ID3V1_TAG_LENGTH)));
		} catch (NoSuchTagException e) {
			id3v1Tag = null;
		}
	}

	public boolean hasId3v1Tag() {
		return id3v1Tag != null;
	}

	public boolean hasId3v2Tag() {
		return id3v2Tag != null;
	}

	public TrackTags getId3v1Tag() {
		return id3v1Tag;
	}

	public TrackTags getId3v2Tag() {
		return id3v2Tag;
	}

	/**
	 * The ID3v2 value when it is set, else the ID3v1 one; null when neither tag has it.
	 */
	public String getTitle() {
		return find(TrackTags::getTitle);
	}

	/**
	 * Unlike the title, a missing artist, album or year comes back as an empty string.
	 */
	public String getArtist() {
		return orEmpty(find(TrackTags::getArtist));
	}

	public String getAlbum() {
		return orEmpty(find(TrackTags::getAlbum));
	}

	public String getYear() {
		return orEmpty(find(TrackTags::getYear));
	}

	private String find(Function<TrackTags, String> field) {
		String value = id3v2Tag != null ? field.apply(id3v2Tag) : null;
		// An empty ID3v2 value also falls back to ID3v1, and the ID3v1 value is returned even if
		// it is empty.
		if ((value == null || value.isEmpty()) && id3v1Tag != null)
			value = field.apply(id3v1Tag);
		return value;
	}

	private static String orEmpty(String value) {
		return value != null ? value : "";
	}
}
