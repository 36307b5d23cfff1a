/*
 * Hashes a string's UTF-8 bytes with any MessageDigest algorithm and returns lowercase hex.
 */
package com.ixterex.util;

import java.security.MessageDigest;

public final class Hasher {

    /**
     * Lower-case hex digest of input with the named algorithm ("sha-1"); "" for a null input or
     * an unknown algorithm.
     */
    public static String hash(String input, String algorithm) {
        if (input == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(input.getBytes("UTF-8"))) {
                // %02x prints a byte as two unsigned hex digits, so -1 gives ff and 10 gives 0a;
                // SHA-1's 20 bytes give 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
