package com.netease.library.util;

import java.util.Calendar;

public class SystemUtils {

    private static long lastCallTime = 0;

    /**
     * 连续点击间隔时间 300ms
     *
     * @return 是否重复点击
     */
    public static boolean isFastClick() {
        // A call within 300 ms of the previous call counts as a repeat. Every call resets the
        // timestamp, even a repeat.
        long now = Calendar.getInstance().getTimeInMillis();
        boolean fast = now - lastCallTime <= 300 ;
        lastCallTime = now;
        return fast;
    }
}
