/*
 * Bundles one loaded splash, feed or draw ad from one of several ad SDKs, with its listeners, the
 * slot position and the shared AdInfo. Each secondary constructor delegates to the primary one and
 * sets only its own SDK's fields, so all other fields stay null. The splash-display code picks the
 * SDK by reading the getter that matches the ad source. bgPreload can only be set by the two CSJ
 * constructors. destroy tears down a single ad object and nothing else.
 */
package com.netease.yq.common.adsdk.feeds.framework

import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashInteractionListener
import com.baidu.mobads.sdk.api.XNativeView
import com.beizi.fusion.AdListener
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.kwad.sdk.api.KsDrawAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsSplashScreenAd
import com.meishu.sdk.core.ad.splash.ISplashAd
import com.meishu.sdk.core.ad.splash.SplashAdEventListener
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.octopus.ad.DrawAd
import com.octopus.ad.NativeAdResponse
import com.octopus.ad.SplashAdListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener

/**
 * Being a data class, equality and copy() cover only pos and adInfo; two instances holding
 * different SDK ads at the same position with the same adInfo are equal.
 */
data class SplashAdInfo(val pos: Int, val adInfo: AdInfo?) {

    /**
     * Publicly settable and never filled by a constructor; callers attach the view after
     * construction.
     */
    var xNativeView: XNativeView? = null
    var nativeResponse: NativeResponse? = null
        private set
    var baiduFeedAdListeners: List<BaiduNativeManager.FeedAdListener>? = null
        private set
    var baiduSplashAd: SplashAd? = null
        private set
    var baiduSplashListeners: List<SplashInteractionListener>? = null
        private set
    var bzSplashAd: com.beizi.fusion.SplashAd? = null
        private set
    var bzAdListeners: List<AdListener>? = null
        private set
    var csjSplashAd: CSJSplashAd? = null
        private set
    /**
     * Stays false for every constructor except the CSJ splash and CSJ feed ones, which take it
     * with a default of false.
     */
    var bgPreload: Boolean = false
        private set
    var csjDrawFeedAd: TTDrawFeedAd? = null
        private set
    var csjFeedAd: TTFeedAd? = null
        private set
    var gdtSplashAd: SplashAD? = null
        private set
    var gdtSplashListeners: List<SplashADListener>? = null
        private set
    var gdtFeedAd: NativeUnifiedADData? = null
        private set
    var octopusSplashAd: com.octopus.ad.SplashAd? = null
        private set
    var octopusSplashListeners: List<SplashAdListener>? = null
        private set
    var octopusDrawAd: DrawAd? = null
        private set
    var octopusNativeAdResponse: NativeAdResponse? = null
        private set
    /**
     * Star-projected, so callers can read the ad but cannot pass typed values into its generic
     * members.
     */
    var msSplashAd: ISplashAd<*>? = null
        private set
    var msSplashListeners: List<SplashAdEventListener>? = null
        private set
    var ksSplashScreenAd: KsSplashScreenAd? = null
        private set
    var ksSplashScreenListeners: List<KsLoadManager.SplashScreenAdListener>? = null
        private set
    var ksNativeAd: KsNativeAd? = null
        private set
    var ksNativeListeners: List<KsLoadManager.NativeAdListener>? = null
        private set
    var ksDrawAd: KsDrawAd? = null
        private set

    constructor(
        position: Int,
        bdAd: SplashAd?,
        adInfo: AdInfo?,
        bdAdListeners: List<SplashInteractionListener>?
    ) : this(position, adInfo) {
        this.baiduSplashAd = bdAd
        this.baiduSplashListeners = bdAdListeners
    }

    constructor(
        position: Int,
        bdNativeResponse: NativeResponse?,
        adInfo: AdInfo?,
        bdFeedAdListeners: List<BaiduNativeManager.FeedAdListener>?
    ) : this(position, adInfo) {
        this.nativeResponse = bdNativeResponse
        this.baiduFeedAdListeners = bdFeedAdListeners
    }

    /**
     * Same as the Baidu native constructor above, but leaves baiduFeedAdListeners null.
     */
    constructor(position: Int, bdNativeResponse: NativeResponse?, adInfo: AdInfo?) : this(position, adInfo) {
        this.nativeResponse = bdNativeResponse
    }

    constructor(
        position: Int,
        ksNativeAd: KsNativeAd?,
        adInfo: AdInfo?,
        ksNativeListeners: List<KsLoadManager.NativeAdListener>?
    ) : this(position, adInfo) {
        this.ksNativeAd = ksNativeAd
        this.ksNativeListeners = ksNativeListeners
    }

    constructor(position: Int, ksDrawAd: KsDrawAd?, adInfo: AdInfo?) : this(position, adInfo) {
        this.ksDrawAd = ksDrawAd
    }

    constructor(
        position: Int,
        zyDrawAd: DrawAd?,
        zyNativeAdResponse: NativeAdResponse?,
        adInfo: AdInfo?
    ) : this(position, adInfo) {
        this.octopusDrawAd = zyDrawAd
        this.octopusNativeAdResponse = zyNativeAdResponse
    }

