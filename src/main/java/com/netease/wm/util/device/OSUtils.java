package com.netease.wm.util.device;

import android.os.Build;

/**
 * Which maker's system the device runs, from its build brand and maker.
 */
public class OSUtils {

    public enum ROM {
        MIUI, EMUI, FuntouchOS, ColorOS, Other
    }

    /**
     * The ROM of this device.
     */
    public static ROM getRom() {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return ROM.MIUI;
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            return ROM.EMUI;
        } else if (maker.contains("vivo")) {
            return ROM.FuntouchOS;
        } else if (maker.contains("oppo")) {
            return ROM.ColorOS;
        }
        return ROM.Other;
    }
}
