package com.renleria.vgmagazine.utils;

import java.io.UnsupportedEncodingException;

/**
 * MD5 of a text as lower-case hex, the sign of getData requests.
 */
public class MD5Util {

    public static String encryptMd5(String text) {
        try {
            // MD5 and UTF-8 are required on every Java platform, so a null result is not expected
            // in practice.
            return Encrypt.eccrypt(text, "MD5");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
