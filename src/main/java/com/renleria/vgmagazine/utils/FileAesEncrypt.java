/*
 * Transforms files with the key held in KEY: each encrypt or decrypt method reads its source in
 * 5120-byte chunks, passes the first chunk read through RC4.encry_RC4_byte with KEY, and copies
 * every later chunk unchanged, so only the head of the file is altered. Encrypting and decrypting
 * call that same routine with the same key; the methods differ only in where the output goes, and
 * the one-argument decryptFile replaces its input in place through a temporary file. initAESCipher
 * separately builds an AES Cipher for a requested mode. I/O errors are printed rather than thrown,
 * so callers see failure only as a null, partial or unchanged result.
 */
package com.renleria.vgmagazine.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class FileAesEncrypt {

    /**
     * Used both for seeding initAESCipher's key generator and for every RC4 call in this class, so
     * encrypt and decrypt calls work with this one value.
     */
    private static final String KEY = "YOUR_FILE_KEY";
    /**
     * This function initialize the AES cipher with the given key
     *
     * @param encryptOrDecryptFlag the flag that determines if the cipher gets
     *                             initialized to encrypt or decrypt
     * @return initialized Cipher object
     */

    public static Cipher initAESCipher(int encryptOrDecryptFlag) {
        Cipher aesCipher = null;
        try {
            // Builds a 128-bit AES key from a generator seeded with a SecureRandom made from KEY's
            // bytes, then initialises a Cipher in the requested mode, Cipher.ENCRYPT_MODE or
            // Cipher.DECRYPT_MODE.
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = new SecureRandom(KEY.getBytes());
            keyGen.init(128, secureRandom);
            // Retrieve the Key object from the generator
            byte[] encodedKey = keyGen.generateKey().getEncoded();
            // Use the key to initialize a Secret Key Spec
            SecretKeySpec secretKeySpec = new SecretKeySpec(encodedKey, "AES");
            // Get the Cipher object
            aesCipher = Cipher.getInstance("AES");
            // Init the cipher object with the key.
            aesCipher.init(encryptOrDecryptFlag, secretKeySpec);
        } catch (Exception ex) {
            // Any failure here, such as an unsupported algorithm or a rejected key, is only
            // printed, and the method then returns null.
            ex.printStackTrace();
        }
        return aesCipher;
    }

    /**
     * 加密文件
     */
    public static java.io.File encryptFile(File srcFile, String desf) {
        DataInputStream dis = null;
        DataOutputStream dos = null;
        File file = null;
        try {
            // The source is opened before anything is created, so a missing srcFile is caught
            // below with no output file made, and the method returns null.
            dis = new DataInputStream(new FileInputStream(srcFile));
            if (null != dis) {
                // The first read fills at most these 5120 bytes, which bounds how much of the file
                // goes through RC4.
                byte[] buff = new byte[1024 * 5];
                int bytesread = 0;
                int index = 0;
                // The output goes into the desf directory under an underscore prefix, e.g. srcFile
                // cover.jpg with desf out gives out/_cover.jpg.
                file = new File(desf + "/_" + srcFile.getName());
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates an existing file, so a leftover output from an
                // earlier run is overwritten, not appended to.
                dos = new DataOutputStream(new FileOutputStream(file));
                Cipher cipher = initAESCipher(Cipher.ENCRYPT_MODE);
                CipherInputStream cis = new CipherInputStream(dis, cipher);
                while ((bytesread = dis.read(buff)) != -1) {
                    // only the first block is run through RC4
                    if (index < 1) {
                        // index lets this run once, on the first chunk read; the returned array
                        // replaces buff, so later reads fill that array.
                        buff = RC4.encry_RC4_byte(buff, KEY);
                        index++;
                    }
                    // Only bytesread bytes are written, so for a file shorter than 5120 bytes just
                    // its own length reaches the output although RC4 saw the whole buffer.
                    dos.write(buff, 0, bytesread);
                    dos.flush();
                }
                dis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The output File is returned once it has been named, even if writing later failed with an
        // IOException; null comes back only when the source could not be opened.
        return file;
    }

    /**
     * 解密文件
     */
    public static void decryptFile(String src, String dest) {
        DataInputStream dis = null;
        DataOutputStream dos = null;
        try {
            dis = new DataInputStream(new FileInputStream(src));
            if (null != dis) {
                byte[] buff = new byte[1024 * 5];
                int bytesread = 0;
                int index = 0;
                File file = new File(dest);
                if (!file.exists()) {
                    file.createNewFile();
                }
                dos = new DataOutputStream(new FileOutputStream(file));
                Cipher cipher = initAESCipher(Cipher.DECRYPT_MODE);
                CipherInputStream cis = new CipherInputStream(dis, cipher);
                while ((bytesread = dis.read(buff)) != -1) {
                    // only the first block is run through RC4
                    if (index < 1) {
                        // Mirrors encryptFile exactly: the same routine and KEY on the first
                        // chunk, every later chunk copied as read.
                        buff = RC4.encry_RC4_byte(buff, KEY);
                        index++;
                    }
                    dos.write(buff, 0, bytesread);
                    dos.flush();
                }
                dis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decrypts desf in place: output goes to a sibling named desf plus "d" (book.pdf gives
     * book.pdfd), then the original is deleted and the temporary file renamed to desf.
     */
    public static void decryptFile(String desf) {
        File file = new File(desf);
        File des = new File(desf + "d");

        DataInputStream dis = null;
        DataOutputStream dos = null;
        try {
            dis = new DataInputStream(new FileInputStream(file));
            if (null != dis) {
                byte[] buff = new byte[1024 * 5];
                int bytesread = 0;
                int index = 0;
                if (!des.exists()) {
                    des.createNewFile();
                }
                dos = new DataOutputStream(new FileOutputStream(des));
                Cipher cipher = initAESCipher(Cipher.DECRYPT_MODE);
                CipherInputStream cis = new CipherInputStream(dis, cipher);
                while ((bytesread = dis.read(buff)) != -1) {
                    // only the first block is run through RC4
                    if (index < 1) {
                        buff = RC4.encry_RC4_byte(buff, KEY);
                        index++;
                    }
                    dos.write(buff, 0, bytesread);
                    dos.flush();
                }
                dis.close();
                // The original is removed before renameTo so the temporary file can take its name;
                // the boolean results of delete and renameTo are ignored, so if the rename fails
                // after the delete the data survives only under the "d" name.
                if (file.exists()) {
                    file.delete();
                }
                des.renameTo(new File(desf));
            }
        } catch (FileNotFoundException e) {
            // A failure while reading skips the delete and rename, leaving the original in place
            // beside a partial temporary file.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses available() on a freshly opened stream as the size, returned as a long. A missing f is
     * created empty and 0 returned; any exception is swallowed, leaving 0.
     */
    public static long getFileSize(java.io.File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream file_input = new FileInputStream(f);
                size = file_input.available();
                file_input.close();
            } else {
                f.createNewFile();
            }
        } catch (Exception e) {
        }
        return size;
    }


}
