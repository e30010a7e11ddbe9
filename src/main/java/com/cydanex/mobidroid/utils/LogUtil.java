/*
 * Static gate in front of android.util.Log. Each method drops the message when logging is disabled
 * or the message is null or empty, and otherwise passes it to Log at that method's level.
 */
package com.cydanex.mobidroid.utils;

import android.text.TextUtils;
import android.util.Log;

public final class LogUtil {
    /**
     * Process-wide and false by default, so nothing is logged until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    /**
     * Takes effect immediately for all later calls from any class.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logVerbose(String tag, String msg) {
        if (!enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.v(tag, msg);

    }

    public static void logDebug(String tag, String msg) {
        if (!enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.d(tag, msg);

    }

    public static void logInfo(String tag, String msg) {
        if (!enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.i(tag, msg);

    }

    /**
     * With an empty message the throwable is dropped as well, because the message check comes
     * first.
     */
    public static void logInfo(String tag, String msg, Throwable tr) {
        if (!enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.i(tag, msg, tr);

    }

    public static void logWarn(String tag, String msg) {
        if (!enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.w(tag, msg);

    }

    public static void logWarn(String tag, String msg, Throwable tr) {
        if (!enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.w(tag, msg, tr);

    }

    public static void logError(String tag, String msg) {
        if (!enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.e(tag, msg);

    }

    public static void logError(String tag, String msg, Throwable tr) {
        if (!enabled || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.e(tag, msg, tr);
    }

}
