package app.audio;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;

/**
 * The fields of one ID3 tag (version 1 or 2) of an audio book. Only a version 2 tag can hold an
 * album image.
 */
public class TrackTags {

	private final ID3v1 tag;

	TrackTags(ID3v1 tag) {
		this.tag = tag;
	}

	/**
	 * All getters read the one tag given to the constructor, whichever ID3 version it is.
	 */
	public String getTitle() {
		return tag.getTitle();
	}

	public String getArtist() {
		return tag.getArtist();
	}

	public String getAlbum() {
		return tag.getAlbum();
	}

	public String getYear() {
		return tag.getYear();
	}

	public String getTrack() {
		return tag.getTrack();
	}

	/**
	 * Only an ID3v2 tag carries an image; a version 1 tag always gives null.
	 */
	public byte[] getAlbumImage() {
		return tag instanceof ID3v2 ? ((ID3v2) tag).getAlbumImage() : null;
	}
}
