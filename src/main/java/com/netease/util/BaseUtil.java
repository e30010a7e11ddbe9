package com.netease.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** Small string helpers of the sign-in and share transactions. */
public class BaseUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A JSON text value, with the "null" that optString gives for a JSON null made null. */
    public static String normalize(String s) {
        return s == null || s.length() == 0 || "null".equals(s) ? null : s;
    }

    /** Percent-encoding of RFC 3986 (as OAuth signs): only A-Z a-z 0-9 - . _ ~ stay. */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Lower-case hex digits of the bytes, two a byte. */
    public static char[] toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return out;
    }

    /** The parts of s between the separators; empty parts are kept. */
    public static List<String> split(String s, String separator) {
        List<String> parts = new ArrayList<String>();
        if (s == null) {
            return parts;
        }
        int start = 0;
        int index;
        while ((index = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, index));
            start = index + separator.length();
        }
        parts.add(s.substring(start));
        return parts;
    }
}
