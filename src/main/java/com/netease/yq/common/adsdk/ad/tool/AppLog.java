package com.netease.yq.common.adsdk.ad.tool;

import com.netease.yq.common.adsdk.tools.log.AdLog;

/**
 * Log of the ad request layer; writes through the SDK's {@link AdLog} under the tag "AppLog".
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void verbose(String msg) {
        AdLog.verbose(TAG, msg);
    }

    public static void debug(String msg) {
        AdLog.debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        debug(tag + ": " + msg);
    }

    public static void d(String msg) {
        AdLog.debug(TAG, msg);
    }

    public static void info(String msg) {
        AdLog.info(TAG, msg);
    }

    public static void warn(String msg) {
        AdLog.warn(TAG, msg);
    }

    public static void w(String msg) {
        AdLog.warn(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        AdLog.error(TAG, msg + (e == null ? "" : " " + e));
    }

    public static void e(String msg, Throwable e) {
        error(msg, e);
    }
}
