/*
 * Wraps JCA and Android Base64 for three jobs: AES encryption and decryption of strings, MD5 of
 * strings, and MD5 of files. encrypt turns the key string into an AES key through toSecretKey,
 * runs the Cipher and returns Base64 text. decrypt reverses that and then strips trailing zero
 * bytes using lastNonZeroIndex. Every public method that can fail logs through LogFacade and
 * returns null instead of throwing, so callers must check for null.
 */
package com.cylara.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    public interface ProgressListener {
        // Returning false aborts the hashing.
        boolean onProgress(long processed, long total);
    }

    /**
     * The key's bytes in the default charset are used directly, so only 16 or 32 bytes (AES-128 or
     * AES-256) pass. A 16-character string that holds a multi-byte character yields more bytes and
     * is rejected. encrypt and decrypt catch the RuntimeException and return null.
     */
    static SecretKeySpec toSecretKey(String key) {
        byte[] bytes = key.getBytes();
        if (bytes.length != 16 && bytes.length != 32) {
            throw new RuntimeException("@secretKey invalid string length");
        }
        return new SecretKeySpec(bytes, "AES");
    }

    public static byte[] decodeBase64(String encoded) {
        // Flag 0 is Base64.DEFAULT; malformed input makes decode throw IllegalArgumentException,
        // which decrypt turns into null.
        return Base64.decode(encoded, 0);
    }

    public static String md5(String text) {
        try {
            return StringUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
        } catch (Exception e) {
            LogFacade.logError("Crypto", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptAes(String key, String cipherText) {
        return decrypt("AES/ECB/PKCS5Padding", key, cipherText);
    }

    public static String decrypt(String transformation, String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or damaged input makes doFinal throw, so
            // the method returns null.
            cipher.init(2, toSecretKey(key));
            byte[] decrypted = cipher.doFinal(decodeBase64(cipherText));
            // Trailing zero bytes are cut off.
            int lastNonZeroIndex = lastNonZeroIndex(decrypted);
            // Example: plaintext bytes 41 42 00 00 give index 1 and the string AB. If every byte
            // is zero, the index is -1 and all bytes are kept as they are.
            if (lastNonZeroIndex >= 0) {
                return new String(decrypted, 0, lastNonZeroIndex + 1);
            }
            return new String(decrypted);
        } catch (Exception e) {
            LogFacade.logError("Crypto", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static String fileMd5(File file) {
        return fileMd5WithProgress(file, null);
    }

    public static String fileMd5WithProgress(File file, ProgressListener progressListener) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            long processed = 0L;
            long length = file.length();
            // The buffer is at most 8388608 bytes, and only as large as the file when the file is
            // smaller. For an empty file the buffer has length zero, so read returns 0 and the
            // loop ends at once, giving the MD5 of no data.
            byte[] buffer = new byte[(int) Math.min(8388608L, file.length())];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (progressListener == null) {
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    digest.update(buffer, 0, read);
                }
            } else {
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    // processed is the running total given to the listener after each chunk. The
                    // total it is compared against is the file length read before hashing began.
                    processed += (long) read;
                    digest.update(buffer, 0, read);
                    if (!progressListener.onProgress(processed, length)) {
                        return null;
                    }
                }
            }
            return StringUtils.toHex(digest.digest());
        } catch (Exception e) {
            LogFacade.logError("Crypto", e.toString());
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(fileInputStream);
        }
    }

    static int lastNonZeroIndex(byte[] data) {
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] != 0) {
                return i;
            }
        }
        return -1;
    }

    public static String encrypt(String transformation, String key, String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(1, toSecretKey(key));
            return encodeBase64(cipher.doFinal(plainText.getBytes()));
        } catch (Exception e) {
            LogFacade.logError("Crypto", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static String aesEncrypt(String key, String plainText) {
        return encrypt("AES/ECB/PKCS5Padding", key, plainText);
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, 2);
    }
}
