package com.netease.util;

import java.io.UnsupportedEncodingException;

/** URL encoding of query values, in UTF-8 unless told otherwise. */
public class URLEncoder {

    public static String encode(String s) {
        return encode(s, "UTF-8");
    }

    /** "" for null. */
    public static String encode(String s, String charset) {
        if (s == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
