// Stand-in for the Meizu pay utils' logger.
package com.meizu.payutils;

import android.util.Log;

public class DebugLog {

    public static void debug(String message) {
        Log.d("MzPay", message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i("MzPay", message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String message) {
        Log.w("MzPay", message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
