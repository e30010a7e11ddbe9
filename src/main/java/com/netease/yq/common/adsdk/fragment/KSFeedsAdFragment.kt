/*
 * Shows a Kuaishou native ad as a full-screen splash page, choosing between a video container and
 * a logo-area image from the ad's materialType and the splashStyle logo position. newInstance
 * injects the native ad, the AdInfo and the background flag into fields, and onCreateView reads
 * them to build the page. onCreateView then hands the root layout and click targets to the SDK's
 * registerViewForInteraction, whose callbacks send exposure and click reports. A delayed
 * countdown, a skip button and a viewing-time report all use this fragment's fields. onDestroyView
 * clears pending handler work and stops the countdown animation.
 */
package com.netease.yq.common.adsdk.fragment

import android.animation.ValueAnimator
import android.content.DialogInterface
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
import com.kwad.sdk.api.KsAdVideoPlayConfig
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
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
import com.netease.yq.common.adsdk.tools.utils.AdvCacheUtils
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView
import com.netease.yq.common.adsdk.view.layout.SlideRelativeLayout

/**
 *  快手开屏广告信息流页面
 */
class KSFeedsAdFragment : BaseSdkDspAdvFragment() {
    /**
     * Set in onCreateView and read later by the skip listener, the delayed countdown start and
     * onDestroyView, so it can still be null if onCreateView exited early.
     */
    private var progressView: AdvVerticalProgressView? = null
    /**
     * Assigned only in newInstance; a null value makes onCreateView close the page right away.
     */
    private var adInfo: AdInfo? = null
    /**
     * Main-thread handler that only carries the viewing-time report; onDestroyView removes all its
     * callbacks so the report never runs after the view is gone.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())


    /**
     * Called from the SDK click callback. The first-click flag, the "ad-2" report, the core click
     * log and the AdClickTask all run only when adInfo is non-null, but SplashAdSpy.recordClick
     * runs in every case.
     */
    fun onAdClick(adInfo: AdInfo?) {
        resetShake()
        if (adInfo != null) {
            adInfo.setFirstClick(false)
            val map = HashMap<String, String>()
            map["ad_source"] = adInfo.adSource.toString() + ""
            map["slotId"] = adInfo.slotId
            map["adCategory"] = adInfo.category
            map["location"] = adInfo.location
            map["req_id"] = adInfo.localReqId
            map["req_uid"] = adInfo.reqUid
            // Unlike the exposure report, this ext value is built from both the background flag
            // and the ad itself.
            map["ext"] = AdTrackerUtil.buildLaunchReport(backToFore, adInfo)
            AdTracker.trackEvent("ad-2", map)

            // 核心内容
            AdCoreLog.report(
                adInfo.moduleType,
                adInfo.moduleName,
                AdEventType.Click,
                adInfo.localReqId,
                200,
                "广告点击成功",
                adInfo.extra
            )
            // Tags the click task with the KS type and a JSON snapshot of adInfo so the task can
            // report which ad was opened.
            AdClickTask(
                adInfo,
                requireContext(),
                AdMonitorParam.newClickBuilder().build(),
                AdType.KS,
                mapOf(
                    "adTypeName" to AdType.KS.typeName,
                    "adInfo" to adInfoToJson(adInfo).toString()
                )
            ).execute()
        }
        SplashAdSpy.recordClick(adInfo)
    }

    // 是否从后台切回前台
    private var backToFore: Boolean = false

