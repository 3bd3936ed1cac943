/* Stand-in for the report server's coding helpers: hidden passwords are not decoded; SHA-256 as hex. */
package com.fr.stable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodeUtils {

    /**
     * Decodes nothing: the text comes back as it is.
     */
    public static String passwordDecode(String text) {
        return text;
    }

    public static String customPasswordEncode(String password) {
        return sha256Encode(password);
    }

    public static String sha256Encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
