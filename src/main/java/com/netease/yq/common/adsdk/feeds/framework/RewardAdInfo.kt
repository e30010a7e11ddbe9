/*
 * Bundles one loaded ad object from one of several ad SDKs with the shared AdInfo it was requested
 * for. Each secondary constructor delegates to the primary one with adInfo, then fills only the
 * field for its SDK and ad kind, sometimes with that SDK's listener list. The feed-style
 * constructors and some reward-video constructors also copy the ad's title and description into
 * adInfo's ad detail through setTitles, so they change the AdInfo passed in. Most fields have
 * private setters, so only the constructors and applyExtra assign them. applyExtra can be called
 * any time after construction to set playAgain from server extras.
 */
package com.netease.yq.common.adsdk.feeds.framework

import com.baidu.mobads.sdk.api.ExpressInterstitialAd
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.baidu.mobads.sdk.api.XNativeView
import com.beizi.fusion.InterstitialAd
import com.beizi.fusion.InterstitialAdListener
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.model.KSAdInfoData
import com.meishu.sdk.core.ad.interstitial.InterstitialAdLoader
import com.meishu.sdk.core.ad.recycler.RecyclerAdData
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.beizi.BZRewardSplashAd
import com.netease.yq.common.adsdk.feeds.framework.beizi.FeedsBZAd
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel
import com.noah.api.RewardedVideoAd
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdResponse
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoAD
import org.json.JSONObject

/**
 * As a data class with a single primary-constructor property, equals, hashCode, toString and copy
 * use only adInfo, so two instances holding different SDK ads but the same adInfo compare equal,
 * and copy() drops every SDK field.
 */
data class RewardAdInfo(val adInfo: AdInfo?) {

    /**
     * Public and never assigned in this class; both reward models stay null until a caller sets
     * them.
     */
    var primaryRewardModel: LFTAdRewardInfoModel? = null
    var secondaryRewardModel: LFTAdRewardInfoModel? = null
    /**
     * Only applyExtra changes this; it stays false when applyExtra is never called.
     */
    var playAgain: Boolean = false
        private set
    var bzRewardSplashAd: BZRewardSplashAd? = null
        private set
    /**
     * Unlike most fields here, this and xNativeView have public setters and no constructor fills
     * them.
     */
    var octopusNativeAd: NativeAd? = null
    var xNativeView: XNativeView? = null
    var expressInterstitialAd: ExpressInterstitialAd? = null
        private set
    var nativeResponse: NativeResponse? = null
        private set
    var rewardVideoAd: RewardVideoAd? = null
        private set
    /**
     * The list is stored as given, not copied, so later changes to the caller's list show through
     * here.
     */
    var rewardVideoAdListeners: List<RewardVideoAd.RewardVideoAdListener>? = null
        private set
    var bzInterstitialAd: InterstitialAd? = null
        private set
    var bzInterstitialListeners: List<InterstitialAdListener>? = null
        private set
    var drawFeedAd: TTDrawFeedAd? = null
        private set
    var fullScreenVideoAd: TTFullScreenVideoAd? = null
        private set
    var csjRewardVideoAd: TTRewardVideoAd? = null
        private set
    var csjFeedAd: TTFeedAd? = null
        private set
    var ksInterstitialAd: KsInterstitialAd? = null
        private set
    var ksNativeAd: KsNativeAd? = null
        private set
    var ksRewardVideoAd: KsRewardVideoAd? = null
        private set
    var msInterstitialAd: com.meishu.sdk.core.ad.interstitial.InterstitialAd? = null
        private set
    var msInterstitialAdLoader: InterstitialAdLoader? = null
        private set
    var msFeedAd: RecyclerAdData? = null
        private set
    var bzFeedAd: FeedsBZAd? = null
        private set
    var noahNativeAd: com.noah.api.NativeAd? = null
        private set
    var noahRewardedVideoAd: RewardedVideoAd? = null
        private set
    var octopusInterstitialAd: com.octopus.ad.InterstitialAd? = null
        private set
    var octopusInterstitialListeners: List<com.octopus.ad.InterstitialAdListener>? = null
        private set
    var octopusNativeAdResponse: NativeAdResponse? = null
        private set
    var gdtInterstitialAd: UnifiedInterstitialAD? = null
        private set
    var gdtRewardVideoAd: RewardVideoAD? = null
        private set
    var gdtFeedAd: NativeUnifiedADData? = null
        private set

    /**
     * Overload resolution picks the constructor by static argument types, so an untyped null
     * argument can match several constructors and fail to compile; callers need typed values.
     */
    constructor(
        csjAd: TTRewardVideoAd?,
        csjFeedAd: TTFeedAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.csjRewardVideoAd = csjAd
        this.csjFeedAd = csjFeedAd
    }

    constructor(
        hcRewardedVideoAd: RewardedVideoAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.noahRewardedVideoAd = hcRewardedVideoAd
    }

    constructor(
        hcNativeAd: com.noah.api.NativeAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.noahNativeAd = hcNativeAd
    }

