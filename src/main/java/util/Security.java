package util;

import app.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes used to name cached files.
 */
public abstract class Security {

    /**
     * The MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String computeMD5Hash(String text) {
        try {
            // A null text throws NullPointerException at getBytes.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // For example, "abc" hashes to 900150983cd24fb0d6963f7d28e17f72.
            return ByteUtils.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime has MD5.
            throw new IllegalStateException(e);
        }
    }
}
