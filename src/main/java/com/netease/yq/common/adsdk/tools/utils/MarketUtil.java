package com.netease.yq.common.adsdk.tools.utils;

import com.netease.yq.common.adsdk.YQAdSdk;

/**
 * Whether the SDK may download and install advertised apps itself. App stores abroad forbid an
 * app to install other apps, so an overseas build of the host (IYQAdSdkConfig.isOverseas) never
 * downloads them.
 */
public class MarketUtil {
    public static boolean isDownloadForbidden() {
        return YQAdSdk.config != null && YQAdSdk.config.isOverseas();
    }

    public static boolean isDownloadDisabled() {
        return isDownloadForbidden();
    }
}
