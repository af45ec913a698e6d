package com.renleria.vgmagazine.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex, used to sign post_V3 requests.
 */
public class Encrypt {

    /**
     * Digests the UTF-8 bytes of the text with the named algorithm ("MD5", "SHA1", "SHA-256");
     * an unknown algorithm gives null.
     */
    public static String eccrypt(String text, String algorithm) throws UnsupportedEncodingException {
        try {
            // The UTF-8 bytes are hashed, so the same text gives the same hex on every platform.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns the signed byte into 0..255 and %02x keeps two digits. For example,
                // byte -1 becomes "ff" and 10 becomes "0a", so an MD5 result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
