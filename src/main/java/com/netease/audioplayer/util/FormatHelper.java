package com.netease.audioplayer.util;

import java.util.Locale;

public class FormatHelper {

    /**
     * 毫秒格式化为 mm:ss,满一小时为 h:mm:ss
     */
    public static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
