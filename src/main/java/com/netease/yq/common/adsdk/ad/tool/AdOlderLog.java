package com.netease.yq.common.adsdk.ad.tool;

import com.netease.yq.common.adsdk.tools.log.AdLog;

/**
 * Log of the conversion and monitor reports; writes through the SDK's {@link AdLog}.
 */
public class AdOlderLog {
    public static void log(String tag, String msg) {
        AdLog.debug(tag, msg);
    }
}
