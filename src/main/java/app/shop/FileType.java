package app.shop;

import java.util.HashMap;
import java.util.Locale;

/**
 * File formats of products, by the format id the server uses. The "ava" formats are the
 * encrypted books; the others are plain files that can also be imported.
 */
public enum FileType {
    AUDIO_MP3(1, "mp3"),
    TEXT_PDF(2, "pdf"),
    TEXT_EPUB(3, "epub"),
    HTTP_Live_Streaming(4, "m3u8"),
    VIDEO_MP4(5, "mp4"),
    VIDEO_MKV(6, "mkv"),
    /**
     * Several ids share "ava", so the extension alone cannot tell them apart.
     */
    TEXT_AUDIO_PICTURE_FARAKETAB(7, "ava"),
    AUDIO_FARAKETAB(8, "ava"),
    VIDEO_FARAKETAB(9, "ava"),
    AUDIO_FARAKETAB2(10, "ava"),
    TEXT_PDF_FARAKETAB(11, "ava"),
    TEXT_EPUB_FARAKETAB(12, "ava");

    // Format names from the server (1/format), by format id; null until loaded.
    private static HashMap<Integer, String> formats;

    private final int code;
    private final String extension;

    FileType(int code, String extension) {
        this.code = code;
        this.extension = extension;
    }

    /**
     * Null clears the names, so they are loaded again.
     */
    public static void setFormats(HashMap<Integer, String> names) {
        // The map is kept as given, not copied, so later changes to it show up in getLabel.
        formats = names;
    }

    /**
     * The server's name of the format, or an empty string while the names are not loaded or the id
     * is unknown.
     */
    public static String getLabel(int formatId) {
        if (formats == null || !formats.containsKey(formatId))
            return "";
        return formats.get(formatId);
    }

    public static CharSequence fromValue(int formatId) {
        return getLabel(formatId);
    }

    /**
     * The file extension of the format, without the dot; null for an unknown id.
     */
    public static String getExtension(int formatId) {
        // An id outside 1 to 12 finds no entry.
        for (FileType type : values()) {
            if (type.code == formatId)
                return type.extension;
        }
        return null;
    }

    /**
     * Matches the extension case-insensitively; an "ava" file gives the first "ava" format,
     * since the book's own header tells the rest. Null when the extension is not supported.
     */
    public static FileType fromPath(String path) {
        // A path without a dot gives null, and a trailing dot gives an empty extension that
        // matches nothing.
        if (path == null || path.lastIndexOf('.') < 0)
            return null;
        // A dot in a folder name also counts: "/a.b/file" gives "b/file", which matches nothing.
        // Locale.US keeps the lower-casing the same under locales such as Turkish.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        // Declaration order settles shared extensions, so "book.ava" gives
        // TEXT_AUDIO_PICTURE_FARAKETAB.
        for (FileType type : values()) {
            if (type.extension.equals(ext))
                return type;
        }
        return null;
    }

    public static FileType fromFileName(String fileName) {
        return fromPath(fileName);
    }

    public static boolean isSupported(String path) {
        return fromPath(path) != null;
    }

    public static boolean isSupportedFile(String fileName) {
        return fromPath(fileName) != null;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return code;
    }

    public int getFormatId() {
        return code;
    }
}