    /**
     * Inflates the layout and checks the inputs. It then picks image or video mode, wires the
     * countdown, skip, shake and click handling, and renders the material. Any failure along the
     * way closes the page through finishAfter(0) but still returns the inflated view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.yq_ad_fragment_ks_feeds_adv,
            container, false
        ) as ViewGroup
        try {
            // 页面元素
            val progressBar: AdvVerticalProgressView
            val rootLayout: SlideRelativeLayout
            val adMainTitle: TextView
            val sceneImageView: ImageView
            var sceneLogoImage: ImageView?
            val sceneLogoWebView: FrameLayout
            var sceneWebView: FrameLayout?
            val adAppLogo: View
            val adAppName: TextView
            val adJumpLayout: ViewGroup
            val shakeAnimView: LottieAnimationView
            val shakeView: ViewGroup
            val shakeTipsTextView: TextView
            val topMaskLayout: ViewGroup
            val hintTextView: TextView
            val appNameTextView: TextView
            val lottieAnimationView: LottieAnimationView

            // With no ad data there is nothing to render, so the page closes at once; the view is
            // still returned because onCreateView must hand one back.
            if (adInfo == null || ksNativeAd == null) {
                AdLog.info("KSFeedsAdFragment", "快手开屏广告-信息流 数据为空，跳过")
                finishAfter(0)
                return rootView
            }

            // 图片还是视频
            val isVideo: Boolean = ksNativeAd!!.materialType == 1 || ksNativeAd!!.materialType == 8

            // 图片广告的图片地址
            val coverUrl: String? = if (ksNativeAd!!.materialType == 2 || ksNativeAd!!.materialType == 3) {
                // A cover URL exists only when materialType is 2 or 3 and the first image is
                // present and valid; video types and empty lists give null, which later skips
                // image display.
                if (ksNativeAd!!.imageList != null && ksNativeAd!!.imageList.size > 0) {
                    val image = ksNativeAd!!.imageList[0]
                    if (image != null && image.isValid) {
                        image.imageUrl
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else null

            progressBar = rootView.findViewById(R.id.progress)
            // Stored in the field so the delayed countdown, the skip listener and onDestroyView
            // can reach the same view.
            progressView = progressBar
            rootLayout = rootView.findViewById(R.id.rl_layout)
            adMainTitle = rootView.findViewById(R.id.ad_main_title)
            sceneImageView = rootView.findViewById(R.id.adv_image_background)
            sceneLogoImage = rootView.findViewById(R.id.adv_image_above_logo)
            sceneLogoWebView = rootView.findViewById(R.id.adv_video_above_logo)
            sceneWebView = rootView.findViewById(R.id.adv_video)
            adAppLogo = rootView.findViewById(R.id.app_logo)
            adAppName = rootView.findViewById(R.id.jump_btn)
            adJumpLayout = rootView.findViewById(R.id.jump_btn_layout)
            shakeAnimView = rootView.findViewById(R.id.shake_guide_anim)
            shakeView = rootView.findViewById(R.id.shake_layout)
            shakeTipsTextView = rootView.findViewById(R.id.shake_notice)
            topMaskLayout = rootView.findViewById(R.id.image_top_layout)
            hintTextView = rootView.findViewById(R.id.ad_hint)
            appNameTextView = rootView.findViewById(R.id.ad_master_name)
            lottieAnimationView = rootView.findViewById(R.id.lottie_background)

            // logo 位置配置
            val isUseLogo = adInfo?.splashStyle != null
            // Without a splashStyle the code falls back to position 1, the logo-area layout.
            val logoPosition = if (isUseLogo) adInfo!!.splashStyle.logoPosition else 1
            // Position 0 uses the main video container with the app logo, 1 uses the logo-area
            // image and video containers, and 2 uses the main video container without the app
            // logo.
            when (logoPosition) {
                0 -> {
                    sceneLogoImage?.visibility = View.GONE
                    sceneLogoWebView.visibility = View.GONE
                    sceneWebView?.visibility = View.VISIBLE
                    adAppLogo.visibility = View.VISIBLE
                }
                1 -> {
                    sceneLogoImage?.visibility = View.VISIBLE
                    sceneLogoWebView.visibility = View.VISIBLE
                    sceneWebView?.visibility = View.GONE
                    adAppLogo.visibility = View.VISIBLE
                    // In position 1 the logo-area container replaces sceneWebView, so all later
                    // video code renders into the logo area instead of the hidden main container.
                    sceneWebView = sceneLogoWebView
                }
                2 -> {
                    sceneLogoImage?.visibility = View.GONE
                    sceneLogoWebView.visibility = View.GONE
                    sceneWebView?.visibility = View.VISIBLE
                    adAppLogo.visibility = View.GONE
                }
                else -> {
                    // For any other position both targets become null, so whichever of the two
                    // checks below matches the material type closes the page.
                    sceneLogoImage = null
                    sceneWebView = null
                }
            }

            // Video material needs a video container and image material needs an image view; the
            // !! uses just below depend on these checks passing.
            if (isVideo && sceneWebView == null) {
                AdLog.info("KSFeedsAdFragment", "快手开屏广告-信息流 配置错误1，跳过")
                finishAfter(0)
                return rootView
            }
            if (!isVideo && sceneLogoImage == null) {
                AdLog.info("KSFeedsAdFragment", "快手开屏广告-信息流 配置错误2，跳过")
                finishAfter(0)
                return rootView
            }

            // 显示图片还是视频
            if (isVideo) {
                // Only one of the two material views stays visible, overriding whatever the
                // logo-position branch set.
                sceneWebView!!.visibility = View.VISIBLE
                sceneLogoImage!!.visibility = View.GONE
            } else {
                sceneLogoImage!!.visibility = View.VISIBLE
                sceneWebView!!.visibility = View.GONE
            }


            // 摇一摇布局
            if (isUseLogo) {
                // The shake prompt is shown only when splashStyle exists; the default tip text
                // stays unless shakeTips is non-empty.
                shakeAnimView.visibility = View.VISIBLE
                shakeView.visibility = View.VISIBLE
                if (adInfo != null) {
                    if (!TextUtils.isEmpty(adInfo!!.shakeTips)) {
                        shakeTipsTextView.text = adInfo!!.shakeTips
                    }
                }
                shakeAnimView.playAnimation()
                // Setting an infinite repeat count keeps the shake guide looping until the view is
                // destroyed.
                shakeAnimView.repeatCount = ValueAnimator.INFINITE
            }

            // 倒计时
            val tester = SplashAdCountDownTester()
            // An enabled tester overrides the server config, which turns on progress mode only
            // when getProgressStyle() returns 1.
            val progressMode = if (tester.isEnabled()) {
                tester.isProgressMode()
            } else AdConfigManager.getInstance().getProgressStyle() == 1
            val lp = topMaskLayout.layoutParams
            if (progressMode) {
                progressView!!.visibility = View.VISIBLE
                // The top mask is widened to 64.5dp to fit the vertical progress bar, against 52dp
                // when the bar is hidden.
                lp.width = AndroidHelper.dp2px(64.5F)
            } else {
                progressView!!.visibility = View.GONE
                lp.width = AndroidHelper.dp2px(52f)
            }
            topMaskLayout.layoutParams = lp
            // The countdown starts after 1000 ms through the companion helper. That helper checks
            // the fragment is still added and its activity alive, because the page may close
            // within that delay.
            progressView!!.postDelayed({ updateProgressDuration(this) }, 1000)

            // 点击事件
            topMaskLayout.setOnClickListener { view: View? ->
                progressView!!.cancelAnimation()
                // Skip closes the page immediately; the skip tracking below runs only when adInfo
                // is set.
                finishAfter(0)
                adInfo?.let {
                    AdInfoConvertTools.trackSkip(it, MMATracking.getVendorName(it.adSource))
                    AdTracker.trackEvent("z3-1", null)
                }
            }

            //以最长播放时长为页面关闭的标准
            finishAfter(AdConfigManager.getInstance().getSplashDuration() + 1000)

            // The "ad" hint shows only when showAdHint is 1, and the advertiser name shows only
            // when masterName is non-empty.
            if (adInfo?.splashStyle != null) {
                val isShowAd = adInfo!!.splashStyle.showAdHint == 1
                val isShowName = !TextUtils.isEmpty(adInfo!!.splashStyle.masterName)

                hintTextView.visibility = if (isShowAd) View.VISIBLE else View.GONE
                appNameTextView.text = adInfo!!.splashStyle.masterName
                appNameTextView.visibility = if (isShowName) View.VISIBLE else View.GONE
            }

            //注册广告交互
            val clickViewList = HashMap<View, Int>()
            // The image view, the video container and the shake area are all registered as click
            // targets. Because of the mode switch above, one of the first two is hidden.
            clickViewList[sceneLogoImage] = 1
            clickViewList[sceneWebView] = 1
            clickViewList[shakeView] = 1
            // The SDK reports exposure and clicks on these views through the listener, so the
            // page's exposure and click tracking starts here rather than on view creation.
            ksNativeAd?.registerViewForInteraction(activity, rootLayout, clickViewList,
                object : KsNativeAd.AdInteractionListener {
                    // Every SDK click is routed through onAdClick, which sends the click reports
                    // and starts the click task.
                    override fun onAdClicked(view: View, ad: KsNativeAd) {
                        AdLog.info("KSFeedsAdFragment", "快手开屏广告-信息流 点击")
                        onAdClick(adInfo)
                    }

                    override fun onAdShow(ad: KsNativeAd) {
                        AdLog.info("KSFeedsAdFragment", "快手开屏广告-信息流 曝光")
                        SplashLog.info(
                            AdType.KS,
                            "KSFeedsAdFragment",
                            "曝光 slotId:" + adInfo?.slotId
                        )
                        adInfo?.let {
                            // markShown runs before the "ad-1" report. As with clicks, the
                            // exposure reports need a non-null adInfo, while
                            // SplashAdSpy.recordShow is always called.
                            it.markShown()
                            val map = HashMap<String, String>()
                            map["ad_source"] = it.adSource.toString() + ""
                            map["slotId"] = it.slotId
                            map["adCategory"] = it.category
                            map["location"] = it.location
                            map["req_id"] = it.localReqId
                            // Here req_uid comes from adItem, defaulting to an empty string,
                            // whereas the click report reads adInfo.reqUid directly.
                            map["req_uid"] = it.adItem?.reqUid ?: ""
                            map["ext"] = AdTrackerUtil.buildLaunchReport(backToFore)
                            AdTracker.trackEvent("ad-1", map)
                            ColdBootUtils.logAdDisplayTime()
                            // 核心内容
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
                        SplashAdSpy.recordShow(adInfo)
                    }

                    override fun onDownloadTipsDialogShow() {}
                    override fun onDownloadTipsDialogDismiss() {}
                    // Returning false leaves the download-tips dialog to the SDK's own handling.
                    override fun handleDownloadDialog(p0: DialogInterface.OnClickListener): Boolean {
                        return false
                    }
                })


            // 对图片广告进行裁剪
            AdImageViewUtils.loadCropImage(
                sceneImageView, AdType.KS, coverUrl,
                AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx()
            )

            if (isVideo) {
                AdLog.info("KSFeedsAdFragment", "快手开屏广告-信息流 视频开始渲染")
                //视频广告
                val videoView = ksNativeAd!!.getVideoView(
                    context,
                    KsAdVideoPlayConfig.Builder()
                        // 流量环境下自动播放
                        .dataFlowAutoStart(true)
                        //设置视频自动播放的情况
                        .videoAutoPlayType(1)
                        .build()
                )
                // The video view is attached only if it has no parent, since Android's addView
                // throws when a child already belongs to another parent.
                if (videoView != null && videoView.parent == null)
                    sceneWebView!!.addView(
                        videoView,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
            } else {
                AdLog.info("KSFeedsAdFragment", "快手开屏信息流 图片开始渲染 "+coverUrl)
                // Image display is skipped for a null or empty cover URL, leaving the cropped
                // background image as the only picture.
                if (!coverUrl.isNullOrEmpty()) {
                    AdvCacheUtils.displayImage(sceneLogoImage, coverUrl, adInfo, adAppLogo)
                }
            }

            // viewingTime is treated as seconds: a value of 3 posts the report after 3000 ms, and
            // a value of 0 or less sends no report.
            if (adInfo!!.viewingTime > 0) {
                val viewingTimeRunnable = Runnable { reportAdDuration(this) }
                handler.postDelayed(viewingTimeRunnable, (adInfo!!.viewingTime * 1000).toLong())
            }

            // 注册呼吸灯动画
            SplashAdButtonAnimManager(lottieAnimationView).start()

        } catch (e: Exception) {
            // Any exception during setup is logged to both logs and closes the page, and the
            // partly built view is still returned.
            SplashLog.error(AdType.KS, "KSFeedsAdFragment", "onCreateView err:$e")
            AdLog.info("KSFeedsAdFragment", "快手开屏信息流 异常，跳过 " + e.message)
            finishAfter(0)
        }

        return rootView
    }

    /**
     * Removing all handler callbacks cancels a pending viewing-time report, and cancelling the
     * countdown animation stops progress updates on a detached view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        progressView?.cancelAnimation()
    }

    /**
     * Set only by newInstance; it lives in a field, not in the arguments bundle.
     */
    private var ksNativeAd: KsNativeAd? = null

