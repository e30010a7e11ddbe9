/*
 * Shows a Baidu splash ad in a fragment and ends the splash when the ad is dismissed or fails. The
 * factory supplies the loaded SplashAd and a shared listener list, which onCreateView joins before
 * rendering the ad into its root view. Dismissal and failure go through showAdWhenResumed, which
 * works with onPause and onResume to hold finishSplash back until the fragment is resumed.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashInteractionListener
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog

import org.json.JSONObject

/**
 *   百度开屏广告页
 */
class BDAdFragment : BaseSdkDspAdvFragment(), SplashInteractionListener {

    companion object {

        @JvmStatic
        fun newInstance(
            splashAd: SplashAd?,
            listeners: MutableList<SplashInteractionListener>?,
            info: AdInfo?,
            isBackToFore: Boolean
        ): BDAdFragment {
            // The ad, listener list and ad info are set as fields, not arguments; only
            // isBackToFore goes into the bundle, and it is also passed to setBackToFore.
            val fragment = BDAdFragment()
            val bundle = Bundle()
            bundle.putBoolean("isBackToFore", isBackToFore)
            fragment.arguments = bundle
            fragment.splashAd = splashAd
            fragment.listeners = listeners
            fragment.adInfo2 = info
            fragment.adInfo = info
            fragment.setBackToFore(isBackToFore)
            return fragment
        }
    }

    private var splashAd: SplashAd? = null
    private var listeners: MutableList<SplashInteractionListener>? = null
    private var adInfo2: AdInfo? = null
    private var backToFore: Boolean = false
    /**
     * True while the fragment is resumed, or when a dismissal arrived during a pause and is
     * waiting for onResume.
     */
    private var resumed = false;

    /**
     * Example: the ad is dismissed while paused, resumed is false, so it only becomes true; the
     * next onResume sees true and calls this again, which then finishes.
     */
    private  fun showAdWhenResumed() {
        if (resumed)
            finishSplash()
        else
            resumed = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.yq_ad_fragment_tt_ad,
            container,
            false
        ) as ViewGroup
        SplashLog.e(
            "BDAdFragment",
            "百度开屏广告 onCreateView ${splashAd != null}"
        )
        // Without an ad there is nothing to show, so the splash ends at once.
        if (splashAd != null){
            listeners?.add(this)
            view.removeAllViews()
            splashAd?.show(view)
        }else{
            finishSplash()
        }
        return view
    }

    override fun setBackToFore(isBackToFore: Boolean) {
        backToFore = isBackToFore
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters before the ad is destroyed, so the shared list no longer holds this
        // fragment.
        listeners?.remove(this)
        release();
        splashAd?.destroy()
    }

    override fun onAdClick() {
        resetShake()
        // Skipped when no ad info was given; requireContext throws if the fragment is detached.
        adInfo2?.let { info ->
             onAdClickTask(
                info,
                requireContext(),
                AdMonitorParam.newClickBuilder().build(),
                AdType.BD,
                 mapOf(
                     "adTypeName" to AdType.BD.typeName,
                     "adInfo" to info.adInfoToJson().toString()
                 )
            ).execute()
        }
    }

    override fun onAdDismissed() {
        showAdWhenResumed()
    }

    override fun onAdFailed(p0: String?) {
        // Ends or defers the splash first, then reports the failure with backToFore as hotBoot,
        // the ad source and Baidu's error text.
        val finally: () -> Unit = {
            showAdWhenResumed()
            val json = JSONObject()
            json.put("hotBoot", backToFore)
            json.put("adSource", adInfo2?.adSource)
            json.put("errorCode", p0)
            IssueTracker.report(Issue.SplashAdIssueFail206, json.toString())
        }
        try {
            finally()
        }catch (t:Throwable){
            throw t
        }
    }

    override fun onAdExposed() {

    }

    override fun onAdPresent() {
    }

    override fun onLpClosed() {
    }

    override fun onADLoaded() {
    }

    override fun onAdSkip() {

    }

    override fun onAdCacheSuccess() {
    }

    override fun onAdCacheFailed() {
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        if (resumed) {
            showAdWhenResumed()
        }
        // Set after the check, so a first resume never finishes the splash by itself.
        resumed = true
    }
}
