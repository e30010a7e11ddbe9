package com.netease.pris.util;

import android.os.Build;

import java.lang.reflect.Method;

/** Meizu's Smart Bar (the ROM's own action bar at the bottom of older Meizu phones). */
public class SmartBarUtils {

    /** Meizu ROMs answer through their static Build.hasSmartBar(); other ROMs have none. */
    public static boolean hasSmartBar() {
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }
}
