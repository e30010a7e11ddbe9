package com.netease.yq.common.adsdk.feeds

import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.meishu.sdk.core.ad.recycler.RecyclerAdData
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.RewardAdInfo
import com.netease.yq.common.adsdk.feeds.framework.beizi.FeedsBZAd
import com.netease.yq.common.adsdk.tools.ContextHelper
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.view.video.DspSingleMediaView
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdResponse
import com.qq.e.ads.nativ.NativeUnifiedADData

/**
 * A feed ad shown as a reward card (a reward task, a sign-in bonus): the server's ad and the
 * network's loaded ad that fills it. Each constructor fills the slot of one network; the others
 * stay null. The ads are read under the names the card views use.
 */
class RewardFeedsAdInfo(val pos: Int, val adInfo: AdInfo?) {
    var nativeResponse: NativeResponse? = null
    var baiduFeedListeners: List<BaiduNativeManager.FeedAdListener>? = null

    /** The view that plays a Baidu ad's video, made with the ad. */
    var view: XNativeView? = null
    var gdtAdData: NativeUnifiedADData? = null
    var ksNativeAd: KsNativeAd? = null
    var ksNativeListeners: List<KsLoadManager.NativeAdListener>? = null
    var csjFeedAd: TTFeedAd? = null
    var csjDrawAd: TTDrawFeedAd? = null
    var octopusResponse: NativeAdResponse? = null
    var octopusLoader: NativeAd? = null
    var meishuAdData: RecyclerAdData? = null
    var huichuanAd: com.noah.api.NativeAd? = null
    var bzFeedAd: FeedsBZAd? = null
    var mediaView: DspSingleMediaView? = null

    constructor(pos: Int, response: NativeResponse?, adInfo: AdInfo?, listeners: List<BaiduNativeManager.FeedAdListener>?) : this(pos, adInfo) {
        nativeResponse = response
        baiduFeedListeners = listeners
        view = XNativeView(ContextHelper.getApplicationContext())
    }

    constructor(pos: Int, gdtAd: NativeUnifiedADData?, adInfo: AdInfo?) : this(pos, adInfo) {
        gdtAdData = gdtAd
    }

    constructor(pos: Int, ksAd: KsNativeAd?, adInfo: AdInfo?, listeners: List<KsLoadManager.NativeAdListener>?) : this(pos, adInfo) {
        ksNativeAd = ksAd
        ksNativeListeners = listeners
    }

    constructor(pos: Int, drawAd: TTDrawFeedAd?, adInfo: AdInfo?) : this(pos, adInfo) {
        csjDrawAd = drawAd
    }

    constructor(pos: Int, response: NativeAdResponse?, adInfo: AdInfo?) : this(pos, adInfo) {
        octopusResponse = response
    }

    /** The feed ads that a reward ad holds. */
    constructor(pos: Int, reward: RewardAdInfo, adInfo: AdInfo?) : this(pos, adInfo) {
        nativeResponse = reward.nativeResponse
        view = reward.xNativeView
        gdtAdData = reward.gdtFeedAd
        ksNativeAd = reward.ksNativeAd
        csjFeedAd = reward.csjFeedAd
        csjDrawAd = reward.drawFeedAd
        octopusResponse = reward.octopusNativeAdResponse
        octopusLoader = reward.octopusNativeAd
        meishuAdData = reward.msFeedAd
        huichuanAd = reward.noahNativeAd
        bzFeedAd = reward.bzFeedAd
    }

    /** Releases the networks' ads and the video this card holds. */
    fun destroy() {
        try {
            csjFeedAd?.destroy()
            csjDrawAd?.destroy()
            gdtAdData?.destroy()
            bzFeedAd?.adLoader?.destroy()
            mediaView?.releaseVideo()
        } catch (e: Exception) {
            AdLog.e("RewardFeedsAdInfo destroy: $e")
        }
    }

    /** The Octopus loader the ad came from, kept for its bidding notices. */
    fun setAdLoader(loader: NativeAd?) {
        octopusLoader = loader
    }

    fun getPrimaryTtAd(): TTFeedAd? = csjFeedAd ?: csjDrawAd
    fun getTTFeedAd(): TTFeedAd? = getPrimaryTtAd()
    fun getSecondaryTtAd(): TTDrawFeedAd? = csjDrawAd
    fun getSecondaryTTFeedAd(): TTDrawFeedAd? = csjDrawAd
    fun getBaiduResponse(): NativeResponse? = nativeResponse
    fun getBaiduVideoView(): XNativeView? = view
    fun getBaiduNativeView(): XNativeView? = view
    fun getNoahAd(): com.noah.api.NativeAd? = huichuanAd
    fun getBeiziAd(): FeedsBZAd? = bzFeedAd
}
