package com.netease.ad.util;

import android.os.Build;

/**
 * Which vendor ROM the device runs.
 */
public class AdRomUtils {

    public static boolean isEmui() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
