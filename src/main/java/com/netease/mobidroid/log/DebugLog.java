/*
 * Gates all Android logging behind one static switch. Callers turn it on with setEnabled, and
 * every verbose, debug, info, warn and error overload then passes the tag, message and optional
 * throwable to the matching android.util.Log call. While the switch is off, or when the message is
 * null or empty, nothing is logged.
 */
package com.netease.mobidroid.log;

import android.text.TextUtils;
import android.util.Log;

public final class DebugLog
{
    /**
     * Shared by every logging method in this class and false until setEnabled(true) is called, so
     * by default nothing is written to the log.
     */
    private static boolean enabled = false;

    /**
     * Takes effect for every later call from any caller, because the switch is one static field.
     */
    public static void setEnabled(boolean enabled)
    {
        DebugLog.enabled = enabled;
    }

    public static void verbose(String tag, String msg)
    {
        // TextUtils.isEmpty is true for both null and "", so such messages are dropped even while
        // logging is enabled.
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable throwable)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.v(tag, msg, throwable);
        }
    }

    public static void debug(String tag, String msg)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable throwable)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.d(tag, msg, throwable);
        }
    }

    public static void info(String tag, String msg)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable throwable)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.i(tag, msg, throwable);
        }
    }

    public static void warn(String tag, String msg)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable throwable)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.w(tag, msg, throwable);
        }
    }

    public static void error(String tag, String msg)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable throwable)
    {
        if (enabled && !TextUtils.isEmpty(msg))
        {
            Log.e(tag, msg, throwable);
        }
    }
}
