/*
 * Book read from a remote source through a UriPageReader that is created lazily and shared by
 * load, page reads and prepare. load first checks connectivity, then reads the file head in
 * sequence: name, format, a byte-reversed size, the title plus an encrypted copy used to check the
 * key, extents, page offsets, sections and the string index. It then seeks to the metadata extent
 * for the header and info. getMetadataList reads one page at its stored offset, and prepare builds
 * the buffer that streams the content.
 */
package app.book;

import com.taldedor.player.PlayerApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.sf.telneren.nio.OnlineByteBuffer;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.Engines.HC129Engine;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import app.pagereader.UriPageReader;
import app.res.StringResourceIds;
import app.util.ByteUtils;
import app.util.NetworkUtils;

public class OnlineBook extends BaseBook {
	private UriPageReader reader;

	public OnlineBook(String LocalPath, String Path, byte[] keyString) throws FileNotFoundException, UnsupportedEncodingException {
		super(LocalPath==null?null:LocalPath, Path, keyString);
	}

	/**
	 * Synchronized on this, so concurrent callers create at most one reader.
	 */
	private void ensureReader() {
		synchronized (this) {
			if (reader == null)
				reader = new UriPageReader(path);
		}
	}

	@Override
	protected void load() throws UnsupportedEncodingException {
		try {
			if (!NetworkUtils.isNetworkConnected())
				throw new IOException(PlayerApp.getAppContext().getString(StringResourceIds.public_err_connection));

			ensureReader();

			// The name and format are fixed 9- and 8-byte fields decoded with the platform default
			// charset; createCipher later uses name to pick the engine.
			this.name = new String(BookParser.readBytes(reader, 9));
			this.format = new String(BookParser.readBytes(reader, 8));
			// the four size bytes are stored in reverse order
			byte[] sizeBytes = new byte[4];
			sizeBytes[3] = reader.readByte();
			sizeBytes[2] = reader.readByte();
			sizeBytes[1] = reader.readByte();
			sizeBytes[0] = reader.readByte();
			this.size = ByteUtils.bytesToLong(sizeBytes);
			// The title is stored twice with the same length: first as plain UTF-16LE bytes, then
			// as an encrypted copy.
			int nameLength = reader.readInt();
			byte[] titleBytes = BookParser.readBytes(reader, nameLength);
			byte[] titleKey = BookParser.readBytes(reader, nameLength);
			// With a key, the copy is decrypted with a cipher keyed without an IV and compared
			// byte by byte. The first mismatch throws, so a wrong key fails here before any
			// structure is read, and textOnly stays true only if every byte matches.
			if (data != null) {
				StreamCipher cipher = isAva4Header(name) || isNewerFormat(name) ? new HC129Engine() : new HC128Engine();
				cipher.init(false, new KeyParameter(data));
				textOnly = true;
				for (int i = 0; i < titleKey.length; i++) {
					titleKey[i] = cipher.returnByte(titleKey[i]);
					if (titleKey[i] != titleBytes[i]) {
						textOnly = false;
						throw new RuntimeException("This activation code is not valid.");
					}
				}
			}
			this.title = new String(titleBytes, "UTF-16LE");
			metadata = BookParser.readExtent(reader);
			position = BookParser.readExtent(reader);
			pageOffsets = BookParser.readOffsets(reader);
			int tocTagsLen = reader.readInt();
			bookmarks = BookParser.readSections(reader);
			// tocTagsLen covers the 4-byte count that readSections reads plus the 15-byte records,
			// so this skips whatever follows them; for example, 68 with 4 records skips 68-60-4 =
			// 4 bytes.
			reader.skipBytes(tocTagsLen - (bookmarks.size() * 15) - 4);
			int pageLinkLen = reader.readInt();
			coverBytes = BookParser.readBytes(reader, 16);
			int coverRefLen = reader.readInt();
			BookParser.readBytes(reader, coverRefLen);
			// Skips the rest of this section: pageLinkLen minus the cover reference length minus
			// 24; for example, 100 and 40 skip 36 bytes.
			reader.skipBytes(pageLinkLen - coverRefLen - 24);
			reader.readInt();
			thumbnail = BookParser.readBytes(reader, 16);
			links = BookParser.readIndex(reader);

			// The header is kept in settings as well, and readInfo carries on from the position
			// where readHeader stopped.
			reader.setPosition(metadata.offset);
			BookHeader tempHeader = settings = BookParser.readHeader(reader);
			header = BookParser.readInfo(reader, tempHeader, metadata, data);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public PageContent getMetadataList(int index) throws Exception {
		PageContent list = super.getMetadataList(0);
		if(list!=null)
			return list;
		if (index >= pageOffsets.size())
			throw new Exception("invalid index");
		PageContent pagelist;
		try {
			long offset = (Long) pageOffsets.get(index);
			ensureReader();
			reader.setPosition(offset);
			pagelist = BookParser.readPage(reader, data, toc, coverBytes, links, thumbnail, bookmarks, name);
			for (int i = 0; i < pagelist.getItems().size(); i++) {
				// -2 marks left-to-right items, -1 right-to-left ones
				pagelist.getItems().get(i).setDirection(header.getDirection(index, i).compareTo("ltr")==0 ? -2 : -1);
			}
			return pagelist;
		} catch (FileNotFoundException e) {
			PlayerApp.logError("PLAYER_PLAYER", e.getMessage(), e.fillInStackTrace());
		} catch (IOException e) {
			PlayerApp.logError("PLAYER_PLAYER", e.getMessage(), e.fillInStackTrace());
		}
		return null;
	}

	@Override
	public void prepare() {
		buffer = null;
		if (data != null) {
			StreamCipher cipher = isAva4Header(name) || isNewerFormat(name) ? new HC129Engine() : new HC128Engine();
			long offset = position.offset + position.size;
			ensureReader();
			int size = (int) (reader.getLength() - offset);
			buffer = new OnlineByteBuffer(reader, (int) offset, size , true);
			buffer.init(cipher, data);
		} else {
			ensureReader();
			buffer = new OnlineByteBuffer(reader, false);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original Throwable is thrown as is; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}
