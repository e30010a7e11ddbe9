/*
 * Static logging front end for the library. Each level method prepends the fixed tag prefix. It
 * writes to Android's Log only while enabled is true, which it starts as false. It also forwards
 * the prefixed tag and message to listener when one is set, so both outputs can receive the same
 * entry.
 */
package com.netease.bookparser.log;

import android.util.Log;

import com.netease.bookparser.ILogHelp;

public class NTLog {

    private static String tagPrefix = "[BookParserSDK]";
    private static boolean enabled = false;
    private static ILogHelp listener;


    public static void debug(String alternateTag, String msg) {
        alternateTag = withTagPrefix(alternateTag);
        if (enabled) {
            Log.d(alternateTag, msg);
        }
        if (listener != null) {
            listener.debug(alternateTag, msg);
        }
    }

    public static void error(String alternateTag, String msg) {
        alternateTag = withTagPrefix(alternateTag);
        if (enabled) {
            Log.e(alternateTag, msg);
        }
        if (listener != null) {
            listener.error(alternateTag, msg);
        }
    }

    public static void info(String alternateTag, String msg) {
        alternateTag = withTagPrefix(alternateTag);
        if (enabled) {
            Log.i(alternateTag, msg);
        }
        if (listener != null) {
            listener.info(alternateTag, msg);
        }
    }

    public static void warn(String alternateTag, String msg) {
        alternateTag = withTagPrefix(alternateTag);
        if (enabled) {
            Log.w(alternateTag, msg);
        }
        if (listener != null) {
            listener.warn(alternateTag, msg);
        }
    }


    /**
     * A null tag yields the prefix alone; "Parser" becomes "[BookParserSDK]Parser", with no
     * separator.
     */
    private static String withTagPrefix(String msg) {
        if (msg == null) {
            return tagPrefix;
        } else {
            return tagPrefix + msg;
        }
    }
}
