package app.codec;

import java.io.UnsupportedEncodingException;

/** Utility methods for handling byte arrays. */
public abstract class ByteArrays {

	public static String decodeWindows1256(byte[] source, int offset, int length) throws UnsupportedEncodingException {
		return decode(source, offset, length, "WINDOWS-1256");
	}

	/** Decodes a byte array into a character sequence. */
	public static String decode(byte[] source, int offset, int length, String encoding) throws UnsupportedEncodingException {
		// Empty or negative length returns "" without checking offset or encoding.
		if (length < 1) {
			return "";
		}
		return new String(source, offset, length, encoding);
	}

	/** Decodes a byte array into a character sequence, returning null if the encoding is unsupported. */
	public static String decodeQuietly(byte[] source, int offset, int length) {
		try {
			return decode(source, offset, length, "WINDOWS-1256");
		}
		catch (UnsupportedEncodingException e) {
			// Null means only an unsupported encoding; empty input still gives "".
			return null;
		}
	}

	public static boolean isBitSet(byte b, int index) {
		// b is sign-extended, so for index 8 to 31 the result repeats bit 7; for example,
		// (byte)0x80 with index 8 gives true.
		return (b & (1 << index)) != 0;
	}

	public static byte[] copyRange(final byte[] source, final int start, final int leng) {
		// A negative leng throws from the array creation; zero returns an empty array and never
		// reads source.
		final byte[] b = new byte[leng];
		if (leng > 0) {
			System.arraycopy(source, start, b, 0, leng);
		}
		return b;
	}

	/**
	 * Returns the index of the first all-zero block of blockSize bytes,
	 * aligned to start, or -1.
	 */
	public static int indexOfZeroBlock(byte[] source, int start, int blockSize) {
		// Checks only start, start+blockSize, and so on, and stops once fewer than blockSize bytes
		// remain. For example, start 1 with blockSize 2 tests 1, 3, 5 and so on.
		for (int i = start; i <= source.length - blockSize; i++) {
			if ((i - start) % blockSize != 0)
				continue;
			int j = 0;
			for (; j < blockSize; j++) {
				if (source[i + j] != 0) {
					break;
				}
			}
			if (j == blockSize) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of a zero terminator, two bytes wide for
	 * encodings 1 and 2 and one byte wide otherwise, or -1.
	 */
	public static int indexOfUtf16Zero(byte[] source, int start, int encoding) {
		return indexOfZeroBlock(source, start, (encoding == 1 || encoding == 2) ? 2 : 1);
	}

	public static int unsignedShift(byte b, int shift) {
		// Masking first keeps a negative byte from sign-extending; for example, 0x81 with shift -8
		// gives 0x8100.
		final int i = b & 0xff;
		if (shift < 0) {
			return i << -shift;
		}
		if (shift > 0) {
			return i >> shift;
		}
		return i;
	}

	/**
	 * Counts the 0xFF 0x00 pairs that are followed by 0x00 or by a byte
	 * of 0xE0 or above, plus a trailing 0xFF 0x00 pair.
	 *
	 * @param in the byte array to scan
	 * @return the number of pairs found
	 */
	public static int countBoms(final byte[] in) {
		int result = 0;
		// Each match needs a third byte, so the loop stops early and the final pair is checked
		// after it without being counted twice.
		for (int i = 0; i < in.length - 2; i++) {
			if (in[i] == (byte) 0xff &&
					in[i + 1] == (byte) 0x00) {
				final byte b = in[i + 2];
				// The 0xe0 mask is true exactly for unsigned values 0xE0 to 0xFF.
				if ((b & (byte) 0xe0) == (byte) 0xe0 ||
						b == (byte) 0x00) {
					result++;
				}
			}
		}
		if (in.length > 1 &&
				in[in.length - 2] == (byte) 0xff &&
				in[in.length - 1] == (byte) 0x00) {
			result++;
		}
		return result;
	}

	/**
	 * Drops the 0x00 byte of each pair counted by {@link #countBoms(byte[])}.
	 *
	 * @param in the byte array to scan
	 * @return the input itself if nothing is found, else a new shorter array
	 */
	public static byte[] removeBoms(final byte[] in) {
		// nothing to remove: return the input as is
		if (countBoms(in) == 0)
			return in;

		final int newSize = in.length - countBoms(in);
		final byte[] out = new byte[newSize];

		int j = 0;

		// j runs ahead of i by the number of zeros dropped so far. For example, FF 00 E3 41
		// becomes FF E3 41.
		for (int i = 0; i < newSize - 1; i++) {
			out[i] = in[j];
			if (in[j] == (byte) 0xff &&
					in[j + 1] == (byte) 0x00) {
				final byte b = in[j + 2];
				if ((b & (byte) 0xe0) == (byte) 0xe0 ||
						b == (byte) 0x00) {
					j++;
				}
			}
			j++;
		}
		// The last output byte is copied outside the loop; for a trailing FF 00 this keeps the
		// 0xFF and drops the zero.
		out[newSize - 1] = in[j];

		return out;
	}

	public static String trimEnd(final String text) {
		int i = text.length() - 1;
		// Every char up to and including space is stripped, control characters too.
		while (i >= 0 && text.charAt(i) <= ' ') {
			i--;
		}
		// Returns the same instance when nothing was trimmed.
		if (i == text.length() - 1) {
			return text;
		}
		if (i < 0) {
			return "";
		}
		return text.substring(0, i + 1);
	}

	public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
		// Big-endian, with b0 as the most significant byte; for example, 00 00 01 02 gives 258.
		return (b3 & 0xff) +
				unsignedShift(b2, -8) +
				unsignedShift(b1, -16) +
				unsignedShift(b0, -24);
	}

	public static int syncSafeToInt(byte b0, byte b1, byte b2, byte b3) {
		// Seven low bits per byte, giving 28 bits; for example, 00 00 01 7F gives 255.
		return (byte) (b3 & 0x7f) +
				unsignedShift((byte) (b2 & 0x7f), -7) +
				unsignedShift((byte) (b1 & 0x7f), -14) +
				unsignedShift((byte) (b0 & 0x7f), -21);
	}
}
