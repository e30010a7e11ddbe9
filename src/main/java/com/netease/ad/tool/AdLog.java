/*
 * Forwards tagged messages to AdManager's log listener, prefixed "[NeteaseAd]", and drops them
 * when no listener is set.
 */
package com.netease.ad.tool;

import com.netease.ad.AdManager;

public class AdLog {
    public static void log(String tag, String text) {
        if (AdManager.getInstance().getLogListener() != null) {
            AdManager.getInstance().getLogListener().log("[NeteaseAd]" + tag, text);
        }
    }
}
