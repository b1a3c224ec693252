package util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Derives 16 bytes from a text with a SHA1PRNG generator seeded by it.
 */
public abstract class Sha1PrngGenerator {

    /**
     * The seed is set before any byte is drawn; on the JDK that replaces the generator's own
     * seeding, so the same text gives the same bytes.
     */
    public static byte[] SHA1PRNG(String seed) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        // A null seed throws NullPointerException here.
        random.setSeed(seed.getBytes("UTF-8"));
        // Always 16 bytes, whatever the seed's length.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }
}
