/*
 * Routes push logging to NTLog: error and errorDefaultTag go to NTLog.e, the latter under the
 * fixed tag "PushLog"; info goes to NTLog.debug and debug goes to NTLog.d.
 */
package com.netease.pris.push;

import com.netease.Log.NTLog;

public class PushLog {
    public static void error(String tag, String content) {
        NTLog.e(tag, content);
    }

    public static void errorDefaultTag(String content) {
        NTLog.e("PushLog", content);
    }

    public static void info(String tag, String content) {
        NTLog.debug(tag, content);
    }

    public static void debug(String tag, String content) {
        NTLog.d(tag, content);
    }
}
