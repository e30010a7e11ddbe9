/*
 * Shows a KsDrawAd draw-feed ad as a splash screen and reports its exposure, clicks and skips.
 * newInstance stores the ad and its AdInfo in fields, and onCreateView then builds everything in
 * one pass. That pass picks the container from the layout mode in extraData, sets up the countdown
 * and skip area, and arms the auto-finish timer. It then registers the show and click listener,
 * attaches the ad's draw view and schedules the stay report. Missing data, a bad layout mode or
 * any exception ends the splash at once with scheduleFinish(0), and onDestroyView clears the
 * pending handler work and the countdown.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.kwad.sdk.api.KsDrawAd
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.ad.document.MMATracking
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.manager.AdConfigManager
import com.netease.yq.common.adsdk.manager.SplashAdButtonAnimManager
import com.netease.yq.common.adsdk.tester.SplashAdCountDownTester
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.adspy.SplashAdSpy
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.utils.AdImageViewUtils
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView
import com.netease.yq.common.adsdk.view.layout.SlideRelativeLayout

/**
 * Log tag used by every AdLog and SplashLog call in this file.
 */
private const val TAG = "KSDrawFeedsAdFragment"

class KSDrawFeedsAdFragment : BaseSdkDspAdvFragment() {
    /**
     * Read through isBackToFore() and by the click report; newInstance sets it through
     * setBackToFore as well as putting it in the arguments bundle.
     */
    private var isBackToFore = false
    /**
     * Set only by newInstance, so a fragment built any other way has null here and onCreateView
     * finishes it at once.
     */
    private var adInfo: AdInfo? = null
    private var ksDrawAd: KsDrawAd? = null
    /**
     * Found in onCreateView; its countdown is cancelled on skip and in onDestroyView.
     */
    private var progressView: AdvVerticalProgressView? = null
    /**
     * Main-thread handler that carries only the delayed stay report, so
     * removeCallbacksAndMessages(null) in onDestroyView drops exactly that work.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun newInstance(ksDrawAd: KsDrawAd?, adInfo: AdInfo?, isBackToFore: Boolean): KSDrawFeedsAdFragment? {

            val ksSplashAdFragment = KSDrawFeedsAdFragment()
            val bundle = Bundle()
            bundle.putBoolean("isBackToFore", isBackToFore)
            ksSplashAdFragment.arguments = bundle
            ksSplashAdFragment.ksDrawAd = ksDrawAd
            ksSplashAdFragment.adInfo = adInfo
            ksSplashAdFragment.dspAdInfo = adInfo
            ksSplashAdFragment.setBackToFore(isBackToFore)
            return ksSplashAdFragment
        }
    }

    //打底、曝光、点击
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // This view is returned on every path, including the failure exits, so the host always
        // gets a view even when the splash is about to finish.
        val view =
            inflater.inflate(R.layout.yq_ad_fragment_ks_drawfeeds_adv, container, false) as ViewGroup
        try {
            if (adInfo == null || ksDrawAd == null) {
                AdLog.log(TAG, "快手开屏广告-draw信息流 数据为空，跳过")
                scheduleFinish(0)
                return view
            }
            progressView = view.findViewById(R.id.progress)
            val rlRoot = view.findViewById<SlideRelativeLayout>(R.id.rl_layout)
            val mTitleView = view.findViewById<TextView>(R.id.ad_main_title)
            val mImageBackgroundView = view.findViewById<ImageView>(R.id.adv_image_background)
            var mImageAboveLogoView = view.findViewById<ImageView>(R.id.adv_image_above_logo)
            var mVideoAboveLogoView = view.findViewById<FrameLayout>(R.id.adv_video_above_logo)
            val mVideoAboveView = view.findViewById<FrameLayout>(R.id.adv_video)
            val mAppLogoView = view.findViewById<View>(R.id.app_logo)
            val mJumpButton = view.findViewById<TextView>(R.id.jump_btn)
            val jumpLayout = view.findViewById<ViewGroup>(R.id.jump_btn_layout)
            val mShakeGuideAnimView = view.findViewById<LottieAnimationView>(R.id.shake_guide_anim)
            val mShakeLayout = view.findViewById<ViewGroup>(R.id.shake_layout)
            val mShakeNoticeView = view.findViewById<TextView>(R.id.shake_notice)
            val imageLayout = view.findViewById<ViewGroup>(R.id.image_top_layout)
            val adHint = view.findViewById<TextView>(R.id.ad_hint)
            val adMasterName = view.findViewById<TextView>(R.id.ad_master_name)
            val yqAdBtnBackground = view.findViewById<LottieAnimationView>(R.id.lottie_background)

            var needVideo = false
            // Default mode 1 keeps the logo-area layout when extraData is absent; only with
            // extraData does the mode come from getImageWidth and the shake guide get set up.
            var imageWidth = 1
            //数据不为空
            if (adInfo?.extraData != null) {
                imageWidth = adInfo!!.extraData.getImageWidth()
                needVideo = true
            }
            // Mode picks the container for the draw view: 0 uses the full adv_video area with the
            // logo shown, 1 keeps adv_video_above_logo, and 2 uses adv_video with the logo hidden;
            // e.g. mode 2 puts the video full height with app_logo GONE. Any other value nulls
            // both references.
            when (imageWidth) {
                0 -> {
                    mImageAboveLogoView.setVisibility(View.GONE)
                    mVideoAboveLogoView.setVisibility(View.GONE)
                    mVideoAboveView.setVisibility(View.VISIBLE)
                    mAppLogoView.setVisibility(View.VISIBLE)
                    mVideoAboveLogoView = mVideoAboveView
                }
                1 -> {
                    mImageAboveLogoView.setVisibility(View.VISIBLE)
                    mVideoAboveLogoView.setVisibility(View.VISIBLE)
                    mVideoAboveView.setVisibility(View.GONE)
                    mAppLogoView.setVisibility(View.VISIBLE)
                }
                2 -> {
                    mImageAboveLogoView.setVisibility(View.GONE)
                    mVideoAboveLogoView.setVisibility(View.GONE)
                    mVideoAboveView.setVisibility(View.VISIBLE)
                    mAppLogoView.setVisibility(View.GONE)
                    mVideoAboveLogoView = mVideoAboveView
                }
                else -> {
                    mImageAboveLogoView = null
                    mVideoAboveLogoView = null
                }
            }
            // Only the else branch can leave this null, and it nulls both references, so past this
            // check mImageAboveLogoView is non-null as well.
            if (mVideoAboveLogoView == null) {
                AdLog.log(TAG, "快手开屏广告-draw信息流 配置错误1，跳过")
                scheduleFinish(0)
                return view
            }
            mVideoAboveLogoView.setVisibility(View.VISIBLE)
            mImageAboveLogoView!!.setVisibility(View.GONE)
            // The shake views stay hidden, yet their text is still filled and the guide animation
            // loops indefinitely.
            if (needVideo) {
                mShakeGuideAnimView.setVisibility(View.GONE)
                mShakeLayout.setVisibility(View.GONE)

                adInfo?.let {
                    if (!TextUtils.isEmpty(it.shakeText)) {
                        mShakeNoticeView.text = adInfo!!.shakeText
                    }
                }
                mShakeGuideAnimView.playAnimation()
                mShakeGuideAnimView.repeatCount = LottieDrawable.INFINITE
            }
            val tester = SplashAdCountDownTester()
            // The tester's choice overrides config when enabled; otherwise config value 1 turns
            // the countdown on.
            val forceShowCountDown =
                if (tester.isEnabled()) tester.isShowCountDown() else AdConfigManager.getInstance().getShowCountDown() == 1
            val lp = imageLayout.layoutParams
            // The skip area widens from 52dp to 64.5dp to make room for the visible progress ring.
            if (forceShowCountDown) {
                progressView!!.visibility = View.VISIBLE
                lp.width = AndroidHelper.dp2px(64.5f)
            } else {
                progressView!!.setVisibility(View.GONE)
                lp.width = AndroidHelper.dp2px(52f)
            }
            imageLayout.layoutParams = lp
            // Posted on the progress view's own queue, not on handler, so onDestroyView's
            // removeCallbacksAndMessages does not cancel it; refreshProgressView guards itself
            // instead.
            progressView!!.postDelayed({ refreshProgressView() }, 1000)
            // Skip ends the splash immediately and reports the skip to the MMA vendor for this ad
            // source plus event z3-1.
            imageLayout.setOnClickListener(View.OnClickListener { v: View? ->
                progressView!!.cancelAnimation()
                scheduleFinish(0)
                adInfo?.let {
                    AdInfoConvertTools.trackSkipClick(it, MMATracking.getVendorName(it.adSource))
                    AdTracker.trackEvent("z3-1", null)
                }
            })
            // Auto-finish after the configured duration plus 1000, the same 1000 the countdown
            // waits at 160 before starting.
            scheduleFinish(AdConfigManager.getInstance().getSplashDuration() + 1000)
            if (adInfo?.extraData != null) {
                // The ad hint shows only when extraData's ad type is 1; the master-name line shows
                // the token text and hides when the token is empty.
                val isAd = adInfo!!.extraData.getAdType() == 1
                val hasToken = !TextUtils.isEmpty(adInfo!!.extraData.getToken())
                adHint.setVisibility(if (isAd) View.VISIBLE else View.GONE)
                adMasterName.setText(adInfo!!.extraData.getToken())
                adMasterName.setVisibility(if (hasToken) View.VISIBLE else View.GONE)
            }
            // The SDK calls these back; show and click drive all reporting, while the video
            // callbacks only log.
            ksDrawAd?.setAdInteractionListener(object : KsDrawAd.AdInteractionListener {
                override fun onAdClicked() {
                    AdLog.log(TAG, "快手开屏广告-draw信息流 点击")
                    onAdClick(adInfo)
                }

                override fun onAdShow() {
                    AdLog.log(TAG, "快手开屏广告-draw信息流 曝光")
                    SplashLog.d(AdType.KS, TAG, "曝光 slotId:" + adInfo?.slotId)
                    adInfo?.let {
                        // Marks the AdInfo as exposed before ad-1 is sent, with the hot-boot flag
                        // in ext.
                        it.markExposed()
                        val params: MutableMap<String, String> = HashMap()
                        params["ad_source"] = it.adSource.toString()
                        params["slotId"] = it.slotId
                        params["adCategory"] = it.category
                        params["location"] = it.location
                        params["req_id"] = it.localReqId
                        // Here req_uid comes from adItem and falls back to an empty string, while
                        // onAdClick reads it.reqUid.
                        params["req_uid"] = it.adItem?.reqUid ?: ""
                        params["ext"] = AdTrackerUtil.buildHotBootReport(isBackToFore())
                        AdTracker.trackEvent("ad-1", params)
                        ColdBootUtils.logAdDisplayTime()
                        AdCoreLog.report(
                            it.moduleType,
                            it.moduleName,
                            AdEventType.Exposure,
                            it.localReqId,
                            200,
                            "广告曝光",
                            it.adExtra
                        )
                    }
                    SplashAdSpy.onShow(adInfo)
                }

                override fun onVideoPlayEnd() {
                    AdLog.log(TAG, "快手开屏广告-draw信息流 onVideoPlayEnd")
                }

                override fun onVideoPlayError() {
                    AdLog.log(TAG, "快手开屏广告-draw信息流 onVideoPlayError")
                }

                override fun onVideoPlayPause() {
                    AdLog.log(TAG, "快手开屏广告-draw信息流 onVideoPlayPause")
                }

                override fun onVideoPlayResume() {
                    AdLog.log(TAG, "快手开屏广告-draw信息流 onVideoPlayResume")
                }

                override fun onVideoPlayStart() {
                    AdLog.log(TAG, "快手开屏广告-draw信息流 onVideoPlayStart")
                }

            })
            //默认打底图
            AdImageViewUtils.loadDefaultImage(
                mImageBackgroundView,
                AdType.KS,
                "",
                AndroidHelper.getScreenWidthPx(),
                AndroidHelper.getScreenHeightPx()
            )
            AdLog.log(TAG, "快手开屏广告-draw信息流 视频开始渲染")
            val drawView = ksDrawAd?.getDrawView(context)
            // A View may have only one parent, so an already attached draw view is left alone
            // rather than added again; the container is cleared first so only one draw view is
            // ever in it.
            if (drawView != null && drawView.parent == null) {
                //添加到container
                mVideoAboveLogoView.removeAllViews()
                // -1 is MATCH_PARENT in both directions.
                mVideoAboveLogoView.addView(drawView, FrameLayout.LayoutParams(-1, -1))
            }
            // stayTime is in seconds; e.g. 3 posts reportAdStay after 3000 ms, and 0 or less
            // schedules nothing.
            if (adInfo!!.stayTime > 0) {
                handler.postDelayed(
                    { reportAdStay() },
                    (adInfo!!.stayTime * 1000).toLong()
                )
            }

            SplashAdButtonAnimManager(yqAdBtnBackground).startAnim()
        } catch (e: Exception) {
            SplashLog.error(AdType.KS, TAG, "onCreateView err:$e")
            AdLog.log(TAG, "快手开屏draw信息流 异常，跳过 " + e.message)
            scheduleFinish(0)
        }
        return view
    }

    /**
     * Runs one second after setup, so it starts the countdown only when the fragment is still
     * added and its activity alive.
     */
    private fun refreshProgressView() {
        if (!isAdded || AndroidHelper.isActivityDestroyed(this.activity)) {
            return
        }
        progressView?.startCountDown(
            AdConfigManager.getInstance().getSplashDuration()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        progressView?.cancelAnimation()
    }

    /**
     * Called from the SDK's onAdClicked. It disables further clicks on this AdInfo, sends ad-2 and
     * the click report, and hands navigation to AdClickHandler. With null adInfo only resetShake
     * and the spy call run.
     */
    fun onAdClick(adInfo: AdInfo?) {
        resetShake()
        adInfo?.let {
            it.setCanClick(false)
            val params: MutableMap<String, String> = HashMap()
            params["ad_source"] = it.adSource.toString()
            params["slotId"] = it.slotId
            params["adCategory"] = it.category
            params["location"] = it.location
            params["req_id"] = it.localReqId
            params["req_uid"] = it.reqUid
            params["ext"] = AdTrackerUtil.buildLaunchReport(isBackToFore, it)
            AdTracker.trackEvent("ad-2", params)
            AdCoreLog.report(
                it.moduleType,
                it.moduleName,
                AdEventType.Click,
                it.localReqId,
                200,
                "广告点击成功",
                it.adExtra
            )
            // requireContext throws IllegalStateException when the fragment is not attached to a
            // context.
            val context = requireContext()
            val param = AdMonitorParam.newClickBuilder().build()
            val extra = mapOf(
                "adTypeName" to AdType.KS.typeName,
                "adInfo" to it.adInfoToJson().toString()
            )
            // An anonymous subclass carries the ad type name and the AdInfo JSON in extra;
            // handle() runs immediately.
            object : AdClickHandler(it, context, param, AdType.KS, extra) {}.handle()
        }
        SplashAdSpy.onClick(adInfo)
    }

    /**
     * Sends ad-47 only in debug builds. costtime is derived from the configured stayTime rather
     * than measured; e.g. stayTime 3 gives "3000".
     */
    private fun reportAdStay() {
        if (YQAdSdk.isDebug) {
            adInfo!!.getEnterStayMillis()
            val params: MutableMap<String, String> = HashMap()
            params["ad_source"] = "" + adInfo!!.adSource
            params["slotId"] = adInfo!!.slotId
            params["adCategory"] = adInfo!!.category
            params["location"] = adInfo!!.location
            params["req_id"] = adInfo!!.localReqId
            var reqUid = ""
            // adItem may be null, in which case req_uid is sent as an empty string.
            if (adInfo!!.adItem != null) {
                reqUid = adInfo!!.adItem.reqUid
            }
            params["req_uid"] = reqUid
            params["costtime"] = "" + adInfo!!.stayTime * 1000
            AdTracker.trackEvent("ad-47", params)
        }
    }

    /**
     * Backed by the field that newInstance fills through setBackToFore.
     */
    override fun isBackToFore(): Boolean {
        return isBackToFore
    }

    override fun setBackToFore(backToFore: Boolean) {
        isBackToFore = backToFore
    }
}
