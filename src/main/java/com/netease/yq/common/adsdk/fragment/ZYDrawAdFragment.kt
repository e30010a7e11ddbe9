/*
 * Shows a full-screen splash ad from an Octopus DrawAd and NativeAdResponse pair, placing the
 * vendor's native view in one of two containers. newInstance puts only isBackToFore into the
 * arguments Bundle and keeps the ad objects in plain fields. onCreateView checks that data, picks
 * a layout from extraData, sets up the skip area, countdown, shake guide and close timer, and then
 * registers a listener that reports clicks and exposures and closes on close or render failure. A
 * main-looper handler runs the delayed duration report, and onDestroyView drops its callbacks and
 * stops the countdown animation.
 */
package com.netease.yq.common.adsdk.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.ad.document.MMATracking
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.buildBaiduExt
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.manager.AdConfigManager
import com.netease.yq.common.adsdk.manager.SplashAdButtonAnimManager
import com.netease.yq.common.adsdk.tester.SplashAdCountDownTester
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.utils.AdImageViewUtils
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView
import com.netease.yq.common.adsdk.view.layout.SlideRelativeLayout
import com.octopus.ad.DrawAd
import com.octopus.ad.NativeAdResponse
import com.octopus.ad.internal.nativead.NativeAdEventListener
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * 展示应用启动页面-DRAW视图
 */
