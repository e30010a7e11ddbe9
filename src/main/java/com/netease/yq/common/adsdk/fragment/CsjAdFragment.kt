/*
 * Shows a loaded CSJSplashAd by placing its splash view inside this fragment's container and turns
 * the ad's callbacks into tracking and dismissal. newInstance gives the ad and the AdInfo to the
 * fragment as fields. onCreateView then attaches the click/close/show listener and a download
 * listener, and moves the splash view into the container, or dismisses when the ad has no view. On
 * show, the listener builds an exposure report, marks the ad exposed and logs it. On click, it
 * reports the click and runs a CsjClickTask. Any close ends the splash through dismissAd.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.buildCsjExt
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.tools.adspy.SplashAdSpy
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils

class CsjAdFragment : BaseSdkDspAdvFragment() {
    private var containerView: ViewGroup? = null
    private var backToFore = false
    private var adInfo6: AdInfo? = null
    private var csjSplashAd: CSJSplashAd? = null
    /**
     * Created with the fragment, so it already exists when onCreateView registers it on the ad.
     */
    private val interactionListener = object : CSJSplashAd.SplashAdListener{
        override fun onSplashAdClick(ad: CSJSplashAd?) {
            resetShake()
            // Uses request_id from the ad's media extras, or an empty string when the ad, its
            // extras or the key is null.
            val requestId = if (ad?.mediaExtraInfo?.get("request_id") != null) {
                ad.mediaExtraInfo["request_id"].toString()
            } else {
                ""
            }
            SplashLog.d(AdType.CSJ, "CsjAdFragment" , "点击 adSource:${adInfo6?.adSource} slotId:${adInfo6?.slotId} requestId:$requestId")
            adInfo6?.run {
                // Clears the pending click before reporting. It then sends the "ad-2" event and
                // the core click log, and hands the click to CsjClickTask with requestId in its
                // extras.
                setClickPending(false)
                val params = HashMap<String, String>()
                params["ad_source"] = this.adSource.toString()
                params["slotId"] = this.slotId
                params["adCategory"] = this.category
                params["location"] = this.location
                params["req_id"] = this.localReqId
                params["req_uid"] = this.reqUid
                // The ext field holds the launch report built from the back-to-fore flag and the
                // ad info.
                params["ext"] = AdTrackerUtil.buildLaunchReport(isBackToFore(), adInfo6)

                AdTracker.trackEvent("ad-2", params)
                AdCoreLog.report(this.moduleType, this.moduleName, AdEventType.Click, this.localReqId, 200, "广告点击成功", this.logExtra)

                val taskParam = AdMonitorParam.newClickBuilder().build()
                val extra = mapOf(
                    "adTypeName"  to AdType.CSJ.typeName,
                    "adInfo"      to adInfoToJson(this).toString(),
                    "requestId"   to requestId
                )
                CsjClickTask(this, requireContext(), taskParam, AdType.CSJ, extra).execute()
            }

            // Recorded even when adInfo6 is null, because it sits outside the run block.
            SplashAdSpy.recordClick(adInfo6)
        }

        override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
            // Both branches dismiss; closeType 1 only adds a "z3-1" event before dismissing.
            if (closeType == 1) {
                AdTracker.trackEvent("z3-1", null)

                dismissAd()
            } else {
                dismissAd()
            }
        }

        override fun onSplashAdShow(ad: CSJSplashAd?) {
            SplashLog.d(AdType.CSJ, "CsjAdFragment" , "曝光 adSource:${adInfo6?.adSource} slotId:${adInfo6?.slotId}")

            // The report takes the current uptime as the exposure time. If buildCsjExt returns
            // null, reportJson stays the base report; otherwise its string form replaces it.
            var reportJson = AdTrackerUtil.buildExposeReport(isBackToFore(), adInfo6, SystemClock.uptimeMillis())
            if (ad != null) {
                reportJson = ad.buildCsjExt(reportJson)?.toString() ?: reportJson
            }
            adInfo6?.run {
                // Marks the ad exposed before the "ad-1" event, the display-time log and the
                // exposure report.
                markExposed()
                val params = HashMap<String, String>()
                params["ad_source"] = this.adSource.toString()
                params["slotId"] = this.slotId
                params["adCategory"] = this.category
                params["location"] = this.location
                params["req_id"] = this.localReqId
                params["req_uid"] = this.reqUid
                params["ext"] = reportJson
                AdTracker.trackEvent("ad-1", params)

                ColdBootUtils.logAdDisplayTime()
                AdCoreLog.report(this.moduleType, this.moduleName, AdEventType.Exposure, this.localReqId, 200, "广告曝光", this.logExtra)

            }

            // Recorded even when adInfo6 is null.
            SplashAdSpy.recordShow(adInfo6)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        containerView = inflater.inflate(R.layout.yq_ad_fragment_tt_ad, container, false) as ViewGroup
        SplashLog.e("CsjAdFragment", "onCreateView adSource:${adInfo6?.adSource} ${csjSplashAd != null}")
        // Shows only when the ad has a view; without one the splash ends at once.
        if (csjSplashAd?.splashView != null) {
            csjSplashAd?.setSplashAdListener(interactionListener)

            // binding listener
            csjSplashAd?.setDownloadListener(downloadListener)
            // just add csjSplashView to your container
            containerView?.removeAllViews()
            (csjSplashAd?.splashView?.parent as? ViewGroup)?.removeView(csjSplashAd?.splashView)
            containerView?.addView(csjSplashAd?.splashView)
        } else {
            dismissAd()
        }
        return containerView
    }

    /**
     * Every callback is empty. The listener is still set on the ad in onCreateView.
     */
    private var downloadListener: TTAppDownloadListener = object : TTAppDownloadListener {
        override fun onIdle() {

        }
        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {

        }

        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {

        }

        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {

        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {

        }

        override fun onInstalled(fileName: String?, appName: String?) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the container, which detaches the splash view when the view hierarchy is torn
        // down.
        clearAdViews()
    }

    override fun clearAdViews() {
        containerView?.removeAllViews()
    }

    /**
     * Returns the value stored by setBackToFore, which the click and exposure reports read.
     */
    override fun isBackToFore(): Boolean {
        return backToFore
    }

    override fun setBackToFore(backToFore: Boolean) {
        this.backToFore = backToFore
    }

    companion object {
        @JvmStatic
        fun newInstance(
                adType: AdType,
                splashAd: CSJSplashAd?,
                adInfo: AdInfo?,
                isBackToFore: Boolean): CsjAdFragment {
            // The ad and adInfo are kept only in fields; only isBackToFore goes into the Bundle.
            // adInfo is stored both in this class and in the base class.
            return CsjAdFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isBackToFore", isBackToFore)
                }
                this.csjSplashAd = splashAd
                this.adInfo6 = adInfo
                this.adInfo = adInfo
                setBackToFore(isBackToFore)
            }
        }
    }
}
