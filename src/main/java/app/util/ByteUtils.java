package app.util;

/**
 * Conversions between byte arrays, numbers and hex text.
 */
public abstract class ByteUtils {

    /**
     * Reads the bytes as an unsigned big-endian number, the first byte the most significant.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes)
            value = (value << 8) | (b & 0xFF);
        return value;
    }

    /**
     * Two hex digits per byte, either case; the text must have an even length.
     */
    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last digit, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            builder.append(String.format("%02x", b & 0xFF));
        return builder.toString();
    }

    /**
     * XORs the arrays byte by byte; both must have the same length.
     */
    public static byte[] xor(byte[] a, byte[] b) {
        // The length follows a, so a longer b is cut and a shorter b throws
        // ArrayIndexOutOfBoundsException.
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            result[i] = (byte) (a[i] ^ b[i]);
        return result;
    }
}
