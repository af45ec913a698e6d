package com.renleria.vgmagazine.utils;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) over text with the app's own key and IV; the cipher text travels as
 * Base64. Used for request signing, encrypted replies, user ids, passwords and stored tokens.
 */
public class AESOperator {

    /**
     * Key and IV are used as their UTF-8 bytes. AES needs a 16, 24 or 32 byte key and CBC a 16
     * byte IV, so a change of length makes every call return "".
     */
    private static final String KEY = "YOUR_AES_KEY_016";
    private static final String IV = "YOUR_AES_IV_0016";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static AESOperator instance;

    private AESOperator() {
    }

    /**
     * Synchronized so two first callers cannot create two instances. The object holds no state of
     * its own.
     */
    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    /**
     * A fresh Cipher per call, since a Cipher keeps state between init and doFinal and must not be
     * shared across concurrent calls.
     */
    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF8), "AES"), new IvParameterSpec(IV.getBytes(UTF8)));
        return cipher;
    }

    /**
     * Returns the Base64 cipher text of the text, or "" when it cannot be encrypted.
     */
    public String encrypt(String text) {
        try {
            // A null text throws inside the try and so also yields "".
            return new String(Base64.encodeBase64(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8))), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the plain text, or "" for an empty or undecryptable input, so the same input always
     * gives the same non-null answer.
     */
    public String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(text.getBytes(UTF8))), UTF8);
        } catch (Exception e) {
            // Wrong key, bad padding and bad Base64 all end here without a stack trace, unlike
            // encrypt.
            return "";
        }
    }
}
