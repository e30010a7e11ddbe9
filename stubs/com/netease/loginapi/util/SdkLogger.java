// Stand-in for the sign-in SDK's error log (android.util.Log).
package com.netease.loginapi.util;

import android.util.Log;

public class SdkLogger {

    public static void e(Class<?> c, int code, Object detail) {
        e(c.getSimpleName(), code, detail);
    }

    public static void e(String tag, Object detail) {
        Log.e("URS", tag + ":" + detail);
    }

    public static void e(String tag, int code, Object detail) {
        Log.e("URS", tag + "[" + code + "]:" + detail);
    }
}
