/*
 * Opens a book file once and parses its header through BookFileReader: a 9-byte tag, an 8-byte
 * format string, a 4-byte value, the title, several block tables and the metadata header. When a
 * key is held in data, load checks it by decrypting a ciphered copy of the title. getMetadataList
 * then reads one page set at a time, and prepare builds a byte buffer over the body that follows
 * the position block. Every method shares one RandomAccessFile and moves its pointer, so load must
 * run first, on the freshly opened handle, before pages or the buffer are used.
 */
package app.book;

import com.taldedor.player.PlayerApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import lombok.SneakyThrows;

import net.sf.telneren.nio.OfflineByteBuffer;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.Engines.HC129Engine;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import app.pagereader.LocalPageReader;
import app.util.ByteUtils;

public class BookFile extends BaseBook {

    private RandomAccessFile file;

    public BookFile(String path, String name, byte[] data) throws FileNotFoundException, UnsupportedEncodingException {
        super(path, name, data);
    }

    /**
     * Lazily opens the file for reading under the object lock, so concurrent callers share a
     * single handle and later calls keep the existing one.
     */
    private void openFile() throws FileNotFoundException {
        File newFile = new File(this.path);
        synchronized (this) {
            if (file == null)
                file = new RandomAccessFile(newFile, "r");
        }
    }

    /**
     * Skips the 9-byte tag and 8-byte format that load reads, then reverses the next 4 bytes into
     * the buffer, the same bytes load stores in size.
     */
    public static long readVersion(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        BookFileReader.readBytes(raf, 17);
        byte[] buffer = new byte[4];
        buffer[3] = raf.readByte();
        buffer[2] = raf.readByte();
        buffer[1] = raf.readByte();
        buffer[0] = raf.readByte();
        long customVersion = ByteUtils.bytesToLong(buffer);
        raf.close();
        return customVersion;
    }

    /**
     * Seeks past the 9 + 8 + 4 leading bytes to the 4-byte little-endian title length, then
     * decodes that many bytes as UTF-16LE; an unreadable file yields its file name, and an I/O
     * error yields the default string.
     */
    public static String readTitle(String path) {
        String title = "folioly";
        try {
            File file = new File(path);
            if(!file.canRead()) {
                return file.getName();
            }

            RandomAccessFile raf = new RandomAccessFile(file, "r");
            raf.seek(21);
            byte[] titleBytes = BookFileReader.readBytes(raf, BookFileReader.readInt2(raf));
            title = new String(titleBytes, "UTF-16LE");
            raf.close();
        } catch (IOException e) {
            PlayerApp.logInfo("FOLIOLY_FOLIOLY", "Error: " + e.getMessage());
        }
        return title;
    }

    /**
     * Returns the first 9 bytes, the same tag load keeps as name and later uses to pick the
     * cipher.
     */
    public static String readFormatTag(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        String format = new String(BookFileReader.readBytes(raf, 9));
        raf.close();
        return format;
    }

