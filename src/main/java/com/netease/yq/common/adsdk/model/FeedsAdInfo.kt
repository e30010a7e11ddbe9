/*
 * Holds one feed ad slot: its position, the AdInfo describing it and ad objects from the various
 * SDKs, each set by a matching secondary constructor or setter. Each secondary constructor runs
 * the primary one first, so bizId is taken from adInfo.uid before the ad object is stored. The
 * exposure getters search the held ad objects in a fixed order and fall back to AdInfo, and
 * destroy releases whatever is held. As a data class, its equality, hashCode and copy use only pos
 * and adInfo, so a copy starts with no ad objects and a freshly derived bizId.
 */
package com.netease.yq.common.adsdk.model

import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.meishu.sdk.core.ad.recycler.RecyclerAdData
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.feeds.framework.beizi.FeedsBZAd
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.view.video.DspSingleMediaView
import com.octopus.ad.NativeAd
import com.octopus.ad.NativeAdResponse
import com.qq.e.ads.nativ.NativeUnifiedADData

/**
 * 信息流广告信息
 */
data class FeedsAdInfo(
    val pos: Int, val adInfo: AdInfo?
) {

    private var feedsBZAd: FeedsBZAd? = null
    private var csjAd: TTFeedAd? = null
    private var csjFeedsDrawAd: TTDrawFeedAd? = null
    private var gdtAd: NativeUnifiedADData? = null
    private var zyAdLoader: NativeAd? = null
    private var zyAd: NativeAdResponse? = null
    private var dspMediaView: DspSingleMediaView? = null
    private var bizId: String = ""
    private var msAd: RecyclerAdData? = null

    /**
     * Same effect as setZyAdLoader.
     */
    fun initZyAdLoader(zyAdLoader: NativeAd?) {
        this.zyAdLoader = zyAdLoader
    }

    /**
     * Runs inside the primary constructor, so every secondary constructor and copy() derive bizId
     * from adInfo before any ad object is stored.
     */
    init {
        bizId = ""
        initBizId()
    }

    fun getBizId() = bizId

    fun setBizId(bizId: String) {
        this.bizId = bizId
    }

    constructor(pos: Int, csjAd: TTFeedAd?, adInfo: AdInfo?) : this(pos, adInfo) {
        this.csjAd = csjAd
    }

    constructor(pos: Int, csjFeedsDrawAd: TTDrawFeedAd?, adInfo: AdInfo?) : this(pos, adInfo) {
        this.csjFeedsDrawAd = csjFeedsDrawAd
    }

    constructor(pos: Int, gdtAd: NativeUnifiedADData?, adInfo: AdInfo?) : this(pos, adInfo) {
        this.gdtAd = gdtAd
    }

    constructor(pos: Int, bzAd: FeedsBZAd?, adInfo: AdInfo?) : this(pos, adInfo) {
        this.feedsBZAd = bzAd
    }

    constructor(pos: Int, zyAd: NativeAdResponse?, adInfo: AdInfo?) : this(pos, adInfo) {
        this.zyAd = zyAd
    }

    constructor(pos: Int, msAd: RecyclerAdData?, adInfo: AdInfo?) : this(pos, adInfo) {
        this.msAd = msAd
    }

    fun getFeedsBZAd(): FeedsBZAd? = feedsBZAd

    fun setFeedsBZAd(feedsBZAd: FeedsBZAd?) {
        this.feedsBZAd = feedsBZAd
    }

    fun getCsjAd(): TTFeedAd? = csjAd

    fun setCsjAd(csjAd: TTFeedAd?) {
        this.csjAd = csjAd
    }

    fun getZyAd(): NativeAdResponse? = zyAd

    fun setZyAd(zyAd: NativeAdResponse?) {
        this.zyAd = zyAd
    }

    fun getZyAdLoader(): NativeAd? = zyAdLoader

    fun setZyAdLoader(zyAdLoader: NativeAd?) {
        this.zyAdLoader = zyAdLoader
    }

    fun getMsAd(): RecyclerAdData? = msAd

    fun setMsAd(msAd: RecyclerAdData?) {
        this.msAd = msAd
    }

    fun getCsjFeedsDrawAd(): TTDrawFeedAd? = csjFeedsDrawAd

    fun setCsjFeedsDrawAd(csjFeedsDrawAd: TTDrawFeedAd?) {
        this.csjFeedsDrawAd = csjFeedsDrawAd
    }

    fun getGdtAd(): NativeUnifiedADData? = gdtAd

    fun setGdtAd(gdtAd: NativeUnifiedADData?) {
        this.gdtAd = gdtAd
    }

    fun setDspMediaView(view: DspSingleMediaView?) {
        this.dspMediaView = view
    }

    fun getDspMediaView() = dspMediaView

    /**
     * A null adInfo or a null uid leaves bizId empty; setBizId can overwrite it later.
     */
    private fun initBizId() {
        bizId = adInfo?.uid ?: ""
        AdLog.d(TAG, "信息流激励化生成bizId insertedPos：$pos bizId:$bizId uid:${adInfo?.uid}")
    }

    /**
     * All releases share one try, so an exception from an earlier call skips the later ones,
     * including clearing bizId; the error is only logged.
     */
    fun destroy() {
        try {
            csjAd?.destroy()
            csjFeedsDrawAd?.destroy()
            gdtAd?.destroy()
            // For this type the adLoader is destroyed, not the FeedsBZAd itself.
            feedsBZAd?.adLoader?.destroy()
            zyAd?.destroy()
            msAd?.destroy()
            dspMediaView?.pausePlayback()
            dspMediaView?.releaseVideo()
            bizId = ""
        } catch (e: Exception) {
            AdLog.e("FeedsAdInfo destroy: $e")
        }
    }

    /**
     * 是否支持广告激励
     */
    fun isSupportRewardAd(): Boolean {
        // True only when adInfo, its extraData and isEnabled are all non-null and isEnabled is
        // true; any null gives false.
        adInfo?.let {
            it.extraData?.isEnabled?.let { isEnable ->
                if (isEnable) {
                    return true
                }
            }
        }
        return false
    }

    fun getExposureImgUrl(): String? {
        // A csjAd with a non-empty image list decides the result alone: if its first image is
        // invalid the method returns null with no fallback. Example: csjAd holds one invalid image
        // and adInfo.imageUrl is set, yet the result is null.
        if (csjAd?.imageList?.isNotEmpty() == true) {
            val image = csjAd?.imageList?.firstOrNull()
            return if (image != null && image.isValid) image.imageUrl else null
        } else if (csjFeedsDrawAd?.imageList?.isNotEmpty() == true) {
            val image = csjFeedsDrawAd?.imageList?.firstOrNull()
            return if (image != null && image.isValid) image.imageUrl else null
        }
        // Then gdtAd, zyAd and msAd in that order, each needing a non-empty value; otherwise
        // adInfo.imageUrl, which may be null.
        if (gdtAd?.imgUrl?.isNotEmpty() == true)
            return gdtAd?.imgUrl
        else if (zyAd?.imageUrl?.isNotEmpty() == true)
            return zyAd?.imageUrl
        else if (msAd?.imgUrls?.isNotEmpty() == true) {
            return msAd?.imgUrls?.get(0)
        } else
            return adInfo?.imageUrl
    }

    /**
     * 1-视频，2-图文
     */
    fun getExposureMaterialType(): Int {
        // Returns 2 when any of these checks on adInfo matches; they run left to right and stop at
        // the first match, and no match gives 1.
        return if (AggregationAdUtil.isType1016Variant2(adInfo) || AggregationAdUtil.isType1018Variant2(
                adInfo
            ) || AggregationAdUtil.isType1018Variant5(adInfo) || AggregationAdUtil.isType1042Variant2(
                adInfo
            ) || AggregationAdUtil.isType1042Variant5(
                adInfo
            ) || AggregationAdUtil.hasText(
                adInfo
            )
        ) 2 else 1
    }

    fun getExposureVideoUrl(): String? {
        // Same source order as getExposureImgUrl, but a csj video URL is used only when non-empty,
        // so an empty one falls through to the next source.
        if (csjAd?.customVideo?.videoUrl?.isNotEmpty() == true) {
            return csjAd?.customVideo?.videoUrl
        } else if (csjFeedsDrawAd?.customVideo?.videoUrl?.isNotEmpty() == true) {
            return csjFeedsDrawAd?.customVideo?.videoUrl
        }
        if (gdtAd?.customizeVideo?.videoUrl?.isNotEmpty() == true)
            return gdtAd?.customizeVideo?.videoUrl
        else if (zyAd?.videoUrls?.isNotEmpty() == true)
            // Only the first entry of videoUrls is used.
            return zyAd?.videoUrls?.get(0)
        else if (msAd?.videoUrl?.isNotEmpty() == true) {
            return msAd?.videoUrl
        } else
            return adInfo?.videoUrl
    }

    companion object {
        private const val TAG = "FeedsAdInfo"
    }
}
