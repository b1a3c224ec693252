package com.artifex.mupdf.fitz;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * Stand-in for MuPDF's Document (com.artifex.mupdf.fitz; MuPDF is a native renderer that no
 * registry serves). It parses and renders nothing: a PDF counts the page objects in its bytes and
 * in its compressed object streams (or, failing that, takes the largest /Count of its page tree),
 * an EPUB counts the chapters of its spine and keeps each chapter's text (its XHTML without tags,
 * one line a paragraph or heading), and every page is blank, A4 (595 x 842 points) or, for an EPUB
 * after layout, the layout size. No outline is read and no font is loaded.
 */
public class Document {

	private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern PDF_COUNT = Pattern.compile("/Count\\s+(\\d+)");
	private static final Pattern PDF_OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm[^>]*>>\\s*stream\\r?\\n");
	private static final Pattern EPUB_ITEMREF = Pattern.compile("<(\\w+:)?itemref[^>]*idref=\"([^\"]*)\"");
	private static final Pattern EPUB_ITEM = Pattern.compile("<(\\w+:)?item\\s[^>]*>");
	private static final Pattern EPUB_BLOCK_END = Pattern.compile("</(p|h\\d|div|li|title)>|<br\\s*/?>");

	private final int pageCount;
	private String[] pageTexts;
	private float pageWidth = 595;
	private float pageHeight = 842;

	private Document(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * magic is the MIME type; PDF and EPUB are known, anything else throws as MuPDF does.
	 */
	public static Document openDocument(SeekableInputStream stream, String magic) throws IOException {
		stream.seek(0, 0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[16 * 1024];
		int n;
		while ((n = stream.read(chunk)) > 0)
			bytes.write(chunk, 0, n);
		byte[] data = bytes.toByteArray();

		if (magic != null && magic.contains("pdf"))
			return new Document(countPdfPages(data));
		if (magic != null && magic.contains("epub")) {
			String[] chapters = readEpubChapters(data);
			Document document = new Document(chapters.length);
			document.pageTexts = chapters;
			return document;
		}
		throw new RuntimeException("cannot open document: unknown type " + magic);
	}

	private static int countPdfPages(byte[] data) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF"))
			throw new RuntimeException("cannot open document: not a PDF");
		// Page objects may sit in compressed object streams: those are inflated and read too.
		StringBuilder objects = new StringBuilder(text);
		Matcher streams = PDF_OBJECT_STREAM.matcher(text);
		while (streams.find()) {
			int end = text.indexOf("endstream", streams.end());
			if (end < 0)
				break;
			objects.append(inflate(data, streams.end(), end - streams.end()));
		}
		int pages = 0;
		Matcher matcher = PDF_PAGE.matcher(objects);
		while (matcher.find())
			pages++;
		if (pages == 0) {
			matcher = PDF_COUNT.matcher(objects);
			while (matcher.find())
				pages = Math.max(pages, Integer.parseInt(matcher.group(1)));
		}
		return pages;
	}

	private static String inflate(byte[] data, int offset, int length) {
		Inflater inflater = new Inflater();
		inflater.setInput(data, offset, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8 * 1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(chunk, 0, n);
			}
		} catch (DataFormatException e) {
			// not a deflated stream: nothing to read from it
		} finally {
			inflater.end();
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * The text of each chapter of the spine, in order; a chapter whose file is missing is empty.
	 */
	private static String[] readEpubChapters(byte[] data) throws IOException {
		Map<String, byte[]> files = new HashMap<>();
		String opfName = null;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				files.put(entry.getName(), readAll(zip));
				if (entry.getName().endsWith(".opf"))
					opfName = entry.getName();
			}
		}
		if (opfName == null)
			throw new RuntimeException("cannot open document: no package file in EPUB");
		String opf = new String(files.get(opfName), StandardCharsets.UTF_8);
		String folder = opfName.substring(0, opfName.lastIndexOf('/') + 1);
		Map<String, String> hrefs = new HashMap<>();
		Matcher items = EPUB_ITEM.matcher(opf);
		while (items.find())
			hrefs.put(attribute(items.group(), "id"), attribute(items.group(), "href"));
		List<String> chapters = new ArrayList<>();
		Matcher refs = EPUB_ITEMREF.matcher(opf);
		while (refs.find()) {
			byte[] xhtml = files.get(folder + hrefs.get(refs.group(2)));
			chapters.add(xhtml == null ? "" : textOf(new String(xhtml, StandardCharsets.UTF_8)));
		}
		return chapters.toArray(new String[0]);
	}

	private static String attribute(String tag, String name) {
		Matcher matcher = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * The body of an XHTML file without its tags, a line for each paragraph, heading or break.
	 */
	private static String textOf(String xhtml) {
		int body = xhtml.indexOf("<body");
		String text = EPUB_BLOCK_END.matcher(body < 0 ? xhtml : xhtml.substring(body)).replaceAll("\n");
		text = text.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		return text.replaceAll("[ \\t\\r]*\n\\s*", "\n").trim();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8 * 1024];
		int n;
		while ((n = in.read(chunk)) > 0)
			out.write(chunk, 0, n);
		return out.toByteArray();
	}

	public int countPages() {
		return pageCount;
	}

	public Page loadPage(int number) {
		if (number < 0 || number >= pageCount)
			throw new RuntimeException("invalid page number: " + number);
		return new Page(new Rect(0, 0, pageWidth, pageHeight), pageTexts == null ? "" : pageTexts[number]);
	}

	/**
	 * The stand-in reads no outline, so a document has none, as MuPDF answers for a document
	 * without one.
	 */
	public Outline[] loadOutline() {
		return null;
	}

	/**
	 * Sets the page size of a reflowable document; em, the font size, changes nothing here as no
	 * text is laid out.
	 */
	public void layout(float width, float height, float em) {
		pageWidth = width;
		pageHeight = height;
	}

	/**
	 * Loads no font; answers whether the font file is among the assets, as the build of MuPDF the
	 * app was made with answers whether the font could be set.
	 */
	public boolean setDefaultEpubFont(AssetManager assets, String fontFile, boolean bold, boolean italic) {
		try (InputStream in = assets.open(fontFile)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * MuPDF frees the native document here; the stand-in holds no native memory.
	 */
	public void destroy() {
	}
}
