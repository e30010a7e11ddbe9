package com.netease.bookparser.util;

/** Small parsing helpers of the parsers. */
public final class Util {
    private Util() {
    }

    /** The int value of a decimal string, or 0 when it is null or not a number. */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
