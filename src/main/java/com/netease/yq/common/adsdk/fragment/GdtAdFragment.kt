/*
 * Shows an already-created GDT SplashAD full screen inside this fragment, and moves on to the next
 * page when the ad ends. newInstance puts the SDK ad, a listener list from the caller and the ad
 * info straight into fields. onResume adds the fragment to that list and renders the ad once the
 * container is attached. onDestroyView removes it from the list again. Among the SDK callbacks,
 * onADDismissed reads canJumpNextPage to decide whether to leave the page at once; onResume,
 * onPause and onADTick each set that flag.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.ext.runOnAttached
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.nullToEmpty
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.track.AdTracker
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

/**
 * 优量汇开屏广告显示
 */
class GdtAdFragment : BaseSdkDspAdvFragment(), SplashADListener {

    private var container: ViewGroup? = null

    private var gdtAdInfo: AdInfo? = null

    /**
     * This is set by newInstance and not passed through the Bundle. If the system recreates the
     * fragment, it is null, so onResume goes straight to the next page.
     */
    private var splashAd: SplashAD? = null
    /**
     * The caller owns this list. The fragment adds itself in onResume, only once thanks to the
     * contains check, and removes itself in onDestroyView.
     */
    private var adListeners: MutableList<SplashADListener>? = null

    companion object {

        @JvmStatic
        fun newInstance(
            splashAd: SplashAD?,
            adListeners: MutableList<SplashADListener>?,
            adInfo: AdInfo?,
            isBackToFore: Boolean
        ): GdtAdFragment {
            val f = GdtAdFragment()
            val args = Bundle()
            args.putBoolean("isBackToFore", isBackToFore)
            f.arguments = args
            f.splashAd = splashAd
            f.adListeners = adListeners
            f.gdtAdInfo = adInfo
            // Both gdtAdInfo and the base-class adInfo hold the same object; the click task reads
            // gdtAdInfo.
            f.adInfo = adInfo
            f.setBackToForeFlag(isBackToFore)
            return f
        }
    }

    /**
     * onADClicked sets this, and onResume, onADDismissed and onADTick reset it. In this class it
     * is read only by the dismissal log.
     */
    private var clicked = false

    /**
     * This guards showFullScreenAd, so a later onResume, for example after returning from a click,
     * does not render the ad a second time.
     */
    private var adShown = false

    /**
     * This is true while the fragment may leave the page: onResume sets it, onADTick sets it while
     * resumed, and onPause clears it. A dismissal that arrives while it is false only sets it to
     * true.
     */
    private var canJumpNextPage = false

    private var backToFore: Boolean = false

    private val handler = Handler(Looper.getMainLooper())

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
        SplashLog.error("GdtAdFragment", "onCreateView ${splashAd != null}")
        return this.container
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearContainer()
        adListeners?.remove(this)
        handler.removeCallbacksAndMessages(null)
        AdLog.info("【广告显示】优量汇 onDestroyView")
    }

    override fun onPause() {
        super.onPause()
        canJumpNextPage = false
        SplashLog.error("GdtAdFragment", "onPause ${splashAd != null}")
    }

    override fun onResume() {
        super.onResume()
        canJumpNextPage = true
        SplashLog.error("GdtAdFragment", "onResume ${splashAd != null}")
        // Without an ad or an inflated view there is nothing to show, so the splash step is
        // skipped.
        if (splashAd == null) {
            jumpToNextPage()
            return
        } else if (container == null) {
            jumpToNextPage()
            return
        }
        clicked = false
        if (adListeners?.contains(this) != true) {
            adListeners?.add(this)
        }
        try {
            // Rendering waits until the container is attached to a window. An exception thrown
            // from this call falls back to the next page.
            container!!.runOnAttached {
                // 只展示一次全屏开屏广告
                if (!adShown) {
                    container?.removeAllViews()
                    splashAd!!.showFullScreenAd(container)
                    adShown = true
                }
            }
        } catch (e: Exception) {
            jumpToNextPage()
        }
    }

    override fun clearContainer() {
        container?.removeAllViews()
    }

    fun setBackToForeFlag(flag: Boolean) {
        backToFore = flag
    }

    //======================= splash广告回调 =======================
    override fun onADExposure() {
        AdLog.info("【广告显示】优量汇 onADExposure")
    }

    override fun onADClicked() {
        resetShake()
        AdLog.info("【广告显示】优量汇 onADClicked")
        clicked = true
        gdtAdInfo?.let { adInfo ->
            GdtAdClickTask(
                adInfo, requireContext(),
                AdMonitorParam.newClickBuilder().build(),
                AdType.GDT,
                mapOf(
                    "adTypeName" to AdType.GDT.displayName,
                    "adInfo" to adInfo.adInfoToJson().toString(),
                    "requestId" to splashAd?.extraInfo?.get("request_id")?.toString().nullToEmpty()
                )
            ).execute()
        }
    }

    override fun onADLoaded(expireTimestamp: Long) {
        AdLog.info("【广告显示】优量汇 onADLoaded")
    }

    override fun onADPresent() {
        AdLog.info("【广告显示】优量汇 onADPresent")
    }

    override fun onADDismissed() {
        AdLog.info("【广告显示】优量汇 onADDismissed click= $clicked  canJumpNextPage=$canJumpNextPage")
        // Example: the user taps the ad, the app pauses (flag false), and then the SDK dismisses;
        // the result is no jump and the flag becomes true. When the SDK dismisses while resumed,
        // the z3-1 event is tracked and the page is left.
        if (canJumpNextPage) {
            AdTracker.trackEvent("z3-1", null)
            jumpToNextPage()
        } else {
            canJumpNextPage = true
        }
        clicked = false
    }

    override fun onADTick(millisUntilFinished: Long) {
        AdLog.info("【广告显示】优量汇 onADTick $millisUntilFinished")
        // A countdown tick re-enables navigation only while the fragment is resumed.
        clicked = false
        if (isResumed) canJumpNextPage = true
    }

    override fun onNoAD(error: AdError?) {
        AdLog.info("【广告显示】优量汇 onNoAD error= ${error?.errorCode}  ${error?.errorMsg}")
    }

}
