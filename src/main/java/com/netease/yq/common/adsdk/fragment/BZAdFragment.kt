/*
 * Shows an already-loaded SplashAd inside a fragment and ends the splash through dismissAd when
 * the ad closes or cannot be shown. newInstance gives the ad, a shared listener list and the
 * AdInfo to the fragment as fields, and only isBackToFore goes into the arguments Bundle.
 * onCreateView adds this fragment to that list so the ad's callbacks reach it, then shows the ad
 * into the inflated container. A click starts a BZClickTask. A close either dismisses at once or
 * waits for the next onResume, depending on the resumed flag.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beizi.fusion.AdListener
import com.beizi.fusion.SplashAd
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.tools.adspy.SplashAdSpy
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog

class BZAdFragment : BaseSdkDspAdvFragment(), AdListener {
    private var containerView: ViewGroup? = null
    private var adInfo5: AdInfo? = null

    private var splashAd: SplashAd? = null
    private var adListeners: MutableList<AdListener>? = null

    private var backToFore = false

    /**
     * True while the fragment is resumed. handleResume also sets it when the ad closes during a
     * pause, so the next onResume sees it set.
     */
    private var resumed = false

    /**
     * Trace: the ad closes while the fragment is paused (flag false), so the flag only turns true;
     * the following onResume finds it true, calls this again and dismisses.
     */
    private fun handleResume(){
        // The first call only sets the flag; a further call closes the ad
        if (resumed) {
            dismissAd()
        } else {
            resumed = true
        }
    }

    override fun onAdFailedToLoad(errorCode: Int) {
    }

    override fun onAdLoaded() {
    }

    override fun onAdShown() {
    }

    /**
     * Resets shake state first, then, only when adInfo5 is set, runs the click task with the BZ
     * type name and the ad info as JSON in its extras.
     */
    override fun onAdClicked() {
        resetShake()
        adInfo5?.run {
            val taskParam = AdMonitorParam.newClickBuilder().build()
            val extra = mapOf(
                "adTypeName" to AdType.BZ.typeName,
                "adInfo" to adInfoToJson(this).toString()
            )
            BZClickTask(this, requireContext(), taskParam, AdType.BZ, extra).execute()
        }
    }

    override fun onAdTick(millisUnitFinished: Long) {
    }

    /**
     * Dismisses right away when resumed; when paused, dismissal is held until onResume.
     */
    override fun onAdClosed() {
        handleResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        containerView = inflater.inflate(R.layout.yq_ad_fragment_tt_ad, container, false) as ViewGroup
        SplashLog.e("BZAdFragment", "onCreateView ${splashAd != null}")
        // Without an ad there is nothing to show, so the splash ends at once.
        if (splashAd != null) {
            // register this fragment for the ad's callbacks
            adListeners?.add(this)
            containerView?.removeAllViews()
            // Any exception from show ends the splash instead of leaving an empty container on
            // screen.
            try {
                splashAd!!.show(containerView)
                SplashAdSpy.recordShow(adInfo5)
            } catch (e: Exception) {
                dismissAd()
            }
        } else {
            dismissAd()
        }
        return containerView
    }

    override fun onDestroy() {
        // Releases the ad only at onDestroy, after onDestroyView has already emptied the
        // container.
        splashAd?.cancel(activity)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Leaves the shared list so later ad callbacks no longer reach a fragment without a view.
        adListeners?.remove(this)
        clearAdViews()
    }

    override fun onPause() {
        super.onPause()

        resumed = false
    }

    override fun onResume() {
        super.onResume()

        // Since onPause clears the flag, it is normally set here only when onAdClosed ran during
        // the pause, and handleResume then dismisses.
        if (resumed) {
            handleResume()
        }

        resumed = true
    }

    override fun clearAdViews() {
        containerView?.removeAllViews()
    }

    override fun setBackToFore(backToFore: Boolean) {
        this.backToFore = backToFore
    }

    companion object {
        @JvmStatic
        fun newInstance(splashAd: SplashAd?, adListeners: MutableList<AdListener>?, adInfo: AdInfo?, isBackToFore: Boolean): BZAdFragment {
            // The ad, the listener list and adInfo are kept only in fields, not in the Bundle.
            // adInfo is stored both in this class and in the base class.
            return BZAdFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isBackToFore", isBackToFore)
                }
                this.splashAd = splashAd
                this.adListeners = adListeners
                this.adInfo5 = adInfo
                this.adInfo = adInfo
                setBackToFore(isBackToFore)
            }
        }
    }
}
