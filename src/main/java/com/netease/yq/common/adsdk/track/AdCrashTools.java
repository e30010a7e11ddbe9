/*
 * Logs an error through AdLog as the given text, a space, then the throwable's message.
 */
package com.netease.yq.common.adsdk.track;

import com.netease.yq.common.adsdk.tools.log.AdLog;

public class AdCrashTools {
    public static void logError(String msg, Throwable throwable) {
        AdLog.log(msg + " " + throwable.getMessage());
    }
}
