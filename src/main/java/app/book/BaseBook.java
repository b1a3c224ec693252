/*
 * Holds the state of one opened book, which may be plain text, a packaged book, audio, PDF, EPUB
 * or video. The constructor picks a loading path from the file suffix and a BookType from the view
 * type, and subclasses supply load() and prepare(). PDF and EPUB content is opened lazily:
 * openPage and getPageCount call prepare() and then openDocument(), which hands the shared buffer
 * to MuPDF. Audio tags are parsed lazily from the same buffer by getTag(), which also fills the
 * title. getCover, getMetadataList and search build on these.
 */
package app.book;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Outline;
import com.artifex.mupdf.fitz.Page;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.sf.telneren.nio.ByteBuffer;

import app.audio.AudioTags;
import app.audio.TrackTags;
import app.res.DrawableIds;
import app.res.StringResourceIds;
import app.search.SearchCallback;
import app.shop.FileType;
import app.util.ArabicText;
import app.util.DisplayUtils;

/**
 * This class represents specifications of a book.
 */
public abstract class BaseBook
{
    /**
     * Shared source for both MuPDF and tag parsing; nothing in this class assigns it, and while it
     * is null, openDocument, getTag and getMetadataList do nothing or return null.
     */
    ByteBuffer buffer;
    protected byte[] coverBytes;
    protected byte[] thumbnail;
    protected BookMetadata header;
    protected BookType type;
    /**
     * For types not handled by MuPDF, the size of this list is the page count; the text-only
     * constructor path seeds it with one offset of 0L, giving one page.
     */
    protected List pageOffsets;
    protected List toc;
    protected List bookmarks;
    protected List links;
    protected BlockRef position;
    protected BlockRef metadata;
    protected BookHeader settings;
    protected byte[] data;
    protected final String path;
    protected String name;
    protected String format;
    protected String title;
    public long size;
    public boolean textOnly = false;
    /**
     * Native MuPDF handle, created by openDocument and released in finalize.
     */
    protected Document document;
    /**
     * Set for the duration of openDocument; meanwhile openPage returns null and getPageCount
     * returns 0.
     */
    boolean loading = false;
    /**
     * ID3 tag data of an audio book, read lazily from the buffer.
     */
    AudioTags tag = null;
    byte[] readBuffer = new byte[16 * 1024];
    private HashMap cache = new HashMap<>();
    private long lastId = -1L;

    /**
     * Constructs a book for the given path.
     *
     * @param a_path
     *             Path of book
     */
    public BaseBook(String a_path, String viewType, byte[] bytes) throws FileNotFoundException, UnsupportedEncodingException
    {
        this.data = bytes;
        path = a_path;

        // A null path returns before type and header are assigned, so both stay null.
        if (a_path == null)
            return;

        // The case-insensitive suffix check sends packaged books to the subclass load(); any other
        // path becomes a text-only book with one page at offset 0 and an empty metadata header.
        if (a_path.toLowerCase(Locale.US).endsWith( "ava" ))
            load();
        else
        {
            textOnly = true;
            data = null;
            position = new BlockRef(0, 0);
            pageOffsets = new ArrayList();
            pageOffsets.add(0L);
            header = new BookMetadata();
        }

        // Default type, kept when the view type matches none of the branches below, for example ""
        // or "text/plain".
        type = BookType.AvaText;

        // The view type is resolved in order: the caller's argument, then the type stored in the
        // header, then a guess from the file extension.
        if (viewType == null)
            if (header != null && ! StringUtils.isEmpty(header.getViewType()))
                viewType = header.getViewType();
            else
            {
                FileType fileType = FileType.fromPath( a_path );
                // unknown file types are treated as video
                viewType = "video/mp4";
                // A null file type keeps the "video/mp4" default, while a recognised type not
                // listed here gets "", which leaves the type as AvaText.
                if (fileType != null) switch ( fileType )
                {
                    case AUDIO_MP3:
                        viewType = "audio/mp3";
                        break;
                    case TEXT_PDF:
                        viewType = "application/pdf";
                        break;
                    case TEXT_EPUB:
                        viewType = "application/epub+zip";
                        break;

                    case HTTP_Live_Streaming:
                    case VIDEO_MP4:
                    case VIDEO_MKV:
                    case VIDEO_FARAKETAB:
                        viewType = "video/mp4";
                        break;

                    default:
                        viewType = "";
                }
            }

        // Written back so openDocument can pass it to MuPDF as the document's MIME type.
        header.setViewType(viewType);
        // "audio/" must be tested before the broader "audio" prefix, so "audio/mp3" becomes Audio
        // while a bare "audio" becomes AvaAudio; only Audio and Video call prepare() eagerly.
        if ("child".equals(viewType))
        {
            type = BookType.AvaStory;
        }
        else if (viewType.startsWith("audio/"))
        {
            type = BookType.Audio;
            prepare();
        }
        else if (viewType.startsWith("audio"))
        {
            type = BookType.AvaAudio;
        }
        else if ("application/pdf".equals(viewType))
        {
            type = BookType.Pdf;
        }
        else if ("application/epub+zip".equals(viewType))
        {
            type = BookType.Epub;
        }
        else if (viewType.startsWith("video"))
        {
            type = BookType.Video;
            prepare();
        }
    }

