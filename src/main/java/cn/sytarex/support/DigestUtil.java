/*
 * Hashes UTF-8 text with the named MessageDigest algorithm and renders the bytes as hex through
 * toHex, which ChannelUtils also uses for file MD5s.
 */
package cn.sytarex.support;

import java.security.MessageDigest;

/**
 * Lower-case hex digests of UTF-8 strings.
 */
public class DigestUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * SHA-1 of the text, as 40 hex characters.
     */
    public static String sha1(String text) {
        return hash("SHA-1", text);
    }

    /**
     * MD5 of the text, as 32 hex characters.
     */
    public static String digest(String text) {
        return hash("MD5", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // A missing algorithm or charset becomes an unchecked exception, so callers need no
            // try block.
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first; the mask drops sign extension, so byte 0xAB (-85) gives 'a' then
            // 'b'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
