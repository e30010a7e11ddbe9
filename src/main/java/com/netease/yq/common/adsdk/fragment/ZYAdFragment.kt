/*
 * Shows a splash ad from the com.octopus.ad SDK in a fragment view and acts as its
 * SplashAdListener. newInstance puts the ad, listener list and info into fields. onCreateView
 * joins the listener list and renders the ad only when it is present and valid, and onDestroyView
 * leaves the list, clears the view and destroys the ad. A click runs ZYAdClickTask and a load
 * failure reports an issue. Both a close and a load failure end the splash through the resumed
 * flag, which defers the close while paused.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.octopus.ad.SplashAd
import com.octopus.ad.SplashAdListener

import org.json.JSONObject

class ZYAdFragment : BaseSdkDspAdvFragment(), SplashAdListener {

    private var containerView: ViewGroup? = null

    private var adInfo: AdInfo? = null
    private var splashAd: SplashAd? = null
    private var adListeners: MutableList<SplashAdListener>? = null

    private var backToFore: Boolean = false
    private var resumed = false

    companion object {
        @JvmStatic
        fun newInstance(
            ad: SplashAd?,
            listeners: MutableList<SplashAdListener>?,
            adInfo: AdInfo?,
            isBackToFore: Boolean,
        ) = ZYAdFragment().apply {
            // Only the flag is put in arguments; the other values are fields, so a
            // system-recreated instance has no ad and closes in onCreateView.
            arguments = Bundle().apply {
                putBoolean("isBackToFore", isBackToFore)
            }
            splashAd = ad
            adListeners = listeners
            this.adInfo = adInfo
            dspAdInfo = adInfo
            backToFore = isBackToFore
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        containerView = inflater.inflate(R.layout.yq_ad_fragment_tt_ad, container, false) as ViewGroup
        SplashLog.e("ZYAdFragment", "onCreateView ${splashAd != null}")
        // An ad that is missing or reports itself not valid is not shown; the splash closes and
        // the empty container is returned.
        if (null != splashAd && splashAd!!.isValid) {
            adListeners?.add(this)
            containerView?.removeAllViews()
            splashAd?.showAd(containerView)
        } else {
            closeAd()
        }
        return containerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adListeners?.remove(this)
        clearContainer()
        // The ad is destroyed last, after this fragment has left the listener list and the
        // container is emptied.
        splashAd?.destroy()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // Example: a close or load failure while paused sets resumed true, so this resume calls
        // handleBackToForeground again and it closes; the first resume only sets the flag.
        if (resumed) {
            handleBackToForeground()
        }
        resumed = true
    }

    override fun clearContainer() {
        containerView?.removeAllViews()
    }

    override fun onAdLoaded() {

    }

    override fun onAdTick(millisUnitFinished: Long) {

    }

    override fun onAdClicked() {
        // No tracker event is sent for a click here; after resetShake the action runs in
        // ZYAdClickTask with an empty click monitor and the info as JSON.
        resetShake()
        adInfo?.let {
            val monitor = AdMonitorParam.newClickBuilder().build()
            ZYAdClickTask(
                adInfo = it,
                context = requireContext(),
                monitor = monitor,
                type = AdType.ZY,
                extras = mapOf(
                    "adTypeName" to AdType.ZY.displayName,
                    "adInfo" to adInfoToJson(it).toString()
                )
            ).execute()
        }
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        // The splash is closed, or the close deferred, before the failure is reported as an issue
        // with the SDK's error code.
        handleBackToForeground()
        // 打厂商request失败issue日志
        val issueId = Issue.SplashAdIssueFail206
        val requestParams = JSONObject()
        requestParams.put("hotBoot", backToFore)
        requestParams.put("adSource", adInfo?.adSource)
        requestParams.put("errorCode", errorCode)
        IssueTracker.report(issueId, requestParams.toString())
    }

    override fun onAdShown() {

    }

    override fun onAdClosed() {
        handleBackToForeground()
    }

    override fun onAdCacheLoaded(success: Boolean) {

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
