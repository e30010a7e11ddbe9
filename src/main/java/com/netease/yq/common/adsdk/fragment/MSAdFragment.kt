/*
 * Shows an already-loaded Meishu splash ad inside a fragment view and turns the SDK's callbacks
 * into tracking, issue reports and the close of the splash page. newInstance stores the ad,
 * listener list and ad info in fields. onCreateView hooks the interaction listener and this
 * fragment into them and renders the ad, and onDestroyView unhooks both. Exposure and click
 * callbacks send tracker events and core log reports, and a click also runs MSAdClickTask. A
 * render error reports an issue and closes at once, while a close that arrives while paused is
 * held in the resumed flag until the next onResume.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meishu.sdk.core.ad.splash.ISplashAd
import com.meishu.sdk.core.ad.splash.SplashAdEventListener
import com.meishu.sdk.core.loader.InteractionListener
import com.meishu.sdk.core.utils.AdErrorInfo
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.appendExtraInfo
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils

import org.json.JSONObject

class MSAdFragment : BaseSdkDspAdvFragment(), SplashAdEventListener {

    private var containerView: ViewGroup? = null

    private var adInfo: AdInfo? = null
    private var splashAd: ISplashAd<*>? = null
    private var adListeners: MutableList<SplashAdEventListener>? = null

    /**
     * Whether this splash is shown on return from background rather than at cold start; it is sent
     * as hotBoot in issue reports and fed to the launch and hot-boot report builders.
     */
    private var backToFore: Boolean = false
    /**
     * True while the fragment is resumed; handleBackToForeground also sets it true when a close
     * arrives while paused, and the next onResume reads that as a pending close.
     */
    private var resumed = false

    companion object {
        @JvmStatic
        fun newInstance(
            ad: ISplashAd<*>?,
            adInfo: AdInfo?,
            listeners: MutableList<SplashAdEventListener>?,
            isBackToFore: Boolean,
        ) = MSAdFragment().apply {
            // Only the flag goes into arguments; the ad, listeners and info live in plain fields,
            // so an instance the system recreates from saved state starts with a null splashAd and
            // onCreateView closes it.
            arguments = Bundle().apply {
                putBoolean("isBackToFore", isBackToFore)
            }
            splashAd = ad
            adListeners = listeners
            this.adInfo = adInfo
            // The same info is also handed to the base class through dspAdInfo.
            dspAdInfo = adInfo
            backToFore = isBackToFore
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        containerView = inflater.inflate(R.layout.yq_ad_fragment_ms_ad, container, false) as ViewGroup
        SplashLog.e("MSAdFragment", "onCreateView ${splashAd != null}")
        // Without an ad there is nothing to render, so the splash closes right away and the empty
        // inflated container is still returned.
        if (splashAd != null) {
            // The interaction listener and the list membership set here are undone in
            // onDestroyView, so they last only as long as the view.
            splashAd?.setInteractionListener(interactionListener)
            adListeners?.add(this)
            // Drops any children the inflated layout holds so showAd gets an empty container.
            containerView?.removeAllViews()
            splashAd?.showAd(containerView)
        } else {
            closeAd()
        }
        return containerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the listener keeps clicks or exposures reported after the view is gone from
        // reaching this fragment.
        splashAd?.setInteractionListener(null)
        adListeners?.remove(this)
        clearContainer()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        // Example: the ad closes while paused, so resumed is false and handleBackToForeground sets
        // it true; this resume then sees true and calls it again, which now closes. On the first
        // resume the flag is false, so nothing closes.
        super.onResume()
        if (resumed) {
            handleBackToForeground()
        }
        resumed = true
    }

    override fun clearContainer() {
        containerView?.removeAllViews()
    }

    override fun onAdReady(splashAd: ISplashAd<*>?) {

    }

    /**
     * Only render errors are acted on; a null error or any other error type is ignored here.
     */
    override fun onAdError(error: AdErrorInfo?) {
        // 渲染失败
        if (error != null && error.errorType == AdErrorInfo.RENDER_ERROR) {
            val issueId = Issue.SplashAdIssueFail206
            val params = JSONObject()
            params.put("hotBoot", backToFore)
            params.put("adSource", adInfo?.adSource)
            params.put("errorCode", error.getCode())
            params.put("errorMsg", error.message)
            // 打厂商渲染失败issue日志
            IssueTracker.report(issueId, params.toString())
            // 渲染失败直接关闭启动页
            closeAd()
        }
    }

    override fun onAdPresent(ad: ISplashAd<*>?) {
        super.onAdPresent(ad)
    }

    override fun onAdSkip(ad: ISplashAd<*>?) {
        super.onAdSkip(ad)
    }

    override fun onAdTick(millis: Long) {
        super.onAdTick(millis)
    }

    override fun onAdTimeOver(ad: ISplashAd<*>?) {
        super.onAdTimeOver(ad)
    }

    private val interactionListener = object : InteractionListener {
        override fun onAdClicked() {
            SplashLog.d(AdType.MS, "MSAdFragment", "点击 slotId:${adInfo?.slotId}")
            resetShake()
            // Clickable is turned off before the click is tracked, reported and handed to the
            // click task.
            adInfo?.let { adInfo ->
                adInfo.setClickable(false)
                val extraParams = hashMapOf(
                    "ad_source" to "${adInfo.adSource}",
                    "slotId" to adInfo.slotId,
                    "adCategory" to adInfo.category,
                    "location" to adInfo.location,
                    "req_id" to adInfo.localReqId,
                    "req_uid" to adInfo.reqUid,
                    "ext" to AdTrackerUtil.buildLaunchReport(backToFore, this@MSAdFragment.adInfo)
                )
                // ad-2 is the click event, and ad-1 in onAdExposure is the exposure event; both
                // carry the same request fields and differ in ext.
                AdTracker.trackEvent("ad-2", extraParams)
                AdCoreLog.report(
                    adInfo.moduleType,
                    adInfo.adUnitId,
                    AdEventType.Click,
                    adInfo.localReqId,
                    200,
                    "广告点击成功",
                    adInfo.reportExtra
                )

                // The click action itself runs in MSAdClickTask with an empty click monitor and
                // the ad info serialised to JSON in extras.
                MSAdClickTask(
                    adInfo = adInfo,
                    context = requireContext(),
                    monitor = AdMonitorParam.newClickBuilder()
                        .build(),
                    type = AdType.MS,
                    extras = mapOf(
                        "adTypeName" to AdType.MS.displayName,
                        "adInfo" to adInfoToJson(
                            adInfo = adInfo
                        ).toString()
                    )
                ).execute()
            }
        }

        override fun onAdExposure() {
            SplashLog.d(AdType.MS, "MSAdFragment", "曝光 slotId:${adInfo?.slotId}")
            val originJson = AdTrackerUtil.buildHotBootReport(backToFore)
            // The ad adds its own fields to the hot-boot report; if splashAd is null or that call
            // yields null, the unmodified report is sent as ext.
            val extra = splashAd?.appendExtraInfo(originJson)?.toString() ?: originJson
            adInfo?.let {
                // The info is marked exposed before the ad-1 event, the display time log and the
                // exposure report.
                it.markExposed()
                val extraParams = hashMapOf(
                    "ad_source" to "${it.adSource}",
                    "slotId" to it.slotId,
                    "adCategory" to it.category,
                    "location" to it.location,
                    "req_id" to it.localReqId,
                    "req_uid" to it.reqUid,
                    "ext" to extra
                )
                AdTracker.trackEvent("ad-1", extraParams)

                ColdBootUtils.logAdDisplayTime()
                AdCoreLog.report(
                    it.moduleType,
                    it.adUnitId,
                    AdEventType.Exposure,
                    it.localReqId,
                    200,
                    "广告曝光",
                    it.reportExtra
                )
            }
        }

        override fun onAdClosed() {
            // A close goes through handleBackToForeground, so it takes effect now if the fragment
            // is resumed or on the next onResume otherwise.
            handleBackToForeground()
        }
    }

    // 页面可见时直接关闭，否则等待下次 onResume 再关闭
    private fun handleBackToForeground() {
        if (resumed) {
            closeAd()
        } else {
            resumed = true
        }
    }
}
