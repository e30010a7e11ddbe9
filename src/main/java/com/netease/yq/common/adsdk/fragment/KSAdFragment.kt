/*
 * Shows a Kuaishou splash ad: onCreateView asks the KsSplashScreenAd for its view and places it
 * full size in the inflated container. If there is no ad, the ad is not enabled, or no view comes
 * back, the fragment moves to the next page right away. The interaction listener given to getView
 * turns show-end, skip and show-error into jumpToNextPage, reports exposure on show start and
 * sends clicks to onAdClick. Both reports tag their tracking with isClicked, which carries the
 * back-to-foreground flag from newInstance. onResume and onPause use resumedOnce to leave the page
 * when the fragment is resumed twice without a pause in between.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsSplashScreenAd
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.tools.adspy.SplashAdSpy
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils

/**
 * 快手开屏广告显示
 *
 */
class KSAdFragment : BaseSdkDspAdvFragment() {

    companion object {
        @JvmStatic
        fun newInstance(
            ksSplashScreenAd: KsSplashScreenAd?,
            ksSplashScreenAdListeners: MutableList<KsLoadManager.SplashScreenAdListener>?,
            adInfo: AdInfo?,
            isBackToFore: Boolean
        ): KSAdFragment {
            val f = KSAdFragment()
            val args = Bundle()
            args.putBoolean("isBackToFore", isBackToFore)
            f.arguments = args
            // The SDK objects go into fields and not into the Bundle. A system-recreated instance
            // therefore has no ad, and onCreateView moves straight on.
            f.ksSplashAd = ksSplashScreenAd
            f.adListeners = ksSplashScreenAdListeners
            f.ksAdInfo = adInfo

            f.adInfo = adInfo
            // isClicked receives the back-to-foreground flag, not a click state. The exposure and
            // click reports pass it to AdTrackerUtil.
            f.isClicked = isBackToFore
            return f
        }
    }

    private var container: ViewGroup? = null

    private var ksAdInfo: AdInfo? = null

    private var ksSplashAd: KsSplashScreenAd? = null
    private var adListeners: MutableList<KsLoadManager.SplashScreenAdListener>? = null

    //用于统计逻辑，是否从后台回到前台
    var isClicked: Boolean = false

    // 标记是否已经 onResume 过一次
    private var resumedOnce = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //复用TT_AD布局
        this.container = inflater.inflate(
            R.layout.yq_ad_fragment_tt_ad,
            container, false
        ) as ViewGroup
        SplashLog.error("KSAdFragment", "快手开屏 onCreateView ${ksSplashAd != null}")
        // Every failure path (null ad, isAdEnable false, null view) ends in jumpToNextPage, and
        // the container is still returned.
        ksSplashAd?.let { ks ->
            if (ks.isAdEnable) {
                // The container is cleared before getView and again before addView, so the SDK
                // view ends up as its only child.
                this.container?.removeAllViews()
                val view = ks.getView(context, object : KsSplashScreenAd.SplashScreenAdInteractionListener {
                    override fun onAdClicked() {
                        SplashLog.error("KSAdFragment", "快手开屏 点击 onAdClicked")
                        onAdClick(ksAdInfo)
                    }
                    override fun onAdShowEnd() {
                        SplashLog.error("KSAdFragment", "快手开屏 onAdShowEnd")
                        jumpToNextPage()
                    }
                    override fun onAdShowStart() {
                        SplashLog.error("KSAdFragment", "快手开屏 曝光 onAdShowStart")
                        SplashLog.debug(AdType.KS, "KSAdFragment", "曝光 slotId:${ksAdInfo?.slotId}")
                        ksAdInfo?.let {
                            // The exposure is recorded on the AdInfo first. Then come the ad-1
                            // event, the display-time log and the core exposure report with code
                            // 200. SplashAdSpy is notified even when ksAdInfo is null.
                            it.recordExposure()
                            AdTracker.trackEvent(
                                "ad-1",
                                hashMapOf(
                                    "ad_source" to it.adSource.toString(),
                                    "slotId" to it.slotId,
                                    "adCategory" to it.category,
                                    "location" to it.location,
                                    "req_id" to it.localReqId,
                                    "req_uid" to (it.adItem?.reqUid ?: ""),
                                    "ext" to AdTrackerUtil.buildHotBootReport(isClicked)
                                )
                            )
                            ColdBootUtils.logAdDisplayTime()
                            AdCoreLog.report(
                                it.moduleType, it.adId, AdEventType.Exposure, it.localReqId, 200, "广告曝光",
                                it.extInfo
                            )
                        }
                        SplashAdSpy.onExpose(ksAdInfo)
                    }
                    override fun onSkippedAd() {
                        SplashLog.error("KSAdFragment", "快手开屏 跳过 onSkippedAd")
                        jumpToNextPage()
                    }
                    // A show error is logged and then moves to the next page.
                    override fun onAdShowError(code: Int, msg: String?) {
                        SplashLog.error("KSAdFragment", "快手开屏 onAdShowError $code $msg")
                        jumpToNextPage()
                    }

                    override fun onDownloadTipsDialogCancel() {
                        SplashLog.error("KSAdFragment", "快手开屏 onDownloadTipsDialogCancel")
                    }

                    override fun onDownloadTipsDialogDismiss() {
                        SplashLog.error("KSAdFragment", "快手开屏 onDownloadTipsDialogDismiss")
                    }

                    override fun onDownloadTipsDialogShow() {
                        SplashLog.error("KSAdFragment", "快手开屏 onDownloadTipsDialogShow")
                    }

                })
                // The SDK view fills the container in both directions; a null view skips the ad.
                if (view != null) {
                    this.container?.removeAllViews()
                    this.container?.addView(
                        view,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                } else {
                    AdLog.debug("KSAdFragment", "快手开屏 view为空")
                    jumpToNextPage()
                }
            } else {
                jumpToNextPage()
            }
        } ?: run {
            jumpToNextPage()
        }
        return this.container
    }