    private var ksNativeListeners: List<KsLoadManager.NativeAdListener>? = null

    companion object {

        /**
         * Takes the fragment as a parameter so the delayed lambda can check isAdded and the
         * activity state before touching the view.
         */
        private fun updateProgressDuration(fragment: KSFeedsAdFragment) {
            if (!fragment.isAdded || AndroidHelper.isActivityDestroyed(fragment.activity)) return
            fragment.progressView?.startCountDown(AdConfigManager.getInstance().getSplashDuration())
        }

        /**
         * Runs only when reporting is enabled. adInfo!! relies on onCreateView posting this only
         * after the non-null check.
         */
        private fun reportAdDuration(fragment: KSFeedsAdFragment) {
            if (YQAdSdk.isReportEnabled) {
                val adInfo = fragment.adInfo!!
                adInfo.markViewingTimeReported()
                val map = HashMap<String, String>()
                map["ad_source"] = adInfo.adSource.toString() + ""
                map["slotId"] = adInfo.slotId
                map["adCategory"] = adInfo.category
                map["location"] = adInfo.location
                map["req_id"] = adInfo.localReqId
                map["req_uid"] = if (adInfo.adItem != null) adInfo.adItem.reqUid else ""
                // costtime is in milliseconds; for viewingTime 5 it is "5000".
                map["costtime"] = "" + adInfo.viewingTime * 1000
                AdTracker.trackEvent("ad-47", map)
            }
        }

        /**
         * Builds the page with its data injected straight into fields; only isBackToFore also goes
         * into the arguments bundle.
         */
        @JvmStatic
        fun newInstance(
            ksNativeAd: KsNativeAd?,
            ksNativeListeners: MutableList<KsLoadManager.NativeAdListener>?,
            adInfo: AdInfo?,
            isBackToFore: Boolean
        ): KSFeedsAdFragment {
            val fragment = KSFeedsAdFragment()
            val bundle = Bundle()
            // A fragment rebuilt from its arguments gets back only this flag, while the ad and
            // adInfo fields start null and onCreateView closes the page.
            bundle.putBoolean("isBackToFore", isBackToFore)
            fragment.arguments = bundle
            fragment.ksNativeAd = ksNativeAd
            fragment.ksNativeListeners = ksNativeListeners

            fragment.adInfo = adInfo
            // 同步到基类
            fragment.currentAdInfo = adInfo
            fragment.backToFore = isBackToFore
            return fragment
        }
    }

}
