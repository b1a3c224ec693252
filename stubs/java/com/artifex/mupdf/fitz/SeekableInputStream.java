package com.artifex.mupdf.fitz;

/*
 * Stand-in for MuPDF's SeekableInputStream (com.artifex.mupdf.fitz; MuPDF is not served by any
 * registry). Only what Document.openDocument reads through: read, seek and position, which MuPDF
 * splits between SeekableInputStream and SeekableStream. whence is 0 (start), 1 (current) or
 * 2 (end).
 */
public interface SeekableInputStream {

	int read(byte[] buf) throws java.io.IOException;

	long seek(long offset, int whence) throws java.io.IOException;

	long position() throws java.io.IOException;
}
