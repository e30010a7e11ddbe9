/*
 * Shows a Baidu native feed ad as a full-screen splash with a countdown, a skip area, an optional
 * shake guide and timed closing. newInstance stores the SDK response, the splash info and the
 * AdInfo in fields. onCreateView then picks a material container from the configured logo
 * position, registers it with the NativeResponse and starts the countdown, close and timeout
 * timers. The SDK's exposure and click callbacks send tracking events, and clicks are routed to
 * onAdClick, which starts AdClickTask. Missing data, an unknown logo position or any exception in
 * onCreateView closes the ad at once through closeDelayed(0).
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
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.ad.document.MMATracking
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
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
import com.netease.yq.common.adsdk.tools.utils.AdvCacheUtils
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView

/**
 * BDFeedsAdFragment 展示百度开屏广告
 */
class BDFeedsAdFragment : BaseSdkDspAdvFragment() {
    /**
     * Supplies the XNativeView that is attached when the material is a video.
     */
    private var splashAdInfo: SplashAdInfo? = null
    /**
     * The AdInfo that every report in this class reads; newInstance also puts it in the base
     * class's adInfo. If it is null, onCreateView closes the ad without showing anything.
     */
    private var adInfo4: AdInfo? = null
    /**
     * Read through isBackToFore and passed into the launch and hot-boot report extras.
     */
    private var backToFore: Boolean = false
    /**
     * Baidu response whose material type selects the video, HTML or image path; it must be
     * non-null for anything to be shown.
     */
    private var nativeResponse: NativeResponse? = null
    private var feedAdListeners: List<BaiduNativeManager.FeedAdListener>? = null
    private var progressView: AdvVerticalProgressView? = null
    /**
     * Kept in a field so that onPause, onResume and onDestroyView can control playback.
     */
    private var videoView: XNativeView? = null
    /**
     * Used only for the delayed timeout report; onDestroyView clears it so the report cannot fire
     * after the view is gone.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Called from the SDK click callback. It resets the shake state first; then, when adInfo is
     * present, it sets the countdown-timeout flag to false, tracks "ad-2", logs a Click with code
     * 200 and starts AdClickTask.
     */
    fun onAdClick(adInfo: AdInfo?) {
        resetShake()
        if (adInfo != null) {
            adInfo.setIsCountDownTimeOut(false)
            val params = mutableMapOf(
                "ad_source" to adInfo.adSource.toString(),
                "slotId" to adInfo.slotId,
                "adCategory" to adInfo.category,
                "location" to adInfo.location,
                "req_id" to adInfo.localReqId,
                "req_uid" to adInfo.reqUid,
                "ext" to AdTrackerUtil.buildLaunchReport(backToFore, adInfo)
            )
            AdTracker.trackEvent("ad-2", params)
            AdCoreLog.report(
                adInfo.moduleType,
                adInfo.moduleName,
                AdEventType.Click,
                adInfo.localReqId,
                200,
                "广告点击成功",
                adInfo.extra
            )
            // The task receives a new click monitor param and the BD type name plus the AdInfo as
            // JSON; requireContext throws if the fragment is no longer attached.
            AdClickTask(
                adInfo, requireContext(), AdMonitorParam.newClickBuilder().build(), AdType.BD,
                mapOf(
                    "adTypeName" to AdType.BD.typeName,
                    "adInfo" to adInfo.adInfoToJson().toString()
                )
            ).start()
        }
        // Placed outside the null check, so the spy is notified of the click even when adInfo is
        // null.
        SplashAdSpy.onClick(adInfo)
    }

