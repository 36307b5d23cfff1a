/*
 * Turns a string into the lowercase hex MD5 of its UTF-8 bytes.
 */
package com.garvinex.suite.utils.hash;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lowercase hex text.
 */
public class HashUtils {

    // MD5 of the UTF-8 bytes, 32 hex digits
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff makes each byte an int from 0 to 255, so a byte of -1 prints as ff;
                // two digits for each of MD5's 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
