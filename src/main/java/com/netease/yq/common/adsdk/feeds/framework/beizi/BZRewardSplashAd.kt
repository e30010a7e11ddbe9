package com.netease.yq.common.adsdk.feeds.framework.beizi

import com.beizi.fusion.SplashAd

/**
 * A Beizi splash ad shown as a reward ad.
 */
class BZRewardSplashAd(val splashAd: SplashAd?)