    public long getSize()
    {
        return size;
    }

    public String getDisplayTitle()
    {
        // Prefers the parsed ID3 title for audio and otherwise falls back to the header's author
        // text.
        if (type == BookType.Audio && getTag() != null && tag.getTitle() != null)
            return tag.getTitle();

        return header.authorsText();
    }

    public byte[] getThumbnail()
    {
        return header.thumbnail;
    }

    abstract protected void load() throws FileNotFoundException, UnsupportedEncodingException;

    abstract public void prepare() throws FileNotFoundException;

    @Override
    public void finalize() {
        if (document != null)
            document.destroy();
    }

    public BookType getType() {
        return type;
    }

    /**
     * Uses the header's cover image first, then builds one per type and returns it as JPEG bytes
     * at quality 100, or null when nothing could be made.
     */
    public byte[] getCover()
    {
        if (header.coverImage != null)
            return header.coverImage;

        try
        {

            Bitmap bmp = null;
            if (type == BookType.Video && this instanceof BookFile)
            {
                // The video frame is cropped to a centred square, e.g. a 512x384 frame is cut at x
                // = 256 - 192 = 64 to give 384x384.
                Bitmap BmpVideoThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                // this will make it square
                if (BmpVideoThumbnail.getWidth() >= BmpVideoThumbnail.getHeight())
                    bmp = Bitmap.createBitmap(BmpVideoThumbnail, BmpVideoThumbnail.getWidth() / 2 - BmpVideoThumbnail.getHeight() / 2, 0, BmpVideoThumbnail.getHeight(), BmpVideoThumbnail.getHeight());
                else
                    bmp = Bitmap.createBitmap(BmpVideoThumbnail, 0, BmpVideoThumbnail.getHeight() / 2 - BmpVideoThumbnail.getWidth() / 2, BmpVideoThumbnail.getWidth(), BmpVideoThumbnail.getWidth());
            }

            if (type == BookType.Audio)
            {
                if ( getTag() != null && tag.hasId3v2Tag() )
                {
                    // Embedded ID3v2 art is returned as stored, without re-encoding; otherwise the
                    // bundled audio drawable is used.
                    byte[] bytes = tag.getId3v2Tag().getAlbumImage();
                    if (bytes != null)
                        return bytes;
                }
                bmp = BitmapFactory.decodeResource(PlayerApp.getAppContext().getResources(), DrawableIds.audio_cover);
            } else if (type == BookType.Pdf || type == BookType.Epub)
            {
                PdfPage page = openPage(0);
                // The first page is rendered at its own size, capped to 300x375; for example, a
                // 612x792 page renders at 300x375.
                bmp = page.renderBitmap(Math.min(300, (int) page.getWidth()), Math.min(375, (int) page.getHeight()), null, true, true);
            }

            if (bmp != null)
            {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bmp.compress( Bitmap.CompressFormat.JPEG, 100, outputStream );
                byte[] bytes = outputStream.toByteArray();
                outputStream.close();
                return bytes;
            }
        }
        catch (Exception e)
        {
            // Any exception from thumbnailing, decoding or rendering is logged, and the method
            // then returns null.
            e.printStackTrace();
        }
        return null;
    }

    public BookMetadata getHeader()
    {
        return header;
    }

