/*
 * Encrypts and decrypts backup text as a single Base64 string. encode draws a fresh random IV,
 * encrypts the UTF-8 bytes and prefixes the IV; decode splits the IV back off and reverses the
 * steps. Both derive the same key through key(), so any text from encode can be read back by
 * decode.
 */
package com.welnonor.smartalarm.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The account backup file format: AES/CBC/PKCS5Padding under the app's fixed key, a random
 * 16-byte IV in front of the cipher text, the whole in Base64.
 */
public class BackupCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "com.welnonor.smartalarm/backup";
    private static final int IV_LENGTH = 16;

    public static String encode(String text) throws IOException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on every call makes the same text encrypt to a different output each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout is IV followed by cipher text, e.g. a 5-byte text pads to one 16-byte block,
            // giving 32 bytes and 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the output on one line; decode uses DEFAULT, which also accepts input
            // that contains line breaks.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static String decode(String text) throws IOException {
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            // At least one cipher block must follow the 16-byte IV, so input of IV_LENGTH bytes or
            // fewer is rejected before any decryption.
            if (data.length <= IV_LENGTH) {
                throw new IOException("backup too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input, and a wrong key or
            // damaged data usually ends in a padding error; both reach the caller as IOException.
            throw new IOException(e);
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        // Hashes the seed with SHA-256 and keeps the first 16 bytes, an AES-128 key that comes out
        // the same on every call.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
