package com.cydanex.mobidroid.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Hex digest of a string with the named algorithm ("SHA-256", "MD5"); the input itself when the
 * algorithm is unknown.
 */
public class StringEncrypt {

    public static String encrypt(String text, String algorithm) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return text;
        }
    }
}