    /**
     * Parses only for audio with a buffer and caches the result; a parse failure leaves tag null,
     * so the next call tries again. The title comes from ID3v1 when present, else from ID3v2.
     */
    AudioTags getTag()
    {
        if (tag == null && type == BookType.Audio && buffer != null)
        {
            try
            {
                tag = new AudioTags(buffer);
                if (tag.hasId3v1Tag())
                    title = tag.getId3v1Tag().getTitle();
                else if (tag.hasId3v2Tag())
                    title = tag.getId3v2Tag().getTitle();
            }
            catch (UnsupportedTagException | InvalidDataException | IOException e)
            {
                e.printStackTrace();
            }
        }
        return tag;
    }

    /**
     * Opens the document on first use and clamps the page number to the last page; for example,
     * page 10 of a 4-page document loads index 3, and the returned PdfPage carries that clamped
     * index.
     */
    public PdfPage openPage(int pageNo) throws FileNotFoundException
    {
        if (document == null)
        {
            prepare();
            openDocument();
        }

        // Null when opening failed or is still in progress.
        if (document == null || loading)
            return null;

        int tempPageNo = Math.min(pageNo, document.countPages() - 1);
        Page page = document.loadPage(tempPageNo);
        return new PdfPage(page, tempPageNo);
    }

    /**
     * Empty values add nothing; otherwise a hidden "caption: value" row is added, with direction
     * -2 when the caption is mostly Latin and -1 otherwise.
     */
    private void addTagRow(String caption, String value, PageContent itemList)
    {
        if (!StringUtils.isEmpty(value))
        {
            PageSegment segment = new PageSegment(10000000, 0, 10000000, 1000, caption + ": " + value);
            PageItem item = new ContainerPage(segment);
            if (ArabicText.isMostlyLatin(caption))
                item.setDirection(-2);
            else
                item.setDirection(-1);
            item.setVisible(false);
            itemList.addItem(item);
        }
    }

    /**
     * For audio only, builds a title item followed by track, artist and album rows, taken from the
     * ID3v1 tag when present, else from ID3v2.
     */
    public PageContent getMetadataList(int pageOffset) throws Exception
    {
        if ( buffer == null || type != BookType.Audio)
            return null;

        PageItem trackItem;
        byte[] bytes = getCover();
        PageSegment segment = new PageSegment(0, 10000000, 0, 1000, getTitle());
        // The title item is an image item when a cover is available, else a text item.
        if (bytes == null)
            trackItem = new TextItem((short) 0, segment);
        else
            trackItem = new ImageItem(getCover(), segment);

        trackItem.setDirection(ArabicText.isMostlyLatin(getTitle()) ? -2 : -1);
        segment.item = trackItem;
        PageContent itemList = new PageContent();
        itemList.addItem(trackItem);
        if (getTag() != null)
        {
            if (tag.hasId3v1Tag())
            {
                TrackTags metadata = tag.getId3v1Tag();
                addTagRow(PlayerApp.getAppContext().getString(StringResourceIds.player_lbl_track), metadata.getTrack(), itemList);
                addTagRow(PlayerApp.getAppContext().getString(StringResourceIds.player_lbl_artist), metadata.getArtist(), itemList);
                addTagRow(PlayerApp.getAppContext().getString(StringResourceIds.player_lbl_album), metadata.getAlbum(), itemList);
            }
            else if (tag.hasId3v2Tag())
            {
                TrackTags metadata = tag.getId3v2Tag();
                addTagRow(PlayerApp.getAppContext().getString(StringResourceIds.player_lbl_track), metadata.getTrack(), itemList);
                addTagRow(PlayerApp.getAppContext().getString(StringResourceIds.player_lbl_artist), metadata.getArtist(), itemList);
                addTagRow(PlayerApp.getAppContext().getString(StringResourceIds.player_lbl_album), metadata.getAlbum(), itemList);
            }
        }
        return itemList;
    }

