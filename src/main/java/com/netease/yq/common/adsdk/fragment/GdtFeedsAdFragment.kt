/*
 * Shows a GDT native unified ad (com.qq.e SDK) as a full-screen splash ad inside a fragment.
 * newInstance stores the ad object and its AdInfo on the instance. onCreateView then picks a
 * layout variant from the ad's extra data, binds the ad and, for video ads, the media view, and
 * wires exposure and click listeners that send tracking events. It also schedules the countdown,
 * the automatic close and an optional cost-time report. A missing piece or an exception during
 * setup ends the splash through finishAfter(0), and onDestroyView clears the main-thread handler,
 * stops the progress animation and destroys the ad object.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.ad.document.ExtraData
import com.netease.yq.common.adsdk.ad.document.MMATracking
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.nullToEmpty
import com.netease.yq.common.adsdk.log.AdCoreLog
import com.netease.yq.common.adsdk.log.AdEventType
import com.netease.yq.common.adsdk.manager.AdConfigManager
import com.netease.yq.common.adsdk.manager.SplashAdButtonAnimManager
import com.netease.yq.common.adsdk.tester.SplashAdCountDownTester
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.adspy.SplashAdSpy
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.SplashLog
import com.netease.yq.common.adsdk.tools.utils.AdImageViewUtils
import com.netease.yq.common.adsdk.tools.utils.AdvCacheUtils
import com.netease.yq.common.adsdk.track.AdTracker
import com.netease.yq.common.adsdk.track.ColdBootUtils
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * Title:广点通信息流进行开屏广告
 */
class GdtFeedsAdFragment : BaseSdkDspAdvFragment() {

    /**
     * The SDK ad object bound to the views; it is set only through newInstance and destroyed in
     * onDestroyView.
     */
    private var nativeAd: NativeUnifiedADData? = null
    /**
     * Ad metadata for this splash, which newInstance also copies into the base class's adInfo; the
     * exposure, click, shake, badge and cost-time code all read it from here.
     */
    private var adInfo10: AdInfo? = null
    /**
     * Main-thread handler used only for the delayed cost-time report, so removing its callbacks in
     * onDestroyView cancels a report that has not yet fired.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Vertical countdown bar, null until onCreateView finds it in the inflated layout.
     */
    private var progressView: AdvVerticalProgressView? = null
    /**
     * Whether the splash is shown on return to the foreground; it is passed to
     * AdTrackerUtil.buildLaunchReport for the exposure and click events.
     */
    private var isBackToFore = false

    companion object {
        /**
         * 创建开屏广告
         *
         * @param gdtAd 广告内容
         * @param adInfo 广告信息
         * @param isBackToFore 是否是应用切换到前台时进行广告显示的
         *
         * @return GdtFeedsAdFragment
         */
        @JvmStatic
        fun newInstance(gdtAd: NativeUnifiedADData?, adInfo: AdInfo?, isBackToFore: Boolean): GdtFeedsAdFragment {
            val fragment = GdtFeedsAdFragment()
            val args = Bundle()
            // Only isBackToFore goes into the arguments bundle; the ad object and info are kept in
            // fields, and onCreateView closes at once when either of them is null.
            args.putBoolean("isBackToFore", isBackToFore)
            fragment.arguments = args
            fragment.nativeAd = gdtAd
            fragment.adInfo10 = adInfo
            fragment.adInfo = adInfo
            fragment.isBackToFore = isBackToFore
            return fragment
        }

        private fun refreshProgress(fragment: GdtFeedsAdFragment) {
            // Runs one second after view creation via postDelayed, so the fragment may already be
            // detached or its activity destroyed; in that case the countdown is not started.
            if (!fragment.isAdded || AndroidHelper.isActivityDestroyed(fragment.activity)) {
                return
            }
            // Starts the bar with the full configured countdown time, the same value onCreateView
            // passes to finishAfter before adding 1000 for this delay.
            fragment.progressView?.startCountDown(AdConfigManager.getInstance().getCountDownTime())
        }

        private fun onAdLayoutClick(fragment: GdtFeedsAdFragment, view: View) {
            // Handles a tap on the top image layout: the countdown is cancelled and the splash
            // closes right away, then the monitoring vendor derived from the ad source is bound
            // before z3-1 is tracked.
            fragment.progressView!!.cancelAnimation()
            fragment.finishAfter(0)
            val adInfo = fragment.adInfo10
            if (adInfo != null) {
                val monitorUrlName = MMATracking.getVendorName(adInfo.source)
                AdInfoConvertTools.bindMonitor(adInfo, monitorUrlName)
                AdTracker.trackEvent("z3-1", null)
            }
        }

        /**
         * 上报耗时
         */
        private fun reportCostTime(fragment: GdtFeedsAdFragment) {
            // Runs on the handler costTime × 1000 ms after view creation, when costTime is
            // positive, and only while reporting is enabled. stopTiming is called before costTime
            // is read, so the reported value is whatever stopTiming leaves there, multiplied by
            // 1000.
            if (YQAdSdk.isReportEnabled) {
                //额外上报耗时字段
                val adInfo = fragment.adInfo10!!
                adInfo.stopTiming()
                val paramMap = HashMap<String, String>()
                paramMap["ad_source"] = adInfo.source.toString() + ""
                paramMap["slotId"] = adInfo.slotId
                paramMap["adCategory"] = adInfo.category
                paramMap["location"] = adInfo.location
                paramMap["req_id"] = adInfo.localReqId
                // A missing adItem gives an empty req_uid rather than a null map value.
                val req_uid = if (adInfo.adItem != null) adInfo.adItem.reqUid else ""
                paramMap["req_uid"] = req_uid
                paramMap["costtime"] = "" + adInfo.costTime * 1000
                AdTracker.trackEvent("ad-47", paramMap)
            }
        }
    }

