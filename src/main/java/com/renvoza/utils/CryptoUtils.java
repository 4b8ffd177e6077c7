/*
 * Hashes a stream in 8 KB chunks, so input of any length needs only the fixed buffer.
 */
package com.renvoza.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * Lower-case hex MD5 of everything left in the stream. The stream is not closed.
     */
    public static String md5(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder();
        // MD5 gives 16 bytes, so the result is always 32 hex digits; masking with 0xff maps each
        // byte to 0-255, e.g. -1 becomes ff.
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