    /**
     * 当前页面被添加到activity上时触发
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is inflated before any checks so that every early exit still returns a view
        // while closeDelayed(0) dismisses the ad.
        val root = inflater.inflate(R.layout.yq_ad_fragment_bd_feeds_adv, container, false) as ViewGroup
        try {
            // Both objects are needed; without either, nothing can be rendered or reported.
            if (adInfo4 == null || nativeResponse == null) {
                closeDelayed(0)
                return root
            }
            // At most one of these three flags is true; any other material type leaves all three
            // false and falls into the image branches below.
            val isVideo = NativeResponse.MaterialType.VIDEO == nativeResponse?.materialType
            val isHtml = NativeResponse.MaterialType.HTML == nativeResponse?.materialType
            val isNormal = NativeResponse.MaterialType.NORMAL == nativeResponse?.materialType
            // 开屏数据
            val title = nativeResponse?.title
            val imageUrl = nativeResponse?.imageUrl
            // UI
            progressView = root.findViewById(R.id.progress)
            val titleView = root.findViewById<TextView>(R.id.ad_main_title)
            val backgroudImageView = root.findViewById<ImageView>(R.id.adv_image_background)
            var imageAboveLogo: ImageView? = root.findViewById(R.id.adv_image_above_logo)
            var videoFrameVodAboveLogo = root.findViewById<FrameLayout>(R.id.adv_video_above_logo)
            var videoFrameVodUnderLogo = root.findViewById<FrameLayout>(R.id.adv_video)
            val sdkLogo = root.findViewById<View>(R.id.app_logo)
            val jumpBtn = root.findViewById<TextView>(R.id.jump_btn)
            val jumpBtnLayout = root.findViewById<ViewGroup>(R.id.jump_btn_layout)
            val shakeGuide = root.findViewById<LottieAnimationView>(R.id.shake_guide_anim)
            val shakeLayout = root.findViewById<ViewGroup>(R.id.shake_layout)
            val shakeNotice = root.findViewById<TextView>(R.id.shake_notice)
            val topLayout = root.findViewById<ViewGroup>(R.id.image_top_layout)
            val adHint = root.findViewById<TextView>(R.id.ad_hint)
            val adMasterName = root.findViewById<TextView>(R.id.ad_master_name)
            val lottieView = root.findViewById<LottieAnimationView>(R.id.lottie_background)
            // A missing adInfo4 or splashConfig defaults to position 1. For example, a null
            // splashConfig gives 1, which selects the frame above the logo.
            val advLogoRawMode = adInfo4?.let { if (it.splashConfig != null) it.splashConfig.logoPosition else 1 } ?: 1
            // Nullable Boolean that is true only when splashConfig exists, which is why it is
            // compared with == true below.
            val hasShakeInfo = adInfo4?.let { it.splashConfig != null }
            // 按 logo 位置选择素材容器，未知位置时不展示
            val advLogoPosMode = when (advLogoRawMode) {
                // Position 1: the image and video frame sit above the app logo, and the logo stays
                // visible.
                1 -> {
                    imageAboveLogo!!.setVisibility(View.VISIBLE)
                    videoFrameVodAboveLogo.setVisibility(View.VISIBLE)
                    videoFrameVodUnderLogo.setVisibility(View.GONE)
                    sdkLogo.setVisibility(View.VISIBLE)
                    videoFrameVodAboveLogo
                }

                // Position 2: the under-logo frame is used and the app logo is hidden.
                2 -> {
                    imageAboveLogo!!.setVisibility(View.GONE)
                    videoFrameVodAboveLogo.setVisibility(View.GONE)
                    videoFrameVodUnderLogo.setVisibility(View.VISIBLE)
                    sdkLogo.setVisibility(View.GONE)
                    videoFrameVodUnderLogo
                }

                // Position 0: the under-logo frame is used and the app logo stays visible.
                0 -> {
                    imageAboveLogo!!.setVisibility(View.GONE)
                    videoFrameVodAboveLogo.setVisibility(View.GONE)
                    videoFrameVodUnderLogo.setVisibility(View.VISIBLE)
                    sdkLogo.setVisibility(View.VISIBLE)
                    videoFrameVodUnderLogo
                }

                else -> {
                    // For an unknown position, clearing the image view makes the checks below
                    // close the ad for image material as well as for video and HTML.
                    imageAboveLogo = null
                    null
                }
            }
            // Example: logoPosition 3 with video material gives a null container, so the ad closes
            // immediately.
            if ((isVideo || isHtml) && advLogoPosMode == null) {
                closeDelayed(0)
                return root
            }
            if (isNormal && imageAboveLogo == null) {
                closeDelayed(0)
                return root
            }
            val clickViewsAdInfo = ArrayList<View>()
            val creativeViews = ArrayList<View>()
            // Only one of the frame and the image view stays visible, matching the material type.
            if (isVideo || isHtml) {
                advLogoPosMode!!.setVisibility(View.VISIBLE)
                imageAboveLogo!!.setVisibility(View.GONE)
            } else {
                imageAboveLogo!!.setVisibility(View.VISIBLE)
                advLogoPosMode!!.setVisibility(View.GONE)
            }
            // Only the material container is registered as clickable; the skip area has its own
            // listener.
            if (isVideo || isHtml) {
                clickViewsAdInfo.add(advLogoPosMode)
            } else {
                clickViewsAdInfo.add(imageAboveLogo)
            }
            creativeViews.add(shakeLayout)
            // The shake guide appears only when splashConfig exists. shakeText replaces the notice
            // text only when it is non-empty, and a repeat count of -1 loops the animation
            // endlessly.
            if (hasShakeInfo == true) {
                shakeGuide.setVisibility(View.VISIBLE)
                shakeLayout.setVisibility(View.VISIBLE)
                if(adInfo4?.let { !TextUtils.isEmpty(it.shakeText) } == true) {
                    adInfo4?.let {
                        shakeNotice.text = it.shakeText
                    }
                }
                shakeGuide.playAnimation()
                shakeGuide.setRepeatCount(-1)
            }
            // 倒计时
            val testerCostTimer = SplashAdCountDownTester()
            // When the tester is enabled it decides; otherwise countdown style 1 shows the
            // vertical progress view.
            val showProgress = if (testerCostTimer.isEnabled()) testerCostTimer.isShowProgress() else AdConfigManager.getInstance().getCountDownStyle() == 1
            var layoutParams = topLayout.layoutParams
            // The top layout is widened to 64.5dp when it holds the progress view and narrowed to
            // 52dp when it does not.
            if (showProgress) {
                progressView!!.setVisibility(View.VISIBLE)
                layoutParams.width = AndroidHelper.dp2px(64.5f).toInt()
            } else {
                progressView!!.setVisibility(View.GONE)
                layoutParams.width = AndroidHelper.dp2px(52f).toInt()
            }
            topLayout.layoutParams = layoutParams
            // The countdown starts one second after view creation; refreshProgress checks that the
            // fragment is still attached because it runs later.
            progressView!!.postDelayed({ refreshProgress(this) }, 1000)
            // Tapping the top layout acts as skip.
            topLayout.setOnClickListener { v -> onAdLayoutClick(this, v) }
            // Closes after the configured countdown time plus the same 1000 that delays the start
            // of the progress countdown.
            closeDelayed(AdConfigManager.getInstance().getCountDownTime() + 1000)

            adInfo4?.let {
                if (it.splashConfig != null) {
                    // Hint type 1 shows the ad hint. The advertiser name is always assigned but is
                    // shown only when it is non-empty.
                    val hasHint = it.splashConfig.adHintType == 1
                    val isShowMasterName = !TextUtils.isEmpty(it.splashConfig.advertiserName)
                    adHint.visibility = if (hasHint) View.VISIBLE else View.GONE
                    adMasterName.text = it.splashConfig.advertiserName
                    // 广告主未知 隐藏广告主名称
                    adMasterName.visibility = if (isShowMasterName) View.VISIBLE else View.GONE
                }
            }
            //region 监播MMA统计
            // 绑定所有广告View，让其可以响应点击事件
            val clickFrameLayout = if (isVideo || isHtml) advLogoPosMode else imageAboveLogo
            // Receives the SDK's interaction callbacks for the registered container; only exposure
            // and click do more than log.
            val listener: NativeResponse.AdInteractionListener = object : NativeResponse.AdInteractionListener {

                override fun onAdUnionClick() {
                    AdLog.info("百度开屏广告-信息流 onAdUnionClick")
                }

                override fun onADStatusChanged() {
                    AdLog.info("百度开屏广告-信息流 onADStatusChanged")
                }

                // On exposure it marks the AdInfo as exposed, tracks "ad-1" with the hot-boot
                // extra, logs cold-boot display time and reports an Exposure with code 200. The
                // spy is notified even when adInfo4 is null.
                override fun onADExposed() {

                    AdLog.info("百度开屏广告-信息流 onADExposed")
                    SplashLog.d(type = AdType.BD, tag = "BDFeedsAdFragment", msg = "曝光 slotId:${adInfo4?.slotId}")
                    adInfo4?.let {
                        it.markExposed()
                        AdTracker.trackEvent(
                            "ad-1", mapOf(
                                "ad_source" to it.adSource.toString(),
                                "slotId" to it.slotId,
                                "adCategory" to it.category,
                                "location" to it.location,
                                "req_id" to it.localReqId,
                                "req_uid" to (it.adItem?.getReqUid() ?: ""),
                                "ext" to AdTrackerUtil.buildHotBootReport(isBackToFore())
                            )
                        )
                        ColdBootUtils.logAdDisplayTime()
                        AdCoreLog.report(
                            it.moduleType,
                            it.moduleName,
                            AdEventType.Exposure,
                            it.localReqId,
                            200,
                            "广告曝光",
                            it.extra
                        )
                    }
                    SplashAdSpy.onExposure(adInfo4)
                }

                override fun onAdClick() {
                    AdLog.info("百度开屏广告-信息流 onAdClick")
                    // The qualified call reaches the fragment's onAdClick instead of this
                    // listener's own method.
                    this@BDFeedsAdFragment.onAdClick(adInfo4)
                }

                override fun onADExposureFailed(reason: Int) {
                    AdLog.info("百度开屏广告-信息流 onADExposureFailed $reason")
                }
            }
            // Registration links the container's clicks and exposure to the listener; the same
            // container is also in the click list.
            nativeResponse?.registerViewForInteraction(clickFrameLayout, clickViewsAdInfo, null, listener)
            //endregion 监播MMA统计
            AdImageViewUtils.loadBackground(backgroudImageView, AdType.BD, imageUrl, AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx())
            // A video reuses the XNativeView from splashAdInfo, muted, at match-parent width (-1)
            // and wrap-content height (-2), then renders it.
            if (isVideo) {
                videoView = splashAdInfo?.xNativeView
                if (null != videoView) {
                    if (null != videoView) {
                        videoView?.setVideoMute(true)
                    }
                    advLogoPosMode.addView(videoView, FrameLayout.LayoutParams(-1, -2))
                    videoView?.render()
                }
            } else if (isHtml) {
                // HTML material adds the SDK's WebView to the chosen container.
                advLogoPosMode.addView(nativeResponse?.getWebView(), FrameLayout.LayoutParams(-1, -2))
            } else if (!imageUrl.isNullOrEmpty()) {
                // An image loads only when the URL is non-empty; sdkLogo is passed along with the
                // image view.
                AdvCacheUtils.loadImage(imageAboveLogo, imageUrl, adInfo4, sdkLogo)
            }
            // costTime is in seconds. For example, 3 schedules reportTimeout after 3000 ms, unless
            // onDestroyView clears the handler first.
            if (adInfo4!!.costTime > 0) {
                mainHandler.postDelayed({
                    reportTimeout(this)
                }, adInfo4!!.costTime * 1000L)
            }
            // Starts the button animation on the Lottie background view.
            SplashAdButtonAnimManager(lottieView).start()
        } catch (e: Exception) {
            // Any failure while building the view is logged, and the ad closes instead of being
            // shown half-built.
            SplashLog.error(type = AdType.BD, tag = "BDFeedsAdFragment", msg = "onCreateView err:$e")
            closeDelayed(0)
        }
        return root
    }

    /**
     * Clears the pending timeout report, cancels the progress animation and stops video playback.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacksAndMessages(null)
        progressView?.cancelAnimation()
        if (null != videoView) {
            videoView?.stop()
        }
    }

    /**
     * Pauses the video with the fragment so it does not play while hidden.
     */
    override fun onPause() {
        super.onPause()
        if (null != videoView) {
            videoView?.pause()
        }
    }