    /**
     * 将MediaView从其父布局中移除
     * @param mediaAdView 视频视图
     */
    private fun detachMediaView(mediaAdView: MediaView) {
        // Removing the view from its parent takes it out of the layout entirely rather than just
        // hiding it; a view with no parent is left as is.
        val p: ViewGroup? = mediaAdView.parent as ViewGroup?
        if (p != null) {
            p.removeView(mediaAdView)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.yq_ad_fragment_gdt_feeds_adv, container, false)
        val parentContainer = rootView as ViewGroup
        // Both the ad object and its info are required; without either, the splash closes
        // immediately and the unfilled inflated layout is returned.
        if (adInfo10 == null || nativeAd == null) {
            finishAfter(0)
            return rootView
        }
        try {
            // Whether the ad is a video decides below which candidate view, the media view or the
            // image, is shown and must exist.
            val isVideo = AggregationAdUtil.isGdtVideoAd(nativeAd)
            val mPictureWidth = nativeAd!!.pictureWidth
            val mPictureHight = nativeAd!!.pictureHeight
            val title = nativeAd!!.title
            val imageUrl = nativeAd!!.imgUrl
            val adPatternType = nativeAd!!.adPatternType

            progressView = parentContainer.findViewById(R.id.progress)
            val nativeAdContainer = parentContainer.findViewById<NativeAdContainer>(R.id.native_ad_container)
            val clickableArea = parentContainer.findViewById<ViewGroup>(R.id.rl_layout)
            val mainTitle = parentContainer.findViewById<TextView>(R.id.ad_main_title)
            var imageAboveLogo = parentContainer.findViewById<ImageView>(R.id.adv_image_above_logo)

            var mediaViewAboveLogo: MediaView? = parentContainer.findViewById(R.id.gdt_media_view_above_logo)
            val background = parentContainer.findViewById<ImageView>(R.id.adv_image_background)

            val mediaAdView = parentContainer.findViewById<MediaView>(R.id.gdt_media_view)

            val logo = parentContainer.findViewById<View>(R.id.app_logo)
            val jumpBtn = parentContainer.findViewById<TextView>(R.id.jump_btn)
            val jumpButton = parentContainer.findViewById<ViewGroup>(R.id.jump_btn_layout)

            //摇一摇元素
            val guideAnim = parentContainer.findViewById<LottieAnimationView>(R.id.shake_guide_anim)
            val shakeComponents = parentContainer.findViewById<ViewGroup>(R.id.shake_layout)
            val shakeNotice = parentContainer.findViewById<TextView>(R.id.shake_notice)
            val imageLayout = parentContainer.findViewById<ViewGroup>(R.id.image_top_layout)
            //放置广告标识
            val adInstruction = parentContainer.findViewById<TextView>(R.id.ad_hint)
            //广告商的名称
            val adMasterName = parentContainer.findViewById<TextView>(R.id.ad_master_name)
            //背景动画
            val bgAnimation = parentContainer.findViewById<LottieAnimationView>(R.id.lottie_background)

            val adInfoBean: ExtraData? = adInfo10?.extraData
            // Defaults to 1, meaning the image and media view above the logo, when there is no
            // extra data; otherwise the value comes from extraData.imageWidth.
            var showImageAboveLogo = 1
            val isShakeAd: Boolean
            // isShakeAd depends only on whether extraData exists, so any ad carrying extra data
            // gets the shake guide and components shown.
            if (adInfoBean != null) {
                showImageAboveLogo = adInfo10!!.extraData!!.imageWidth
                adInfo10!!.extraData!!.delay
                adInfo10!!.adItem.extraData.duration
                isShakeAd = true
            } else {
                isShakeAd = false
            }

            // 之后 mediaViewAboveLogo 指向实际用于播放视频的视图
            when (showImageAboveLogo) {
                // Case 0 uses the large media view and keeps the logo visible, detaching the
                // above-logo media view. Case 2 does the same but hides the logo, so imageWidth 2
                // leaves only the large media view and no app logo.
                0 -> {
                    imageAboveLogo.visibility = View.GONE
                    mediaViewAboveLogo!!.visibility = View.GONE
                    detachMediaView(mediaViewAboveLogo)
                    mediaAdView.visibility = View.VISIBLE
                    logo.visibility = View.VISIBLE
                    mediaViewAboveLogo = mediaAdView
                }
                // Case 1 keeps the above-logo image and media view and detaches the large media
                // view, so mediaViewAboveLogo keeps its own view.
                1 -> {
                    imageAboveLogo.visibility = View.VISIBLE
                    mediaViewAboveLogo!!.visibility = View.VISIBLE
                    mediaAdView.visibility = View.GONE
                    detachMediaView(mediaAdView)
                    logo.visibility = View.VISIBLE
                }
                2 -> {
                    imageAboveLogo.visibility = View.GONE
                    mediaViewAboveLogo!!.visibility = View.GONE
                    detachMediaView(mediaViewAboveLogo)
                    mediaAdView.visibility = View.VISIBLE
                    logo.visibility = View.GONE
                    mediaViewAboveLogo = mediaAdView
                }
                else -> {
                    // Any other value, e.g. 3, clears both references, which the check below turns
                    // into an immediate close whether the ad is a video or an image.
                    mediaViewAboveLogo = null
                    imageAboveLogo = null
                }
            }

            // A video ad needs a media view and an image ad needs the image; when the required one
            // is missing, the splash closes.
            if (isVideo && mediaViewAboveLogo == null) {
                finishAfter(0)
                return rootView
            } else if (!isVideo && imageAboveLogo == null) {
                finishAfter(0)
                return rootView
            }

            val clickableViews = ArrayList<View>()
            val clickableLimitViews = ArrayList<View>()
            // The final visibility depends only on isVideo and overrides what the case above set.
            // For example, case 0 with an image ad shows imageAboveLogo again and hides the large
            // media view.
            if (isVideo) {
                mediaViewAboveLogo!!.visibility = View.VISIBLE
                imageAboveLogo!!.visibility = View.GONE
            } else {
                imageAboveLogo!!.visibility = View.VISIBLE
                mediaViewAboveLogo!!.visibility = View.GONE
            }

            //背景覆盖
            AdImageViewUtils.loadImage(background, AdType.GDT, imageUrl, AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx())

            // Only the above-logo image is registered as a click area for the SDK, and the
            // limited-click list stays empty.
            clickableViews.add(imageAboveLogo)
            nativeAd!!.bindAdToView(activity, nativeAdContainer, null, clickableViews, clickableLimitViews)

            if (isVideo) {
                val mVideoOption = GdtAdManager.createVideoOption()
                // The media listener only logs SDK video callbacks; playback is started by
                // startVideo near the end of setup, after binding.
                nativeAd!!.bindMediaView(mediaViewAboveLogo, mVideoOption, object : NativeADMediaListener {
                    override fun onVideoInit() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoInit")
                    }

                    override fun onVideoLoading() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoLoading")
                    }

                    override fun onVideoReady() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoReady")
                    }

                    override fun onVideoStart() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoStart")
                    }

                    override fun onVideoPause() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoPause")
                    }