    /**
     * MuPDF types report the document's page count, or 0 when it cannot be opened; the other types
     * use the size of pageOffsets.
     */
    public int getPageCount()
    {
        if (type == BookType.Pdf || type == BookType.Epub)
        {
            if (document == null)
                try
                {
                    prepare();
                    openDocument();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            if (document == null || loading)
                return 0;
            return document.countPages();
        }
        else
            return pageOffsets.size();
    }

    /**
     * Joins artist, album and year with "-", adding a separator only after earlier text and before
     * a non-empty part; e.g. artist "A", album "", year "1999" gives "A-1999".
     */
    public String getTagSummary()
    {
        if (type == BookType.Audio && getTag() != null)
        {
            StringBuilder text = new StringBuilder();
            text.append(tag.getArtist());
            if (text.length() > 0 && ! tag.getAlbum().isEmpty())
                text.append( "-" );

            text.append(tag.getAlbum());

            if (text.length() > 0 && ! tag.getYear().isEmpty())
                text.append( "-" );

            text.append(tag.getYear());

            return text.toString();
        }

        return "";
    }

    public String getTitle()
    {
        return title;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Sets the preferred font as regular, then derives the bold name, e.g. "Sans-Regular.ttf"
     * becomes "Sans-Bold.ttf", falling back to the regular file if that fails. It then reflows to
     * the screen size at the scaled font size; document must already be open.
     */
    public void applyEpubFonts()
    {
        int reflowW, reflowH;
        reflowW = DisplayUtils.getScreenWidth();
        reflowH = DisplayUtils.getScreenHeight();
        AppPreferences prefs = AppPreferences.getInstance();
        AssetManager am = PlayerApp.getAppContext().getAssets();
        document.setDefaultEpubFont(am, prefs.getFontFamily(), false, false);
        String fontBold = prefs.getFontFamily().replace("Regular", "").replace(".ttf", "Bold.ttf");
        if (!document.setDefaultEpubFont(am, fontBold, true, false))
            document.setDefaultEpubFont(am, prefs.getFontFamily(), true, false);

        document.layout(reflowW, reflowH, prefs.getScaledFontSize());
    }

    /**
     * Exceptions are logged and leave document null; on success the outline is flattened into the
     * header's pageLabels.
     */
    public void openDocument()
    {
        if (buffer == null)
            return;
        loading = true;

        try
        {
            document = Document.openDocument(buffer, getHeader().getViewType());
            if (type == BookType.Epub)
                applyEpubFonts();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            PlayerApp.logInfo("MuPDF", "An error occured while opening pdf!!");
        }

        if (document != null)
        {
            // This local shadows the toc field, so entries go into the header's list.
            List toc = getHeader().pageLabels;
            Outline[] outline = document.loadOutline();
            if (outline != null)
                for (Outline node : outline)
                    addOutlineItems(toc, node, 1);
        }
        loading = false;
    }

    /**
     * Walks the outline depth-first in pre-order, starting at level 1, and converts MuPDF's
     * 0-based page to 1-based, e.g. page 0 is stored as 1.
     */
    private void addOutlineItems(List toc, Outline node, int level)
    {
        NamedEntry item = new NamedEntry();
        item.level = (short) level;
        item.title = node.title;
        item.page = (short) (node.page + 1);
        toc.add(item);
        if (node.down != null)
            for (Outline child : node.down)
                addOutlineItems(toc, child, level + 1);
    }

    public void search(String needle, SearchCallback callback)
    {
        // Lower-cases the needle and maps Arabic kaf and yeh to their Persian forms so both
        // spellings match.
        String data = needle.toLowerCase(Locale.US).replace('ك', 'ک').replace('ي', 'ی');
        int npages = getPageCount();
        // The search path is fixed once, before the loop; an exception on one page is logged and
        // the loop moves on to the next.
        boolean isMuPDF = (type == BookType.Pdf || type == BookType.Epub) && document != null && !loading;

        for (int i = 0; i < npages; i++)
        {
            try
            {
                List result = new LinkedList<>();

                if (isMuPDF)
                    new PdfPage(document.loadPage(i), i).findText(data, i, result);
                else
                    getMetadataList(i).searchItems(data, i, result);

                // A true return from the callback ends the search early.
                if (callback.onSearchResult(result))
                    return;
            }
            catch (Exception e)
            {
                PlayerApp.logError("BOOKFILE_BOOKFILE", e.getMessage(), e.fillInStackTrace());
            }
        }
    }

    public static boolean isNewerFormat(String format)
    {
        // Reads the number after the 8-character prefix, e.g. "BOOKFILE5" gives 5, which is newer.
        return Integer.parseInt(format.substring(8)) > 4;
    }

    public static boolean isAva4Header(String fileHeader)
    {
        return fileHeader.equals("BOOKFILE4");
    }

    /**
     * The constructor picks one of these from the view type.
     */
    public enum BookType {
        AvaText, AvaAudio, AvaStory, Pdf, Epub, Audio, Video;
    }
}
