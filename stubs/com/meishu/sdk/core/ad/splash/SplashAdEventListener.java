// Stand-in for the Meishu ad SDK: events of a splash ad.
package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.utils.AdErrorInfo;

public interface SplashAdEventListener {
    void onAdReady(ISplashAd<?> ad);

    void onAdPresent(ISplashAd<?> ad);

    void onAdExposure();

    void onAdClicked();

    void onAdTick(long millis);

    void onAdSkip(ISplashAd<?> ad);

    void onAdTimeOver(ISplashAd<?> ad);

    void onAdClosed();

    void onAdError(AdErrorInfo error);
}
