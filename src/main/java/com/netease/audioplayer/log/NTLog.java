/*
 * Static logging facade. Each call prefixes the tag with a fixed SDK marker, writes to Logcat only
 * while enabled is true, and forwards verbose as logInfo and warn as logError to any ILogHelp set
 * through setLogHelper, whatever the flag says.
 */
package com.netease.audioplayer.log;

import android.util.Log;

import com.netease.audioplayer.ILogHelp;

public class NTLog {
    private static String tag = "[AudioPlayerSDK]";
    private static ILogHelp logHelper;

    private static boolean enabled = false;

    public static void setLogHelper(ILogHelp _logHelper) {
        logHelper = _logHelper;
    }

    public static void verbose(String t, String msg) {
        t = buildTag(t);
        if (enabled) {
            Log.v(t, msg);
        }
        if (logHelper != null) {
            logHelper.logInfo(t, msg);
        }
    }

    public static void warn(String t, String msg) {
        t = buildTag(t);
        if (enabled) {
            Log.w(t, msg);
        }
        if (logHelper != null) {
            logHelper.logError(t, msg);
        }
    }

    /**
     * A null tag yields the bare marker.
     */
    private static String buildTag(String t) {
        return t == null ? tag : (tag + t);
    }
}
