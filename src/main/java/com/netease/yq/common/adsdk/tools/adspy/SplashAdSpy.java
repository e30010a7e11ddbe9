package com.netease.yq.common.adsdk.tools.adspy;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.tools.log.AdLog;

/**
 * Watches the splash ads: logs each show and click with the ad's facts. Its calls come under
 * several names.
 */
public class SplashAdSpy {
    public static void recordShow(AdInfo adInfo) {
        AdLog.info("SplashAdSpy", "show " + adInfo);
    }

    public static void recordClick(AdInfo adInfo) {
        AdLog.info("SplashAdSpy", "click " + adInfo);
    }

    public static void onShow(AdInfo adInfo) {
        recordShow(adInfo);
    }

    public static void onAdShow(AdInfo adInfo) {
        recordShow(adInfo);
    }

    public static void onExpose(AdInfo adInfo) {
        recordShow(adInfo);
    }

    public static void onExposure(AdInfo adInfo) {
        recordShow(adInfo);
    }

    public static void onExposed(AdInfo adInfo) {
        recordShow(adInfo);
    }

    public static void recordExpose(AdInfo adInfo) {
        recordShow(adInfo);
    }

    public static void track(AdInfo adInfo) {
        recordClick(adInfo);
    }

    public static void onClick(AdInfo adInfo) {
        recordClick(adInfo);
    }

    public static void onAdClick(AdInfo adInfo) {
        recordClick(adInfo);
    }

    public static void onClicked(AdInfo adInfo) {
        recordClick(adInfo);
    }
}
