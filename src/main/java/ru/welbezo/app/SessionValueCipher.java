/*
 * Turns session strings into "v2:" text and back, and still reads "v1:" text. encrypt gets a fresh
 * IV on each call, encrypts with a 256-bit AES key from fileKey, and stores Base64 of the IV
 * followed by the ciphertext with its tag. decrypt routes by prefix to the file-key path or the
 * AndroidKeyStore path. The key file is created on the first encrypt under a class lock, in the
 * directory given to setKeyDirectory or else the running application's files directory. Decryption
 * failures yield null, while encryption failures throw.
 */
package ru.welbezo.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts session values at rest with AES/GCM, using a key kept in an
 * app-private file. Values already encrypted with the older AndroidKeyStore
 * format remain decryptable.
 */
public final class SessionValueCipher {

    /**
     * Alias of the older format's key in AndroidKeyStore; this class only reads it and never
     * creates it.
     */
    private static final String KEYSTORE_ALIAS = "dubna-session-v1";
    /**
     * Prefix of every value encrypt returns; the rest is Base64 of a 12-byte IV, then ciphertext,
     * then a 16-byte tag.
     */
    private static final String FILE_MARKER = "v2:";
    private static final String KEYSTORE_MARKER = "v1:";
    /**
     * A decoded payload of 12 bytes or fewer cannot hold both an IV and data, so both decrypt
     * paths reject it.
     */
    private static final int IV_BYTES = 12;
    private static final int GCM_TAG_BITS = 128;

    /** When unset, the current application's files directory is used. */
    private static volatile File keyDirectory;

    public static final SessionValueCipher INSTANCE = new SessionValueCipher();

    private SessionValueCipher() {}

    /**
     * Takes effect on the next key lookup. If it is changed after a key exists, encrypt creates a
     * new key in the new directory and older v2 values then decrypt to null.
     */
    public static void setKeyDirectory(File directory) {
        keyDirectory = directory;
    }

    public static String encrypt(String plaintext) {
        if (plaintext == null) {
            throw new NullPointerException("value");
        }
        try {
            // init with no parameters lets the provider pick a random IV, which getIV reads back.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, fileKey());
            byte[] iv = cipher.getIV();
            byte[] enc = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            // For a 5-byte plaintext, 12 IV bytes + 5 + 16 tag bytes = 33 bytes, which encodes to
            // 44 Base64 characters after "v2:".
            byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return FILE_MARKER + Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            // Any failure, including a corrupt key file or a missing directory, is rethrown
            // unchecked.
            throw new IllegalStateException("session encrypt failed", e);
        }
    }

    public static String decrypt(String stored) {
        // Only strings starting with "v" are treated as encrypted; null, "" and any other text
        // pass through unchanged.
        if (stored == null || stored.isEmpty() || !stored.startsWith("v")) {
            // Not in an encrypted format; returned as is.
            return stored;
        }
        if (stored.startsWith(FILE_MARKER)) {
            return decryptFile(stored);
        }
        if (stored.startsWith(KEYSTORE_MARKER)) {
            return decryptKeystore(stored);
        }
        // A "v" string with neither marker, such as "value", is also returned unchanged.
        return stored;
    }

    /**
     * Only the file-key format counts, so "v1:" values return false, and null throws instead of
     * returning false.
     */
    public static boolean isEncrypted(String stored) {
        if (stored == null) {
            throw new NullPointerException("value");
        }
        return stored.startsWith(FILE_MARKER);
    }

    private static String decryptFile(String stored) {
        try {
            // Invalid Base64 throws IllegalArgumentException, which the catch below turns into
            // null.
            byte[] raw = Base64.getDecoder().decode(stored.substring(FILE_MARKER.length()));
            if (raw.length <= IV_BYTES) return null;
            // create is false, so decrypting never generates a key; with no key file the result is
            // null.
            Key key = fileKey(false);
            if (key == null) return null;
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes of raw are the IV. If the key is wrong or any byte has been
            // altered, the tag check in doFinal fails and the result is null.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, raw, 0, IV_BYTES));
            byte[] plain = cipher.doFinal(raw, IV_BYTES, raw.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Key fileKey() throws Exception {
        return fileKey(true);
    }

    private static Key fileKey(boolean create) throws Exception {
        // The class lock stops two threads from each generating a key and one overwriting the
        // other's file.
        synchronized (SessionValueCipher.class) {
            File keyFile = new File(directory(), "dubna-session.key");
            // A valid key file is exactly 32 bytes (AES-256). The second check covers a read that
            // returns fewer bytes than length() reported.
            if (keyFile.isFile() && keyFile.length() == 32) {
                byte[] bytes = readFully(keyFile);
                if (bytes.length == 32) {
                    return new SecretKeySpec(bytes, "AES");
                }
            }
            // Any other entry at the key path, such as a 16-byte file or a directory, is reported
            // as corrupt rather than replaced.
            if (keyFile.exists()) {
                throw new IllegalStateException("session key file is corrupt");
            }
            if (!create) return null;

            byte[] fresh = new byte[32];
            new SecureRandom().nextBytes(fresh);
            // The key is written to a temporary name, synced, and then renamed, so an interrupted
            // write leaves only the .tmp file and never a short key file.
            File temporary = new File(directory(), "dubna-session.key.tmp");
            FileOutputStream output = new FileOutputStream(temporary);
            try {
                output.write(fresh);
                output.getFD().sync();
            } finally {
                output.close();
            }
            // When renameTo returns false, the generated key is discarded and nothing is returned.
            if (!temporary.renameTo(keyFile)) {
                throw new IllegalStateException("session key file was not created");
            }
            return new SecretKeySpec(fresh, "AES");
        }
    }

    private static Context currentApplication() throws Exception {
        // Reflective call to Android's hidden ActivityThread.currentApplication, which supplies a
        // Context without one being passed in; directory checks the result for null.
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object application = activityThread.getMethod("currentApplication").invoke(null);
        return (Context) application;
    }

    private static File directory() throws Exception {
        File directory = keyDirectory;
        if (directory == null) {
            Context application = currentApplication();
            if (application == null) {
                throw new IllegalStateException("session key store is not ready");
            }
            directory = application.getFilesDir();
        }
        // Creates the directory if needed, and throws when it is missing and cannot be made.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("session key directory is missing");
        }
        return directory;
    }

    private static byte[] readFully(File file) throws Exception {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream input = new FileInputStream(file);
        int offset = 0;
        try {
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            while (offset < bytes.length) {
                int read = input.read(bytes, offset, bytes.length - offset);
                if (read < 0) break;
                offset += read;
            }
        } finally {
            input.close();
        }
        return bytes;
    }

    private static String decryptKeystore(String stored) {
        try {
            byte[] raw = Base64.getDecoder().decode(stored.substring(KEYSTORE_MARKER.length()));
            if (raw.length <= IV_BYTES) return null;
            // load(null) must be called before the AndroidKeyStore can be queried.
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            // Retries briefly while the alias exists but its key is not yet returned.
            Key key = null;
            // At most six tries, each failure followed by a 250 ms sleep, for about 1.5 s in the
            // worst case; if the alias is absent it returns null at once.
            for (int i = 0; i < 6 && key == null; i++) {
                key = ks.getKey(KEYSTORE_ALIAS, null);
                if (key == null && !ks.containsAlias(KEYSTORE_ALIAS)) {
                    return null;
                }
                if (key == null) {
                    Thread.sleep(250L);
                }
            }
            if (key == null) return null;
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, raw, 0, IV_BYTES));
            byte[] plain = cipher.doFinal(raw, IV_BYTES, raw.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, gives null.
            return null;
        }
    }
}