    constructor(
        csjDrawAd: TTDrawFeedAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.drawFeedAd = csjDrawAd
    }

    constructor(
        gdtAd: RewardVideoAD?,
        gdtFeedAd: NativeUnifiedADData?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.gdtRewardVideoAd = gdtAd
        this.gdtFeedAd = gdtFeedAd
    }

    constructor(
        csjInterstitialAd: TTFullScreenVideoAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.fullScreenVideoAd = csjInterstitialAd
    }

    constructor(
        gdtInterstitialAd: UnifiedInterstitialAD?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.gdtInterstitialAd = gdtInterstitialAd
    }

    constructor(
        bzFeedAd: FeedsBZAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.bzFeedAd = bzFeedAd
    }

    constructor(
        bzInterstitialAd: InterstitialAd?,
        bzAdInterstitialListeners: List<InterstitialAdListener>?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.bzInterstitialAd = bzInterstitialAd
        this.bzInterstitialListeners = bzAdInterstitialListeners
    }

    constructor(
        msFeedAd: RecyclerAdData?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.msFeedAd = msFeedAd
        // Overwrites both titles in adInfo's ad detail; when msFeedAd is null both become empty
        // strings.
        setTitles(adInfo, msFeedAd?.title, msFeedAd?.desc);
    }

    constructor(
        msInterstitialAd: com.meishu.sdk.core.ad.interstitial.InterstitialAd?,
        msInterstitialAdLoader: InterstitialAdLoader?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.msInterstitialAd = msInterstitialAd
        this.msInterstitialAdLoader = msInterstitialAdLoader
    }

    constructor(
        zyFeedAd: NativeAdResponse?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.octopusNativeAdResponse = zyFeedAd
        // The octopus response's description goes into the second title.
        setTitles(adInfo, zyFeedAd?.title, zyFeedAd?.description)
    }

    constructor(
        zyInterstitialAd: com.octopus.ad.InterstitialAd?,
        listeners: List<com.octopus.ad.InterstitialAdListener>?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.octopusInterstitialAd = zyInterstitialAd
        this.octopusInterstitialListeners = listeners
    }

    constructor(
        bdFeedNative: NativeResponse?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.nativeResponse = bdFeedNative
        setTitles(adInfo, bdFeedNative?.title, bdFeedNative?.desc)
    }

    constructor(
        bdRewardVideoAd: RewardVideoAd?,
        bdRewardVideoAdListeners: List<RewardVideoAd.RewardVideoAdListener>?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.rewardVideoAd = bdRewardVideoAd
        this.rewardVideoAdListeners = bdRewardVideoAdListeners
        // Clears both titles to empty strings, so any titles already in adInfo's ad detail are
        // overwritten.
        setTitles(adInfo, "", "")
    }

    constructor(
        bdExpressInterstitialAd: ExpressInterstitialAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.expressInterstitialAd = bdExpressInterstitialAd
    }

    constructor(
        ksRewardVideoAd: KsRewardVideoAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.ksRewardVideoAd = ksRewardVideoAd
        // Titles are only touched when the ad has at least one info entry; with no entries,
        // adInfo's existing titles stay as they were.
        if (ksRewardVideoAd != null && ksRewardVideoAd.getKSAdInfoDatas() != null && ksRewardVideoAd.getKSAdInfoDatas().size > 0
        ) {
            // Only the first info entry is read: the title is cleared and its description becomes
            // the second title.
            setTitles(adInfo, "", (ksRewardVideoAd.getKSAdInfoDatas()[0] as KSAdInfoData).adDescription)
        }
    }

    constructor(
        ksNativeAd: KsNativeAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.ksNativeAd = ksNativeAd
        // The title is always cleared; the description becomes the second title, or an empty
        // string when ksNativeAd is null.
        setTitles(adInfo, "", ksNativeAd?.adDescription)
    }

    constructor(
        ksInterstitialAd: KsInterstitialAd?,
        adInfo: AdInfo?
    ) : this(adInfo) {
        this.ksInterstitialAd = ksInterstitialAd
    }

    /**
     * Writes through adInfo.getAdDetail(). If adInfo or getAdDetail() is null, nothing changes. Null text is stored as
     * "", so this path never sets a title to null.
     */
    private fun setTitles(adInfo: AdInfo?, title: String?, subTitle: String?) {
        // Each line fetches the detail again, so both writes land on whatever getAdDetail()
        // returns at that call.
        adInfo?.getAdDetail()?.title1 = title ?: ""
        adInfo?.getAdDetail()?.title2 = subTitle ?: ""
    }


    /**
     * 1为1次，2为2次
     */
    fun applyExtra(extra: JSONObject?) {
        // Only an exact count of 2 turns playAgain on. A missing key falls back to 1, giving
        // false; a value of 3 also gives false; a null extra gives false and resets any earlier
        // true.
        this.playAgain = extra != null && 2 == extra.optInt("playAgainCount", 1)
    }

    companion object
}
