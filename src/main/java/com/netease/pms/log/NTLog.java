/*
 * Static logger shared by the SDK that adds a fixed prefix to every tag. Messages go to logcat
 * only while debug is enabled, and are also passed to an ILogHelp whenever one is installed,
 * regardless of the debug switch.
 */
package com.netease.pms.log;

import android.util.Log;

import com.netease.pms.ILogHelp;

public class NTLog {
    private static ILogHelp logHelp;
    private static String tagPrefix = "[PMSDK1.0.0]";
    private static boolean debugEnabled = false;

    public static void setLogHelp(ILogHelp helper) {
        logHelp = helper;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        tag = withPrefix(tag);
        if (debugEnabled) {
            Log.d(tag, msg);
        }
        if (logHelp != null) {
            logHelp.debug(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        tag = withPrefix(tag);
        if (debugEnabled) {
            Log.e(tag, msg);
        }
        if (logHelp != null) {
            logHelp.error(tag, msg);
        }
    }

    /**
     * A null tag becomes the bare prefix; otherwise the prefix is joined with no separator, so
     * "Http" gives "[PMSDK1.0.0]Http".
     */
    private static String withPrefix(String tag) {
        if (tag == null) {
            return tagPrefix;
        }
        return tagPrefix + tag;
    }
}