class ZYDrawAdFragment constructor() : BaseSdkDspAdvFragment() {
    /**
     * Static helpers that take the fragment as an explicit parameter rather than using this.
     */
    companion object {

        /**
         * Runs from a one-second post made in onCreateView, so the fragment may already be
         * detached or its activity gone; the countdown starts only if both checks pass, using
         * displayDuration as its length.
         */
        private fun refreshProgress(fragment: ZYDrawAdFragment) {
            if (fragment.isAdded() && !AndroidHelper.isActivityDestroyed(fragment.activity)) {
                fragment.progressView?.startCountDown(AdConfigManager.getInstance().displayDuration)
            }
        }

        /**
         * Only isBackToFore is saved in arguments. The ad objects live in fields, so an instance
         * the system recreates from its Bundle has null drawAd and nativeAdResponse, and
         * onCreateView takes the empty-data branch and closes at once.
         */
        @JvmStatic
        fun newInstance(drawAd: DrawAd?, zyNativeAdResponse: NativeAdResponse?,
                   adInfo: AdInfo?, isBackToFore: Boolean): ZYDrawAdFragment {
            return ZYDrawAdFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isBackToFore", isBackToFore)
                }
                this.drawAd = drawAd
                this.nativeAdResponse = zyNativeAdResponse
                this.adInfo = adInfo
                // The same AdInfo object is stored both as the base class adInfo and as
                // drawAdInfo, so changes made through either one show up in the other.
                this.drawAdInfo = adInfo
                this.setBackToFore(isBackToFore)
            }
        }

        /**
         * Sends the ad-47 duration event only in debug builds. It uses drawAdInfo with !!, which
         * holds because onCreateView posts this only after a non-null check. costtime is duration
         * times 1000 as a string, so a duration of 3 gives "3000", and req_uid becomes "" when
         * adItem is null.
         */
        private fun reportAdDuration(fragment: ZYDrawAdFragment) {
            if (YQAdSdk.isDebug) {
                fragment.drawAdInfo!!.endDisplay()
                val reportData: HashMap<String, String> = HashMap()
                reportData.put("ad_source", "" + fragment.drawAdInfo!!.adSource)
                reportData.put("slotId", fragment.drawAdInfo!!.slotId)
                reportData.put("adCategory", fragment.drawAdInfo!!.category)
                reportData.put("location", fragment.drawAdInfo!!.location)
                reportData.put("req_id", fragment.drawAdInfo!!.localReqId)
                reportData.put("req_uid", if (fragment.drawAdInfo!!.adItem != null) fragment.drawAdInfo!!.adItem.reqUid else "")
                reportData.put("costtime", "" + fragment.drawAdInfo!!.duration * 1000)
                AdTracker.trackEvent("ad-47", reportData)
            }
        }
    }

    /**
     * These four fields are set only through newInstance and setBackToFore and are never restored
     * from saved state.
     */
    private var drawAd: DrawAd? = null
    private var nativeAdResponse: NativeAdResponse? = null
    private var backToFore: Boolean = false
    private var drawAdInfo: AdInfo? = null

    /**
     * Returns the inflated view on every path, including failures. Each failure calls
     * scheduleClose(0) instead of throwing, and the try block turns any exception during setup
     * into the same immediate close.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.yq_ad_fragment_zy_draw_adv, container, false) as ViewGroup
        try {
            // All three objects are needed: drawAdInfo feeds reporting and layout, and
            // nativeAdResponse supplies the view, image and event listener.
            if (drawAdInfo == null || drawAd == null
                    || nativeAdResponse == null) {
                AdLog.info("ZYDrawAdFragment", "章鱼开屏广告-draw信息流 数据为空，跳过")
                scheduleClose(0)
                return view
            }
            progressView = view.findViewById(R.id.progress)
            val rootLayout = view.findViewById<View>(R.id.rl_layout) as SlideRelativeLayout
            val mainTitle = view.findViewById<TextView>(R.id.ad_main_title)
            val bgImage = view.findViewById<ImageView>(R.id.adv_image_background)
            val topImage = view.findViewById<ImageView>(R.id.adv_image_above_logo)
            val topVideo = view.findViewById<FrameLayout>(R.id.adv_video_above_logo)
            val bottomVideo = view.findViewById<FrameLayout>(R.id.adv_video)
            val appLogo = view.findViewById<View>(R.id.app_logo)
            val skipButton = view.findViewById<TextView>(R.id.jump_btn)
            val skipButtonLayout = view.findViewById<ViewGroup>(R.id.jump_btn_layout)
            val shakeLottieSplash = view.findViewById<LottieAnimationView>(R.id.shake_guide_anim)
            val shakeViewLayout = view.findViewById<ViewGroup>(R.id.shake_layout)
            val shakeTextView = view.findViewById<TextView>(R.id.shake_notice)
            val topSplash = view.findViewById<ViewGroup>(R.id.image_top_layout)
            val adQuality = view.findViewById<TextView>(R.id.ad_hint)
            val adTag = view.findViewById<TextView>(R.id.ad_master_name)
            val lottieBackground = view.findViewById<LottieAnimationView>(R.id.lottie_background)
            var adContainerView: FrameLayout? = null
            // Defaults to 1, top video with logo, when there is no extraData. Otherwise
            // extraData.imageWidth picks the layout: 0 gives bottom video with logo, 1 top video
            // with logo, 2 bottom video without logo. Having extraData also turns on the shake
            // guide.
            var isImageTopOrBottom = 1
            var isShake = false
            if (drawAdInfo?.extraData != null) {
                isShake = true
                isImageTopOrBottom = drawAdInfo!!.extraData.imageWidth
            }
            when (isImageTopOrBottom) {
                0 -> {
                    adContainerView = bottomVideo
                    topImage.visibility = View.GONE
                    topVideo.visibility = View.GONE
                    bottomVideo.visibility = View.VISIBLE
                    appLogo.visibility = View.VISIBLE
                }
                1 -> {
                    adContainerView = topVideo
                    topImage.visibility = View.VISIBLE
                    topVideo.visibility = View.VISIBLE
                    bottomVideo.visibility = View.GONE
                    appLogo.visibility = View.VISIBLE
                }
                2 -> {
                    adContainerView = bottomVideo
                    topImage.visibility = View.GONE
                    topVideo.visibility = View.GONE
                    bottomVideo.visibility = View.VISIBLE
                    appLogo.visibility = View.GONE
                }
            }
            // Reached when imageWidth is outside 0..2, for example 3, because no branch of the
            // when assigns a container.
            if (adContainerView == null) {
                AdLog.info("ZYDrawAdFragment", "章鱼开屏广告-draw信息流 配置错误1，跳过")
                scheduleClose(0)
                return view
            }
            adContainerView.visibility = View.VISIBLE
            // topImage is hidden after the when, so in case 1 the image that was just made visible
            // ends up gone.
            topImage.visibility = View.GONE


            if (isShake) {
                shakeLottieSplash.visibility = View.VISIBLE
                shakeViewLayout.visibility = View.VISIBLE
                drawAdInfo?.let {
                    if (!TextUtils.isEmpty(it.shakeNotice)) {
                        shakeTextView.text = it.shakeNotice
                    }
                }
                shakeLottieSplash.playAnimation()
                shakeLottieSplash.repeatCount = ValueAnimator.INFINITE
            }

            // An active test override takes the place of the configured skip type. In config,
            // skipType 1 selects the interval style, which shows the progress bar.
            val countDownTester = SplashAdCountDownTester()
            val isSkipTypeInterval: Boolean
            if (countDownTester.isTesting()) {
                isSkipTypeInterval = countDownTester.testResult()
            } else {
                isSkipTypeInterval = AdConfigManager.getInstance().skipType == 1
            }
            // The skip area is 64.5dp wide when the progress bar shows and 52dp when it is hidden.
            val layoutParams = topSplash.layoutParams
            if (isSkipTypeInterval) {
                // 显示进度条，宽度64.5dp
                progressView!!.visibility = View.VISIBLE
                layoutParams.width = AndroidHelper.dp2px(64.5f)
            } else {
                // 隐藏进度条，宽度52dp
                progressView!!.visibility = View.GONE
                layoutParams.width = AndroidHelper.dp2px(52f)
            }
            topSplash.layoutParams = layoutParams
            // The countdown starts one second after view creation. The post goes through
            // progressView even when it is GONE, so it is not cleared by the handler in
            // onDestroyView, and refreshProgress guards against that.
            progressView!!.postDelayed({
                val start = Runnable {
                    refreshProgress(this)
                }
                start.run()
            }, 1000)
            // The whole top skip layout acts as the skip button and forwards each click to
            // onSkipClick.
            topSplash.setOnClickListener {
                val doSkip = View.OnClickListener {
                    onSkipClick(this, it)
                }
                doSkip.onClick(it)
            }
            // The close timer adds one second to displayDuration to match the delayed countdown
            // start. For example, displayDuration 5000 schedules the close at 6000 ms, when a
            // countdown that began at 1 s ends.
            scheduleClose(AdConfigManager.getInstance().displayDuration + 1000)
            if (drawAdInfo?.extraData != null) {
                // extraData.adType 1 marks a video ad and shows ad_hint. A non-empty token is
                // shown as the ad_master_name text; otherwise that label is hidden.
                val isVideo = drawAdInfo!!.extraData.adType == 1
                val hasVendorName = !TextUtils.isEmpty(drawAdInfo!!.extraData.token)
                adQuality.visibility = if (isVideo) View.VISIBLE else View.GONE
                adTag.text = drawAdInfo!!.extraData.token
                adTag.visibility = if (hasVendorName) View.VISIBLE else View.GONE
            }
            // Vendor callbacks arrive here. Click and exposure each send tracker and internal-log
            // reports, while close and render failure both end the ad through closeAd.
            nativeAdResponse?.setNativeAdEventListener(object : NativeAdEventListener {
                override fun onAdClick() {
                    // Clears the shake state and isClickPending, sends ad-2 with a launch-report
                    // ext built from backToFore, logs the click with code 200, and starts a
                    // ClickReportTask that carries monitor click parameters and the ad serialized
                    // to JSON.
                    resetShake()
                    SplashLog.debug(AdType.ZY, "ZYDrawAdFragment", "点击 slotId:${this@ZYDrawAdFragment.drawAdInfo?.slotId}")
                    this@ZYDrawAdFragment.drawAdInfo?.let {
                        it.isClickPending = false
                        val datas = HashMap<String, String>()
                        datas["ad_source"] = it.adSource.toString()
                        datas["slotId"] = it.slotId
                        datas["adCategory"] = it.category
                        datas["location"] = it.location
                        datas["req_id"] = it.localReqId
                        datas["req_uid"] = it.reqUid
                        datas["ext"] = AdTrackerUtil.buildLaunchReport(this@ZYDrawAdFragment.getBackToFore(),
                                it)
                        AdTracker.trackEvent("ad-2", datas)
                        // internal report
                        AdCoreLog.report(
                                it.moduleType,
                                it.placementId,
                                AdEventType.Click,
                                it.localReqId,
                                200,
                                "广告点击成功",
                                it.traceId
                        )
                        // monitor report
                        ClickReportTask(
                                this@ZYDrawAdFragment.requireContext(),
                                it,
                                AdMonitorParam.newClickBuilder().build(),
                                AdType.ZY,
                                mapOf(
                                        "adTypeName" to AdType.ZY.displayName,
                                        "adInfo" to it.adInfoToJson().toString()
                                )
                        ).start()
                    }
                }

                override fun onADExposed() {
                    SplashLog.debug(AdType.ZY, "ZYDrawAdFragment", "曝光 slotId:${this@ZYDrawAdFragment.drawAdInfo?.slotId}")
                    // ext starts as the hot-boot report. If buildBaiduExt returns a non-null
                    // result for the response, its string form replaces it; otherwise the plain
                    // hot-boot report is sent.
                    var adExtra = AdTrackerUtil.buildHotBootReport(this@ZYDrawAdFragment.getBackToFore())
                    this@ZYDrawAdFragment.nativeAdResponse?.let {
                        val extInfo = it.buildBaiduExt(adExtra)
                        extInfo?.let {
                            adExtra = it.toString()
                        }
                    }
                    Log.d("ZYSplashTask", "章鱼扩展字段=${this@ZYDrawAdFragment.nativeAdResponse?.mediaExtraInfo}")
                    this@ZYDrawAdFragment.drawAdInfo?.let {
                        // prepareExposure runs before the ad-1 event is built, and the cold-boot
                        // display time is logged alongside it.
                        it.prepareExposure()
                        val datas = HashMap<String, String>()
                        datas["ad_source"] = it.adSource.toString()
                        datas["slotId"] = it.slotId
                        datas["adCategory"] = it.category
                        datas["location"] = it.location
                        datas["req_id"] = it.localReqId
                        datas["req_uid"] = it.reqUid
                        datas["ext"] = adExtra
                        AdTracker.trackEvent("ad-1", datas)
                        ColdBootUtils.logAdDisplayTime()
                        // internal report
                        AdCoreLog.report(
                                it.moduleType,
                                it.placementId,
                                AdEventType.Exposure,
                                it.localReqId,
                                200,
                                "广告曝光",
                                it.traceId
                        )
                    }
                }

                override fun onAdClose() {
                    this@ZYDrawAdFragment.closeAd()
                }

                // Closes first, then reports Issue SplashAdIssueFail206 with hotBoot, adSource and
                // the vendor errorCode as a JSON string.
                override fun onAdRenderFailed(errorCode: Int) {
                    this@ZYDrawAdFragment.closeAd()
                    val issue = Issue.SplashAdIssueFail206
                    val content = JSONObject()
                    content.put("hotBoot", this@ZYDrawAdFragment.getBackToFore())
                    content.put("adSource", this@ZYDrawAdFragment.drawAdInfo?.adSource)
                    content.put("errorCode", errorCode)
                    IssueTracker.report(issue, content.toString())
                }
            })
            // The background image is requested at full screen width and height in pixels.
            AdImageViewUtils.loadImage(bgImage, AdType.ZY, this@ZYDrawAdFragment.nativeAdResponse?.imageUrl, AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx())

            // 添加主视图
            val nativeAdView: View? = this@ZYDrawAdFragment.nativeAdResponse?.nativeView
            // A View can have only one parent, so the vendor view is added only when it is not
            // attached anywhere. If it already has a parent, the ad closes instead of letting
            // addView throw.
            if (nativeAdView?.parent == null) {
                // Clears anything left in the chosen container so the native view is its only
                // child, filling it with MATCH_PARENT on both axes.
                adContainerView.removeAllViews()
                val customParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)
                adContainerView.addView(nativeAdView, customParams)
            } else {
                this@ZYDrawAdFragment.closeAd()
            }

            // 启动计时报告
            if (this@ZYDrawAdFragment.drawAdInfo!!.getDuration() > 0) {
                this@ZYDrawAdFragment.handler.postDelayed({
                    reportAdDuration(this)
                }, this@ZYDrawAdFragment.drawAdInfo!!.getDuration() * 1000L)
            }
            // Starts the button background animation on the lottie_background view after all other
            // setup has succeeded.
            SplashAdButtonAnimManager(lottieBackground).start()
        } catch (e: Exception) {
            // Any exception during setup is logged and ends the ad immediately, instead of leaving
            // a partly built splash on screen.
            SplashLog.error(AdType.ZY, "ZYDrawAdFragment", "onCreateView err:$e")
            AdLog.info("ZYDrawAdFragment", "章鱼开屏draw信息流 异常，跳过 ${e.message}")
            scheduleClose(0)
        }
        return view
    }

    /**
     * Stops the countdown, closes immediately, and, when ad info exists, applies the MMATracking
     * vendor name for its adSource before sending z3-1. progressView uses !! here because the
     * click listener is wired only after onCreateView has assigned it.
     */
    private fun onSkipClick(fragment: ZYDrawAdFragment, v: View) {
        fragment.progressView!!.cancelAnimation()
        fragment.scheduleClose(0)
        if (fragment.drawAdInfo != null) {
            AdInfoConvertTools.applyVendorName(
                    fragment.drawAdInfo!!,
                    MMATracking.getVendorName(fragment.drawAdInfo!!.adSource)
            )
            AdTracker.trackEvent("z3-1", null)
        }
    }

    /**
     * Assigned in onCreateView once the data checks pass and used with !! afterwards; it stays
     * null when the view exits early.
     */
    private var progressView: AdvVerticalProgressView? = null
    /**
     * Runs on the main looper and holds only this fragment's delayed posts, which is why
     * onDestroyView can clear it with a null token.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Read when building click, exposure and render-failure reports to tell a return to foreground
     * from a cold start.
     */
    fun getBackToFore() = backToFore
    override fun setBackToFore(value: Boolean) {
        backToFore = value
    }

    /**
     * Removes every pending callback on the handler, including the duration report, and cancels
     * the countdown. The progress post made through progressView is not affected and is guarded by
     * refreshProgress instead.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        progressView?.cancelAnimation()
    }

}