                    override fun onVideoResume() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoResume")
                    }

                    override fun onVideoLoaded(videoDuration: Int) {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoLoaded videoDuration:$videoDuration")
                    }

                    override fun onVideoError(adError: AdError?) {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoError code:${adError?.errorCode} msg:${adError?.errorMsg}")
                    }

                    override fun onVideoClicked() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoClicked")
                    }

                    override fun onVideoCompleted() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoCompleted")
                    }

                    override fun onVideoStop() {
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onVideoStop")
                    }
                })
            }

            // Exposure and click callbacks from the SDK drive all tracking for this splash. Both
            // read adInfo10 at call time and still record to SplashAdSpy when it is null.
            nativeAd!!.setNativeAdEventListener(object : NativeADEventListener {
                override fun onADExposed() {
                    SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "曝光" + " slotId:" + adInfo10?.slotId)
                    val info = adInfo10
                    if (info != null) {
                        // The expected charge is derived from the ad's price by
                        // AdInfoConvertTools.getEcpm and truncated to an Int before being handed
                        // back to the SDK with setBidECPM.
                        val bidECPM = AdInfoConvertTools.getEcpm(info.price).toInt()
                        nativeAd?.setBidECPM(bidECPM)
                        SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "期望扣费:" + bidECPM)

                        // Exposure marks the info exposed and sends ad-1 with the launch context
                        // (foreground return or not). It also logs the display time for cold-boot
                        // tracking and reports an Exposure event with code 200.
                        info.markExposed()
                        val paramMap = HashMap<String, String>()
                        paramMap["ad_source"] = info.source.toString() + ""
                        paramMap["slotId"] = info.slotId
                        paramMap["adCategory"] = info.category
                        paramMap["location"] = info.location
                        paramMap["req_id"] = info.localReqId
                        val req_uid = if (info.adItem != null) info.adItem.reqUid else ""
                        // Falls back to an empty string so the map never holds null.
                        paramMap["req_uid"] = req_uid ?: ""

                        paramMap["ext"] = AdTrackerUtil.buildLaunchReport(isBackToFore)
                        AdTracker.trackEvent("ad-1", paramMap)
                        ColdBootUtils.logAdDisplayTime()
                        AdCoreLog.report(info.moduleType, info.moduleName, AdEventType.Exposure, info.localReqId, 200, "广告曝光", info.reportExtra)
                    }
                    SplashAdSpy.recordExpose(adInfo10)
                }

                override fun onADClicked() {
                    // resetShake comes from the base fragment and runs on every click, before the
                    // info is checked.
                    resetShake()
                    SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "点击 slotId:${adInfo10?.slotId}")
                    val info = adInfo10
                    if (info != null) {
                        // After a click the info is marked not clickable, and the click is tracked
                        // as ad-2 with a launch context that also includes the ad info.
                        info.clickable = false
                        val paramMap = HashMap<String, String>()
                        paramMap["ad_source"] = info.source.toString() + ""
                        paramMap["slotId"] = info.slotId
                        paramMap["adCategory"] = info.category
                        paramMap["location"] = info.location
                        paramMap["req_id"] = info.localReqId
                        paramMap["req_uid"] = info.reqUid
                        paramMap["ext"] = AdTrackerUtil.buildLaunchReport(isBackToFore, adInfo10)
                        AdTracker.trackEvent("ad-2", paramMap)
                        AdCoreLog.report(info.moduleType, info.moduleName, AdEventType.Click, info.localReqId, 200, "广告点击成功", info.reportExtra)

                        // The click report is sent only while the fragment has a context. It
                        // carries the ad info as JSON and the SDK's request_id from extraInfo,
                        // which is empty when absent.
                        context?.let {
                            val adMonitorParam = AdMonitorParam.newClickBuilder().build()
                            val adInfo = adInfoToJson(info).toString()
                            reportClickAd(it, info, adMonitorParam, AdType.GDT, mapOf("adTypeName" to AdType.GDT.displayName, "adInfo" to adInfo, "requestId" to nullToEmpty(nativeAd?.extraInfo?.get("request_id")?.toString())))
                        }

                    }
                    SplashAdSpy.recordClick(adInfo10)
                }

                override fun onADError(error: AdError?) {
                    SplashLog.d(AdType.GDT, "GdtFeedsAdFragment", "onADError code:${error?.errorCode} msg:${error?.errorMsg}")
                }

                override fun onADStatusChanged() {

                }
            })

            // The shake UI is shown whenever extraData exists, and its guide animation keeps
            // looping after it starts.
            if (isShakeAd) {
                adInfo10!!.adItem!!.extraData.rewardAmount
                adInfo10!!.adItem!!.extraData.rewardMin
                guideAnim.visibility = View.VISIBLE
                shakeComponents.visibility = View.VISIBLE

                if (adInfo10 != null) {
                    val shakeNoticeText = adInfo10!!.shakeNotice
                    // An empty shake notice leaves the layout's default text in place.
                    if (!TextUtils.isEmpty(shakeNoticeText)) {
                        shakeNotice.text = adInfo10!!.shakeNotice
                    }
                }
                guideAnim.playAnimation()
                // A repeat count of -1 is Lottie's infinite repeat.
                guideAnim.setRepeatCount(-1)
            }

            // A test override from SplashAdCountDownTester wins over config; otherwise layout type
            // 1 selects the vertical progress layout.
            val isGdtLayoutType = SplashAdCountDownTester().let {
                if (it.isTestEnabled()) {
                    it.getTestValue()
                } else {
                    AdConfigManager.getInstance().getLayoutType() == 1
                }
            }
            //改变图片布局和竖向进度条显示
            val imageLayoutParams = imageLayout.layoutParams
            // The vertical-bar layout widens the image layout to 64.5 dp; without the bar it is 52
            // dp.
            if (isGdtLayoutType) {
                progressView!!.visibility = View.VISIBLE
                imageLayoutParams.width = AndroidHelper.dp2px(64.5f).toInt()
            } else {
                progressView!!.visibility = View.GONE
                imageLayoutParams.width = AndroidHelper.dp2px(52f).toInt()
            }
            imageLayout.layoutParams = imageLayoutParams
            // The countdown starts 1000 after the view is created, so the close is scheduled 1000
            // past the configured countdown; for example, a countdown time of 5000 gives
            // finishAfter(6000).
            progressView!!.postDelayed({ refreshProgress(this) }, 1000L)
            // Tapping the image layout closes the splash early through onAdLayoutClick, separately
            // from the SDK's own click callbacks.
            imageLayout.setOnClickListener(View.OnClickListener { onAdLayoutClick(this, it) })
            finishAfter(AdConfigManager.getInstance().getCountDownTime() + 1000)

            //广告标识与广告商名称
            if (adInfo10?.extraData != null) {
                // The ad badge shows only when displayType is 1. The advertiser name text is
                // always set from token, but its view is shown only when that token is non-empty;
                // without extraData both keep their layout defaults.
                val adType = if (adInfo10!!.extraData!!.displayType == 1) 1 else 0
                val hasToken = !TextUtils.isEmpty(adInfo10!!.extraData!!.token)

                if (adType == 1) {
                    adInstruction.visibility = View.VISIBLE
                } else {
                    adInstruction.visibility = View.GONE
                }
                adMasterName.text = adInfo10!!.extraData!!.token
                if (hasToken) {
                    adMasterName.visibility = View.VISIBLE
                } else {
                    adMasterName.visibility = View.GONE
                }
            }

            // Caching runs only for a non-empty image URL, and the logo view is passed along with
            // the image and info.
            if (imageUrl != null && imageUrl.length != 0) {
                AdvCacheUtils.cacheImage(imageAboveLogo!!, imageUrl, adInfo10, logo)
            }

            // The cost-time report is posted costTime × 1000 ms ahead; a costTime of 3 reports
            // after 3000 ms. It is skipped when costTime is zero or negative, and onDestroyView
            // cancels it if the view goes first.
            if (adInfo10!!.costTime > 0) {
                handler.postDelayed({
                    reportCostTime(this)
                }, (adInfo10!!.costTime * 1000).toLong())
            }

            if (isVideo) {
                // Playback starts only after the media view and listeners are bound.
                nativeAd!!.startVideo()
            }

            // The background Lottie animation is driven by SplashAdButtonAnimManager.
            val splashAdButtonAnimManager = SplashAdButtonAnimManager(bgAnimation)
            splashAdButtonAnimManager.start()
        } catch (e: java.lang.Exception) {
            // Any exception during setup is logged and the splash closes immediately; the partly
            // set up layout is still returned.
            SplashLog.e(AdType.GDT, "GdtFeedsAdFragment", "onCreateView err:$e")
            finishAfter(0)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending cost-time report before the progress animation is cancelled and the SDK
        // ad object destroyed.
        handler.removeCallbacksAndMessages(null)
        progressView?.cancelAnimation()
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
    }
}