    /**
     * Resumes the video that onPause paused.
     */
    override fun onResume() {
        super.onResume()
        if (null != videoView) {
            videoView?.resume()
        }
    }

    /**
     * 表示当前广告是否为后台切回前台时展示
     */
    override fun isBackToFore(): Boolean {
        return backToFore
    }

    /**
     * 设置当前广告是否为后台切回前台时展示
     */
    override fun setBackToFore(backToFore: Boolean) {
        this.backToFore = backToFore
    }

    /**
     * Runs from a delayed post, so it returns without starting the countdown if the fragment has
     * been detached or its activity destroyed.
     */
    private fun refreshProgress(fragment: BDFeedsAdFragment) {
        if (!fragment.isAdded) return
        if (AndroidHelper.isActivityDestroyed(fragment.activity)) {
            return
        }
        (fragment.progressView as AdvVerticalProgressView?)?.startCountDown(AdConfigManager.getInstance().getCountDownTime())
    }

    /**
     * Skip handling: it cancels the progress, closes at once, reports the skip with the vendor
     * name for the ad source and tracks "z3-1" when adInfo4 exists.
     */
    private fun onAdLayoutClick(fragment: BDFeedsAdFragment, v: View?) {
        (fragment.progressView as AdvVerticalProgressView).cancelAnimation()
        fragment.closeDelayed(0)
        fragment.adInfo4?.let { AdInfoConvertTools.reportSkip(it, MMATracking.getVendorName(it.adSource)) }
        fragment.adInfo4?.let { AdTracker.trackEvent("z3-1", null) }
    }

