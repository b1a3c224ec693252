/*
 * Encrypts and decrypts strings with two schemes whose key material comes from native methods that
 * are given PlayerApp.getSignatureHash(). The local pair runs AES with a key derived from getSalt1
 * and the value from getDeviceKey, so its ciphertext is tied to this device. The HC-128 pair
 * derives its key from getSalt2 and getCommonKey. Keys are recomputed on each call, and the only
 * shared state is the hex alphabet that randomString uses.
 */
package com.taldedor.player.utils;

import android.util.Base64;

import com.taldedor.player.PlayerApp;

import app.util.ByteUtils;
import app.util.HmacSha256Utils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public abstract class EncryptionUtils {
    private static final char[] hexDigits;
    static {
        StringBuilder sb = new StringBuilder();
        for (char c = '0'; c <= '9'; c++) sb.append(c);
        for (char c = 'a'; c <= 'f'; c++) sb.append(c);
        hexDigits = sb.toString().toCharArray();
    }

    private static native byte[] getSalt1(String signature);

    private static native byte[] getSalt2(String signature);

    private static native byte[] getCommonKey(String signature);

    public static native byte[] getCommonIV(String signature);

    private static String aesDecrypt(byte[] key, byte[] content) {
        return aesCrypt(Cipher.DECRYPT_MODE, key, content);
    }

    private static String aesEncrypt(byte[] key, byte[] content) {
        return aesCrypt(Cipher.ENCRYPT_MODE, key, content);
    }

    /**
     * No padding is used, so content must be a whole number of 16-byte AES blocks or doFinal
     * throws. Any failure is logged, and toHex of the still-empty result is returned instead of an
     * exception. aesDecrypt therefore hands back the plaintext through toHex, not as text.
     */
    private static String aesCrypt(int mode, byte[] key, byte[] content) {
        final SecretKeySpec sksSpec = new SecretKeySpec(key, "AES");
        byte[] result = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, sksSpec);
            result = cipher.doFinal(content);
        } catch (Exception e) {
            PlayerApp.logError("ACTIVATION_UTILS", e.getMessage(), e.fillInStackTrace());
        }
        return ByteUtils.toHex(result);
    }

    public static String encryptLocal(String hex) {
        return encryptLocal(ByteUtils.hexToBytes(hex));
    }

    public static String encryptLocal(byte[] bytes) {
        final byte[] hmac = HmacSha256Utils.hmacIterated(
                EncryptionUtils.getSalt1(PlayerApp.getSignatureHash()),
                ByteUtils.hexToBytes(EncryptionUtils.getDeviceKey()),
                2
        );
        // The AES key is the ASCII bytes of the HMAC's first 16 hex characters, not the raw HMAC
        // bytes. For example, hex "9c04..." gives '9','c','0','4',... decryptLocal always takes 16
        // characters, so the two keys match when the HMAC has at least 16 bytes.
        final byte[] key = ByteUtils.toHex(hmac).substring(0, Math.min(16, hmac.length)).getBytes();
        return EncryptionUtils.aesEncrypt(key, bytes);
    }

    public static String decryptLocal(String contents) {
        return EncryptionUtils.aesDecrypt(
                ByteUtils.toHex(HmacSha256Utils.hmacIterated(
                        getSalt1(PlayerApp.getSignatureHash()),
                        ByteUtils.hexToBytes(getDeviceKey()),
                        2
                )).substring(0, 16).getBytes(),
                ByteUtils.hexToBytes(contents)
        );
    }

    /**
     * HC-128 is a stream cipher, so the ciphertext has exactly as many bytes as the UTF-8 input
     * before Base64. Only the first 16 HMAC bytes form the key, and a shorter HMAC makes arraycopy
     * throw.
     */
    public static String encryptHc128(String data) throws UnsupportedEncodingException {
        byte[] contents = data.getBytes("UTF-8");
        byte[] key = HmacSha256Utils.hmacIterated(
                getSalt2(PlayerApp.getSignatureHash()),
                getCommonKey(PlayerApp.getSignatureHash()),
                2
        );
        HC128Engine engine = new HC128Engine();
        byte[] engineKey = new byte[16];
        System.arraycopy(key, 0, engineKey, 0, 16);
        engine.init(true, new ParametersWithIV(
                new KeyParameter(engineKey),
                getCommonIV(PlayerApp.getSignatureHash())
        ));
        byte[] result = new byte[contents.length];
        engine.processBytes(contents, 0, contents.length, result, 0);
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * Reads encryptHc128 output when iv is the hex form of getCommonIV's bytes. A wrong key or IV
     * raises nothing here; the garbage bytes simply decode into replacement characters.
     */
    public static String decryptHc128(String iv, String contents) throws UnsupportedEncodingException {
        byte[] data = Base64.decode(contents, Base64.DEFAULT);
        byte[] key = HmacSha256Utils.hmacIterated(
                getSalt2(PlayerApp.getSignatureHash()),
                getCommonKey(PlayerApp.getSignatureHash()),
                2
        );
        HC128Engine engine = new HC128Engine();
        byte[] engineKey = new byte[16];
        System.arraycopy(key, 0, engineKey, 0, 16);
        engine.init(false, new ParametersWithIV(
                new KeyParameter(engineKey),
                ByteUtils.hexToBytes(iv)
        ));
        byte[] result = new byte[data.length];
        engine.processBytes(data, 0, data.length, result, 0);
        return new String(result, "UTF-8");
    }

    /**
     * Each of the len characters is drawn uniformly from the 16 hex digits using SecureRandom. A
     * len below 1 throws.
     */
    public static String randomString(int len) {
        Random rnd = new SecureRandom();
        if (len < 1)
            throw new IllegalArgumentException("length < 1: " + len);
        char[] buf = new char[len];
        for (int i = 0; i < len; i++)
            buf[i] = hexDigits[rnd.nextInt(hexDigits.length)];
        return new String(buf);
    }

    /**
     * Falls back from the device code to the Android id to a fixed string. The result is then cut
     * or right-padded with '0' to 15 characters and prefixed with "1", so "abc" becomes
     * "1abc000000000000". encryptLocal decodes this value with hexToBytes.
     */
    public static String getDeviceKey() {
        PlayerApp.getAppContext();
        String deviceKey = PlayerApp.getDeviceCode();
        if (deviceKey == null || deviceKey.length() == 0) deviceKey = PlayerApp.getAndroidId();
        if (deviceKey == null || deviceKey.length() == 0) deviceKey = "296286339983017";
        deviceKey = deviceKey.length() > 15 ? deviceKey.substring(0, 15) : deviceKey;
        while (deviceKey.length() < 15) deviceKey += "0";
        return "1" + deviceKey;
    }

}
