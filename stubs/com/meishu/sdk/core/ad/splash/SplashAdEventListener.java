// Stand-in for the Meishu ad SDK: events of a splash ad.
package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.utils.AdErrorInfo;

public interface SplashAdEventListener {
    default void onAdReady(ISplashAd<?> ad) {
    }

    default void onAdPresent(ISplashAd<?> ad) {
    }

    default void onAdExposure() {
    }

    default void onAdClicked() {
    }

    default void onAdTick(long millis) {
    }

    default void onAdSkip(ISplashAd<?> ad) {
    }

    default void onAdTimeOver(ISplashAd<?> ad) {
    }

    default void onAdClosed() {
    }

    default void onAdError(AdErrorInfo error) {
    }
}
