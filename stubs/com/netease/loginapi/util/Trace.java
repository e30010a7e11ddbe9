// Stand-in for the sign-in SDK's trace log (android.util.Log, at or above the set level).
package com.netease.loginapi.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Trace {

    private static boolean enabled;
    private static int level = 10;

    public static void setLogLevel(boolean on, int logLevel) {
        enabled = on;
        level = logLevel;
    }

    public static boolean isLogoutEnabled(int logLevel, Object tag) {
        return enabled && logLevel >= level;
    }

    public static void p(Class<?> c, String format, Object... args) {
        p(c.getSimpleName(), format, args);
    }

    public static void p(String tag, String format, Object... args) {
        if (enabled) {
            Log.d(tag, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static String simpleStackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }
}
