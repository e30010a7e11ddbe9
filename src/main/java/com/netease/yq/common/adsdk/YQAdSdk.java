package com.netease.yq.common.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.config.IYQAdSdkConfig;
import com.netease.yq.common.adsdk.fetcher.ServerAdFetcher;
import com.netease.yq.common.adsdk.manager.SplashAdFragmentManager;
import com.netease.yq.common.adsdk.tools.ContextHelper;
import com.netease.yq.common.adsdk.tools.lifecyclecallback.AdActivityLifeCallBackHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.track.ColdBootUtils;

/**
 * The SDK's facade: the host hands in its config once with {@link #init}, and every part of the
 * SDK reads the host's settings and callbacks from here.
 */
public class YQAdSdk {

    /** The host's config (the three names are one object). */
    public static IYQAdSdkConfig config;
    public static IYQAdSdkConfig sdkConfig;
    public static IYQAdSdkConfig sConfig;

    public static boolean isDebug;
    /** Whether timing and duration reports of shown ads are sent. */
    public static boolean isReportEnabled = true;
    /** True while a splash ad is on screen. */
    public static boolean adShowing;
    /** True while one of the host's activities is in the foreground. */
    public static boolean foreground;

    private static boolean nightMode;
    private static boolean rewardTaskMode;
    private static boolean coinRewardMode;
    private static AdPageListener adPageListener;

    /**
     * Marks the host's splash activity: the SDK's splash controllers jump on from an activity that
     * implements it.
     */
    public interface OnYQAdListener {
    }

    /** Told of configuration changes of the SDK's full-screen ad pages. */
    public interface AdPageListener {
        void onConfigurationChanged(Configuration newConfig);
    }

    /** Events of one ad view; the host overrides the ones it needs. */
    public interface OnGetAdViewListener {
        default void onAdLoadStart() {}
        default void onAdLoaded(AdInfo adInfo) {}
        default void onAdFailed(AdInfo adInfo) {}
        default void onAdShown(AdInfo adInfo) {}
        default void onAdClicked(AdInfo adInfo) {}
        default void onAdClick(AdInfo adInfo) {}
        default void onAdBrowseCompleted(AdInfo adInfo) {}
        default void onAdReward(AdInfo adInfo) {}
        default void onAdClickClose(AdInfo adInfo, int type) {}
        default void onAdPrefetch() {}
        default void onAdVipClick(AdInfo adInfo) {}
        default void onAdForceExit(AdInfo adInfo) {}
    }

    /**
     * Starts the SDK: keeps the host's config, watches the activities and fetches the ad
     * configuration from the ad server.
     */
    public static void init(Application application, IYQAdSdkConfig hostConfig) {
        ColdBootUtils.markStart();
        config = sdkConfig = sConfig = hostConfig;
        isDebug = hostConfig.isDebugMode();
        ContextHelper.init(application);
        AdManager.getInstance().init(application);
        AdActivityLifeCallBackHelper.getInstance().register();
        application.registerActivityLifecycleCallbacks(SplashAdFragmentManager.getInstance());
        MMATracking.setEnabled(true, null);
        // the splash video player, once
        if (!NELivePlayer.sInitialized.get()) {
            NELivePlayer.init(application, new NESDKConfig());
        }
        if (hostConfig.isPrivacyAllowed()) {
            ServerAdFetcher.getInstance().refreshConfigIfNeeded();
        }
    }

    public static boolean isDebugMode() {
        return isDebug;
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    public static void setNightMode(boolean night) {
        nightMode = night;
    }

    public static boolean isRewardTaskMode() {
        return rewardTaskMode;
    }

    public static boolean isCoinRewardMode() {
        return coinRewardMode;
    }

    /** Sets how reward ads pay out: as a task reward, in coins, or neither. */
    public static void setRewardMode(boolean taskMode, boolean coinMode) {
        rewardTaskMode = taskMode;
        coinRewardMode = coinMode;
    }

    public static AdPageListener getAdPageListener() {
        return adPageListener;
    }

    public static void setAdPageListener(AdPageListener listener) {
        adPageListener = listener;
    }

    /** Called when a splash ad is put on screen. */
    public static void onSplashAdShow(Activity owner, AdInfo adInfo) {
        adShowing = true;
        AdLog.info("【广告展示】" + (owner == null ? "" : owner.getClass().getSimpleName())
                + " adId:" + (adInfo == null ? null : adInfo.getAdId()));
    }

    /**
     * Leaves the splash activity: opens the host's main activity, unless the splash came up on a
     * return to the foreground, where the page below is shown again.
     */
    public static void jumpToMain(Activity owner, boolean backToFore) {
        adShowing = false;
        if (owner == null || owner.isFinishing()) {
            return;
        }
        if (!backToFore && config != null && config.getMainActivityClass() != null) {
            owner.startActivity(new Intent(owner, config.getMainActivityClass()));
        }
        owner.finish();
    }

    public static void navigateToMain(Activity owner, boolean backToFore) {
        jumpToMain(owner, backToFore);
    }
}
