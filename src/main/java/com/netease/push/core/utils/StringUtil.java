package com.netease.push.core.utils;

public class StringUtil {

    /**
     * The text after the first '=', e.g. "appid=123" gives "123"; text without '=' is returned as
     * it is.
     */
    public static String substringAfterEquals(String text) {
        if (text == null) {
            return null;
        }
        int index = text.indexOf('=');
        return index >= 0 ? text.substring(index + 1) : text;
    }
}