    constructor(
        position: Int,
        ksSplashScreenAd: KsSplashScreenAd?,
        adInfo: AdInfo?,
        ksSplashScreenAdListeners: List<KsLoadManager.SplashScreenAdListener>?
    ) : this(position, adInfo) {
        this.ksSplashScreenAd = ksSplashScreenAd
        this.ksSplashScreenListeners = ksSplashScreenAdListeners
    }

    /**
     * This and the next constructor both have a default bgPreload, so a three-argument call
     * resolves by the static type of the ad argument.
     */
    constructor(
        position: Int,
        csjAd: CSJSplashAd?,
        adInfo: AdInfo?,
        bgPreload: Boolean = false
    ) : this(position, adInfo) {
        this.csjSplashAd = csjAd
        this.bgPreload = bgPreload
    }

    constructor(
        position: Int,
        csjFeedsAd: TTFeedAd?,
        adInfo: AdInfo?,
        bgPreload: Boolean = false
    ) : this(position, adInfo) {
        this.csjFeedAd = csjFeedsAd
        this.bgPreload = bgPreload
    }

    constructor(position: Int, csjDrawFeedsAd: TTDrawFeedAd?, adInfo: AdInfo?) : this(position, adInfo) {
        this.csjDrawFeedAd = csjDrawFeedsAd
    }

    constructor(
        position: Int, gdtAd: SplashAD?,
        gdtAdListeners: List<SplashADListener>?,
        adInfo: AdInfo?
    ) : this(position, adInfo) {
        this.gdtSplashAd = gdtAd
        this.gdtSplashListeners = gdtAdListeners
    }

    constructor(
        position: Int, gdtFeedsAd: NativeUnifiedADData?,
        adInfo: AdInfo?
    ) : this(position, adInfo) {
        this.gdtFeedAd = gdtFeedsAd
    }

    constructor(
        position: Int,
        bzAd: com.beizi.fusion.SplashAd?,
        bzAdListeners: List<AdListener>?,
        adInfo: AdInfo?
    ) : this(position, adInfo) {
        this.bzSplashAd = bzAd
        this.bzAdListeners = bzAdListeners
    }

    constructor(
        position: Int, zyAd: com.octopus.ad.SplashAd?,
        zyAdListeners: List<SplashAdListener>?,
        adInfo: AdInfo?
    ) : this(position, adInfo) {
        this.octopusSplashAd = zyAd
        this.octopusSplashListeners = zyAdListeners
    }

    constructor(
        position: Int,
        msAd: ISplashAd<*>?,
        adInfo: AdInfo?,
        msAdListeners: List<SplashAdEventListener>?
    ) : this(position, adInfo) {
        this.msSplashAd = msAd
        this.msSplashListeners = msAdListeners
    }

    /**
     * Only the octopus splash ad is released here; ads from other SDKs held by this object are
     * left to their own callers.
     */
    fun destroy() {
        try {
            octopusSplashAd?.destroy()
        } catch (e: Exception) {
            // Any exception is logged at debug level and swallowed, so destroy never throws into
            // the caller.
            AdLog.d("SplashAdInfo", "destroy: $e")
        }
    }

    /**
     * Returns -1 whenever adInfo?.getServerAdType() is null, including when adInfo itself is null.
     */
    val adType: Int
        get() = adInfo?.getServerAdType() ?: -1

    /**
     * Returns the same instance as the adInfo property, possibly null.
     */
    fun getAdModel(): AdInfo? = adInfo

    // The ads and their listeners under the names the splash fragment manager reads them by.
    fun getAdSource(): Int = adInfo?.getAdSource() ?: -1
    /**
     * True only when built through the CSJ splash or CSJ feed constructor with bgPreload set to
     * true.
     */
    fun isPreload(): Boolean = bgPreload
    fun getCsjFeedsAd() = csjFeedAd
    fun getCsjDrawAd() = csjDrawFeedAd
    fun getGdtFeedsAd() = gdtFeedAd
    fun getGdtSplashListener() = gdtSplashListeners
    fun getBzSplashListener() = bzAdListeners
    fun getMsSplashListener() = msSplashListeners
    fun getZySplashAd() = octopusSplashAd
    fun getZySplashListener() = octopusSplashListeners
    fun getZyDrawAd() = octopusDrawAd
    /**
     * Returns the NativeAdResponse stored by the octopus draw constructor, not a listener list.
     */
    fun getZyDrawListener() = octopusNativeAdResponse
    fun getBdFeedsAd() = nativeResponse
    fun getBdFeedsListener() = baiduFeedAdListeners
    fun getBdSplashAd() = baiduSplashAd
    fun getBdSplashListener() = baiduSplashListeners
    /**
     * Each getter returns null unless the constructor for that SDK and ad kind was used.
     */
    fun getKsSplashAd() = ksSplashScreenAd
    fun getKsSplashListener() = ksSplashScreenListeners
    fun getKsFeedsAd() = ksNativeAd
    fun getKsFeedsListener() = ksNativeListeners
}