    /**
     * Runs only when SDK reporting is enabled. It marks the AdInfo as timed out and sends "ad-47"
     * with costtime in milliseconds, for example costTime 3 gives "3000".
     */
    private fun reportTimeout(fragment: BDFeedsAdFragment) {
        if (!YQAdSdk.isReportEnabled) return
        fragment.adInfo4!!.markTimeout()
        AdTracker.trackEvent(
            "ad-47", mapOf(
                "ad_source" to fragment.adInfo4!!.adSource.toString(),
                "slotId" to fragment.adInfo4!!.slotId,
                "adCategory" to fragment.adInfo4!!.category,
                "location" to fragment.adInfo4!!.location,
                "req_id" to fragment.adInfo4!!.localReqId,
                "req_uid" to (if (fragment.adInfo4!!.adItem != null) fragment.adInfo4!!.adItem.getReqUid() else ""),
                "costtime" to (fragment.adInfo4!!.costTime * 1000).toString()
            ))
    }

    companion object {

        /**
         * Only the back-to-fore flag goes into the arguments bundle; the response, listeners and
         * AdInfo live in fields. A fragment created another way therefore has null fields, and
         * onCreateView closes it.
         */
        @JvmStatic
        fun newInstance(
            splashAdInfo: SplashAdInfo,
            bdNativeResponse: NativeResponse?,
            bdFeedAdListeners: List<BaiduNativeManager.FeedAdListener>?,
            adInfo: AdInfo?,
            isBackToFore: Boolean
        ): BDFeedsAdFragment {
            val fragment = BDFeedsAdFragment()
            val bundle = Bundle()
            bundle.putBoolean("isBackToFore", isBackToFore)
            fragment.arguments = bundle
            fragment.splashAdInfo = splashAdInfo
            fragment.nativeResponse = bdNativeResponse
            fragment.feedAdListeners = bdFeedAdListeners
            fragment.adInfo4 = adInfo
            fragment.adInfo = adInfo
            // Sets the same flag on the field that isBackToFore reads.
            fragment.setBackToFore(isBackToFore) // 记录是否为后台切回前台时展示
            return fragment
        }
    }
}