    /**
     * This is called from the SDK click callback, and resetShake runs first. With non-null info,
     * it clears isTracked, sends ad-2 with the launch report, logs the click with code 200, and
     * runs KsAdClickTask with the ad's JSON. SplashAdSpy.onClick runs even when adInfo is null.
     */
    fun onAdClick(adInfo: AdInfo?) {
        resetShake()
        if (adInfo != null) {
            adInfo.isTracked = false
            AdTracker.trackEvent(
                "ad-2",
                hashMapOf(
                    "ad_source" to adInfo.adSource.toString(),
                    "slotId" to adInfo.slotId,
                    "adCategory" to adInfo.category,
                    "location" to adInfo.location,
                    "req_id" to adInfo.localReqId,
                    "req_uid" to adInfo.reqUid,
                    "ext" to AdTrackerUtil.buildLaunchReport(isClicked, adInfo)
                )
            )
            AdCoreLog.report(
                adInfo.moduleType, adInfo.adId, AdEventType.Click, adInfo.localReqId, 200, "广告点击成功",
                adInfo.extInfo
            )
            KsAdClickTask(
                adInfo,
                requireContext(),
                AdMonitorParam.newClickBuilder().build(),
                AdType.KS,
                mapOf(
                    "adTypeName" to AdType.KS.displayName,
                    "adInfo" to adInfo.adInfoToJson().toString()
                )
            ).execute()
        }
        SplashAdSpy.onClick(adInfo)
    }

    /**
     * This jumps when resumedOnce is already set and otherwise only sets it. onResume calls it
     * only after finding resumedOnce true, so from there it always jumps.
     */
    private fun skipIfPending() {
        if (resumedOnce) {
            // 第二次 onResume
            jumpToNextPage()
        } else {
            //第一次onResume
            resumedOnce=true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearContainer()
    }
    override fun onPause() {
        super.onPause()
        // Clearing the flag here means a normal pause and resume cycle never navigates away.
        resumedOnce = false
    }

    override fun onResume() {
        super.onResume()
        // Trace: onResume (false, set to true), then onPause (false), then onResume (false, set to
        // true) gives no jump. If two onResume calls come in a row, the second sees true and
        // skipIfPending jumps.
        if (resumedOnce) {
            skipIfPending()
        }
        resumedOnce = true
    }

    override fun clearContainer() {
        container?.removeAllViews()
    }

}
