package com.netease.social.utils;

public class DateUtils {

    /** Now, in milliseconds since the epoch, as the server's time stamps are. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
