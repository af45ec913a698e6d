package com.renleria.vgmagazine.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The magazine file transform the downloads rest on: scrambling and restoring give the file back. */
public class FileAesEncryptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptThenDecryptRestoresFileAndScramblesOnlyFirstBlock() throws Exception {
        // 12000 bytes outlast the 5120-byte scrambled head, leaving a 6880-byte tail that must
        // come through unchanged. Seed 7 keeps the bytes fixed between runs.
        byte[] plain = new byte[12000];
        new Random(7).nextBytes(plain);
        File src = tmp.newFile("magazine");
        Files.write(src.toPath(), plain);

        File scrambled = FileAesEncrypt.encryptFile(src, tmp.getRoot().getPath());
        byte[] mid = Files.readAllBytes(scrambled.toPath());
        assertFalse(Arrays.equals(Arrays.copyOf(plain, 5120), Arrays.copyOf(mid, 5120)));
        assertArrayEquals(Arrays.copyOfRange(plain, 5120, plain.length), Arrays.copyOfRange(mid, 5120, mid.length));

        // when the output cannot be made (a folder stands in its place) the file stays as it was
        File blocked = new File(scrambled.getPath() + "d");
        blocked.mkdir();
        FileAesEncrypt.decryptFile(scrambled.getPath());
        assertArrayEquals(mid, Files.readAllBytes(scrambled.toPath()));
        // Removed so the next decrypt can write its output and succeed.
        blocked.delete();

        // Decrypting replaces the scrambled file in place, so the same path then holds the plain
        // bytes.
        FileAesEncrypt.decryptFile(scrambled.getPath());
        assertArrayEquals(plain, Files.readAllBytes(scrambled.toPath()));
    }
}