    /**
     * Reads from the current file pointer without seeking, so it relies on the handle opened here
     * still being at position zero.
     */
    @Override
    @SneakyThrows
    protected void load() throws FileNotFoundException, UnsupportedEncodingException {
        openFile();
        this.name = new String(BookFileReader.readBytes(this.file, 9));
        this.format = new String(BookFileReader.readBytes(this.file, 8));

        byte[] buffer = new byte[4];
        buffer[3] = this.file.readByte();
        buffer[2] = this.file.readByte();
        buffer[1] = this.file.readByte();
        buffer[0] = this.file.readByte();
        this.size = ByteUtils.bytesToLong(buffer);

        // Title length in bytes; the plain title and its ciphered copy that follows it both have
        // this length.
        int i = (int) BookFileReader.readInt2(this.file);
        byte[] title = BookFileReader.readBytes(this.file, i);
        byte[] titleCipher = BookFileReader.readBytes(this.file, i);

        // The key is checked by decrypting the ciphered title byte by byte with a cipher keyed
        // without an IV and comparing each byte with the plain title; the first mismatch clears
        // textOnly and aborts loading.
        if (data != null) {
            StreamCipher cipher;
            if (isAva4Header(this.name) || BaseBook.isNewerFormat(this.name))
                cipher = new HC129Engine();
            else
                cipher = new HC128Engine();

            cipher.init(false, new KeyParameter(data));
            this.textOnly = true;

            for (int i2 = 0; i2 < titleCipher.length; i2++) {
                titleCipher[i2] = cipher.returnByte(titleCipher[i2]);
                if (titleCipher[i2] != title[i2]) {
                    textOnly = false;
                    throw new RuntimeException("This activation code is not valid.");
                }
            }
        }

        this.title = new String(title, "UTF-16LE");
        // Each block ref takes 12 bytes: an 8-byte offset followed by a 4-byte size, both
        // little-endian.
        this.metadata = BookFileReader.readBlockRef(this.file);
        this.position = BookFileReader.readBlockRef(this.file);
        this.pageOffsets = BookFileReader.readLongList(this.file);

        // size covers the descriptor table's own 4-byte length, its 15-byte entries and any
        // trailing bytes; e.g. size 50 with 3 descriptors skips 50 - 45 - 4 = 1 byte.
        int size = (int) BookFileReader.readInt2(this.file);
        this.bookmarks = BookFileReader.readBlockDescriptors(this.file);
        this.file.skipBytes(size - (this.bookmarks.size() * 15) - 4);

        int size2 = BookFileReader.readInt2(this.file);
        this.coverBytes = BookFileReader.readBytes(this.file, 16);
        int size3 = BookFileReader.readInt2(this.file);
        BookFileReader.readBytes(this.file, size3);

        // Skips the rest of the section; e.g. size2 100 and size3 40 skip 36 bytes, before a
        // discarded int and the 16 bytes kept as thumbnail, which getMetadataList later passes as
        // the string IV.
        this.file.skipBytes(size2 - size3 - 24);
        BookFileReader.readInt2(this.file);
        this.thumbnail = BookFileReader.readBytes(this.file, 16);

        // The metadata block is read last, after seeking to its offset; settings receives the
        // BookHeader and header receives the BookMetadata parsed right after it.
        this.links = BookFileReader.readIndexEntries(this.file);
        BookFileReader.seekTo(this.file, this.metadata.offset);
        this.settings = BookFileReader.readHeader(this.file);
        this.header = BookFileReader.readMetadata(this.file, this.settings, this.metadata, this.data);
    }

    @Override
    public PageContent getMetadataList(int index) throws Exception {
        PageContent cached = super.getMetadataList(0);
        if (cached != null) {
            return cached;
        }

        if (index >= this.pageOffsets.size()) {
            throw new Exception("invalid index");
        }

        try {
            // The shared pointer is moved to the page set here, because load or an earlier page
            // read leaves it elsewhere.
            long offset = (Long) this.pageOffsets.get(index);
            openFile();
            BookFileReader.seekTo(this.file, offset);
            PageContent pageSet = BookFileReader.readPageSet(this.file, this.data, this.toc,
                    this.coverBytes, this.links, this.thumbnail, this.bookmarks, this.name);

            // Each item's direction comes from the metadata's directions list, keyed by page index
            // and item position: "ltr" maps to -2, and anything else, including the default "rtl",
            // maps to -1.
            for (int i = 0; i < pageSet.getItems().size(); i++) {
                PageItem section = pageSet.getItems().get(i);
                String direction = this.header.getDirection(index, i);
                section.setDirection(direction.compareTo("ltr") == 0 ? -2 : -1);
            }

            return pageSet;
        } catch (FileNotFoundException e) {
            PlayerApp.logError("FOLIOLY_FOLIOLY", e.getMessage(), e.fillInStackTrace());
        } catch (IOException e2) {
            PlayerApp.logError("FOLIOLY_FOLIOLY", e2.getMessage(), e2.fillInStackTrace());
        }

        return null;
    }

    @Override
    @SneakyThrows
    public void prepare() throws FileNotFoundException {
        // Cleared first, so an exception thrown below leaves the buffer null.
        this.buffer = null;
        if (this.data != null) {
            StreamCipher cipher;
            if (isAva4Header(this.name) || BaseBook.isNewerFormat(this.name))
                cipher = new HC129Engine();
            else
                cipher = new HC128Engine();

            BlockRef blockRef = this.position;
            // The body starts right after the position block and runs to the end of the file; e.g.
            // a position block at 200 with size 40 gives a body from byte 240 to the file length.
            long offset = blockRef.offset + blockRef.size;
            openFile();
            this.buffer = new OfflineByteBuffer(new LocalPageReader(this.file), (int) offset, (int) (this.file.length() - offset), true);
            this.buffer.init(cipher, this.data);
        } else {
            openFile();
            // Without a key, the buffer is built with no start offset, no length and no cipher.
            this.buffer = new OfflineByteBuffer(new LocalPageReader(this.file), false);
        }
    }
}
