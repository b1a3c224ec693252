/*
 * Computes HMAC-SHA256 digests with the standard Mac API, plus an iterated form that folds
 * repeated digests together.
 */
package app.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class HmacSha256Utils
{
    public static byte[] hmacSha256(byte[] key, byte[] message)
    {
        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            return mac.doFinal(message);

        }
        catch (NoSuchAlgorithmException | InvalidKeyException e)
        {
            return message;
        }
    }

    /**
     * Iteration 1 is a plain HMAC, and values below 1 act the same. Each further round keys the
     * HMAC with the running digest over the same message and folds it in with ByteUtils.xor, e.g.
     * iteration 3 gives d1=H(key,m), d2=d1 xor H(d1,m), d3=d2 xor H(d2,m).
     */
    public static byte[] hmacIterated(byte[] key, byte[] message, int iteration)
    {
        byte[] digest = hmacSha256(key, message);
        for (int i=1; i<iteration; ++i)
        {
            byte[] tmp = hmacSha256(digest, message);
            digest = ByteUtils.xor(digest, tmp);
        }

        return digest;
    }
}
