package com.renleria.vgmagazine.utils;

/**
 * Standard RC4; it is its own inverse, so the same call scrambles and restores a magazine file's
 * first block (FileAesEncrypt).
 */
public class RC4 {

    /**
     * Returns a new array of the same length: the data XORed with the RC4 key stream of the key.
     */
    public static byte[] encry_RC4_byte(byte[] data, String key) {
        // An empty key makes i % k.length divide by zero and throw ArithmeticException. The bytes
        // come from the platform default charset.
        byte[] k = key.getBytes();
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // Key schedule: & 0xff turns each signed key byte into 0..255 and keeps j a valid index
        // into s.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        // The key stream depends only on the key and the byte's position, so a second pass from
        // the start restores the data. An empty input gives an empty array.
        for (int n = 0, x = 0, y = 0; n < data.length; n++) {
            x = (x + 1) & 0xff;
            y = (y + s[x]) & 0xff;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            out[n] = (byte) (data[n] ^ s[(s[x] + s[y]) & 0xff]);
        }
        return out;
    }
}
