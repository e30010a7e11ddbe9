/*
 * Shows one draw-feed ad from the ad SDK as a full-screen splash page and closes it by timer, skip
 * tap or failure. newInstance stores the SDK ad, the AdInfo and the back-to-foreground flag on the
 * fragment, and onCreateView reads them to inflate the layout and pick an image or video container
 * from the splash layout style. onCreateView also registers the click and shake views with the
 * SDK, whose callbacks send click and exposure tracking, and starts a countdown, a skip handler
 * and a delayed close. Missing data or any exception closes the page at once through
 * finishDelayed(0), and onDestroyView cancels the pending work and destroys the SDK ad.
 */
package com.netease.yq.common.adsdk.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam
import com.netease.yq.common.adsdk.ad.document.MMATracking
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.feeds.framework.ext.adInfoToJson
import com.netease.yq.common.adsdk.feeds.framework.ext.appendExtraInfo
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

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * Describe 穿山甲开屏广告展示 Fragment
 */
class CsjDrawFeedsAdFragment : BaseSdkDspAdvFragment() {

    /**
     * Set only by newInstance and never written to the arguments Bundle, so a fragment recreated
     * by the system has null here and onCreateView closes it straight away.
     */
    private var drawFeedAd: TTDrawFeedAd? = null

    /**
     * Read both at the top of onCreateView and later by the SDK callbacks and delayed tasks, which
     * go back to this field rather than the local copy; newInstance also hands the same object to
     * the base class as currentAdInfo.
     */
    private var adInfo: AdInfo? = null
    /**
     * Feeds the ext field of the click report (buildLaunchReport) and the exposure report
     * (buildExposeReport); this class reads only the field, not the "isBackToFore" argument.
     */
    private var backToFore: Boolean = false
    /**
     * Assigned partway through onCreateView, so it stays null if an early exit happens first; the
     * countdown task, the skip handler and onDestroyView all reach it through this field.
     */
    private var progressView: AdvVerticalProgressView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every path, including the failure ones, returns this inflated root, so the fragment
        // always has a view while finishDelayed(0) closes it.
        val rootView = inflater.inflate(R.layout.yq_ad_fragment_csj_feeds_adv, container, false)
        val rootViewGroup = rootView as ViewGroup

        // Any exception from view lookups, SDK calls or the !! assertions below lands in the
        // catch, which logs it and closes the page immediately.
        try {
            val fixedAdInfo = adInfo
            if (fixedAdInfo == null) {
                finishDelayed(0)
                return rootViewGroup
            }
            // These early exits run before any listener, timer or registration is set up, so
            // nothing needs undoing when they fire.
            val csjDrawFeedAd = drawFeedAd
            if (csjDrawFeedAd == null) {
                finishDelayed(0)
                return rootViewGroup
            }
            //广告标题
            csjDrawFeedAd.title
            //交互类型
            val interactionType = csjDrawFeedAd.interactionType
            //按钮状态展示
            AggregationAdUtil.getInteractionButtonText(csjDrawFeedAd)
            // A true result is treated as a video ad everywhere below: it picks which container
            // must exist, which view is registered for clicks, and whether the video listener and
            // SDK ad view are attached.
            val isVideo = AggregationAdUtil.isCsjSpecialImage(csjDrawFeedAd)
            var imageUrl: String? = null
            // 只取第一张图片
            val imageList = csjDrawFeedAd.imageList
            // Only the first image is used, and only if it reports itself valid; otherwise
            // imageUrl stays null, the background load still runs with null, and image caching at
            // the end is skipped.
            if (!imageList.isNullOrEmpty()) {
                val image = imageList[0]
                if (image.isValid) {
                    imageUrl = image.imageUrl
                }
            }
            Log.d("CsjDrawFeedsAdFragment", "[广告图片]url=${imageUrl}")
            progressView = rootViewGroup.findViewById(R.id.progress)
            val adTitle: TextView = rootViewGroup.findViewById(R.id.ad_main_title)
            val yqAdvImage: ImageView = rootViewGroup.findViewById(R.id.adv_image_above_logo)
            val yqAdvVideo: FrameLayout = rootViewGroup.findViewById(R.id.adv_video_above_logo)
            val yqAdvImageBg: ImageView = rootViewGroup.findViewById(R.id.adv_image_background)
            val yqAdvVideoBg: FrameLayout = rootViewGroup.findViewById(R.id.adv_video)
            val adLogo: View = rootViewGroup.findViewById(R.id.app_logo)
            val jumpBtn: TextView = rootViewGroup.findViewById(R.id.jump_btn)
            val countdownLayout: ViewGroup = rootViewGroup.findViewById(R.id.jump_btn_layout)

            val shakeGuideAnimView: LottieAnimationView =
                rootViewGroup.findViewById(R.id.shake_guide_anim)
            val shakeLayout: ViewGroup = rootViewGroup.findViewById(R.id.shake_layout)
            val yqDesc: TextView = rootViewGroup.findViewById(R.id.shake_notice)

            val countdownVideoLogoLayout: ViewGroup =
                rootViewGroup.findViewById(R.id.image_top_layout)
            val yqAdHint: TextView = rootViewGroup.findViewById(R.id.ad_hint)
            val yqAdMasterName: TextView = rootViewGroup.findViewById(R.id.ad_master_name)
            val lottieBackground: LottieAnimationView =
                rootViewGroup.findViewById(R.id.lottie_background)

            // splashExtra drives both the layout style and whether the shake UI is shown; without
            // it the style stays at 1.
            val extraData = fixedAdInfo.splashExtra
            val isShakeShow = extraData != null
            //0、2：使用全屏视频容器；1：使用 logo 上方容器；其他值无法展示
            var adLayoutStyle = 1
            if (extraData != null) {
                adLayoutStyle = extraData.layoutStyle
                extraData.interactionMode
                fixedAdInfo.adItem.extraData.interactionInfo
            }

            var yqAdImg: ImageView? = yqAdvImage
            var yqAdVideo: FrameLayout? = yqAdvVideoBg
            // Style 0 puts a video in the full-screen container with the logo shown, style 1 puts
            // it in the container above the logo, and style 2 is style 0 with the logo hidden. Any
            // other value, say 3, nulls both targets so the checks below close the page.
            when (adLayoutStyle) {
                0 -> {
                    yqAdvImage.visibility = View.GONE
                    yqAdvVideo.visibility = View.GONE
                    yqAdvVideoBg.visibility = View.VISIBLE
                    adLogo.visibility = View.VISIBLE
                }
                1 -> {
                    yqAdvImage.visibility = View.VISIBLE
                    yqAdvVideo.visibility = View.VISIBLE
                    yqAdvVideoBg.visibility = View.GONE
                    adLogo.visibility = View.VISIBLE
                    yqAdVideo = yqAdvVideo
                }
                2 -> {
                    yqAdvImage.visibility = View.GONE
                    yqAdvVideo.visibility = View.GONE
                    yqAdvVideoBg.visibility = View.VISIBLE
                    adLogo.visibility = View.GONE
                }
                else -> {
                    yqAdVideo = null
                    yqAdImg = null
                }
            }

            //1：需要显示视频广告，但视频容器为空，异常
            if (isVideo && yqAdVideo == null) {
                // Styles 0 to 2 leave both yqAdImg and yqAdVideo non-null, so this exit and the
                // next one fire only for an unknown layout style.
                finishDelayed(0)
                return rootViewGroup
            }
            //2：需要显示图片广告，但图片图层为空，异常
            if (!isVideo && yqAdImg == null) {
                finishDelayed(0)
                return rootViewGroup
            }

            // Exactly one view is added to clickViews, namely the visible ad container.
            // creativeViews stays empty, and shakeViews always holds shakeLayout even when the
            // shake UI is left hidden.
            val clickViews: MutableList<View> = ArrayList()
            val creativeViews: MutableList<View> = ArrayList()

            val shakeViews: MutableList<View> = ArrayList()
            shakeViews.add(shakeLayout)

            if (isVideo) {
                // Both assertions hold after the checks above, because only the unknown-style
                // branch nulls these references and it nulls both together.
                yqAdVideo!!.visibility = View.VISIBLE
                yqAdImg!!.visibility = View.GONE
            } else {
                yqAdImg!!.visibility = View.VISIBLE
                yqAdVideo!!.visibility = View.GONE
            }

            // The background always gets the first image scaled to the full screen size, for video
            // ads as well as image ads.
            AdImageViewUtils.loadImage(
                yqAdvImageBg,
                AdType.CSJ,
                imageUrl,
                AndroidHelper.getScreenWidthPx(),
                AndroidHelper.getScreenHeightPx()
            )
            if (isVideo) {
                clickViews.add(yqAdVideo!!)
            } else {
                clickViews.add(yqAdImg!!)
            }
            //穿山甲点击执行注册到SDK
            csjDrawFeedAd.registerViewForInteraction(
                rootViewGroup,
                clickViews,
                shakeViews,
                creativeViews,
                null,
                object : TTNativeAd.AdInteractionListener {
                // requestId falls back to an empty string when the SDK ad or its "request_id"
                // entry is missing. resetShake runs before any reporting, and SplashAdSpy is told
                // of the click even when adInfo is null.
                override fun onAdClicked(view: View?, csjAd: TTNativeAd?) {
                    val requestId: String = csjAd?.mediaExtraInfo?.get("request_id")?.toString() ?: ""
                    resetShake()
                    SplashLog.d(
                        AdType.CSJ,
                        "CsjDrawFeedsAdFragment",
                        "点击 adSource:${adInfo?.adSource} slotId:${adInfo?.slotId} requestId:$requestId"
                    )

                    adInfo?.let { adInfo ->
                        //重置唤醒状态为未唤醒
                        adInfo.setAwakened(false)

                        // This map uses the same keys as the exposure report; only the event name
                        // and the ext payload differ.
                        val map = HashMap<String, String>()
                        map["ad_source"] = "" + adInfo.adSource
                        map["slotId"] = adInfo.slotId
                        map["adCategory"] = adInfo.category
                        map["location"] = adInfo.location
                        map["req_id"] = adInfo.localReqId
                        map["req_uid"] = adInfo.reqUid
                        map["ext"] = AdTrackerUtil.buildLaunchReport(backToFore, adInfo)

                        AdTracker.trackEvent("ad-2", map)
                        AdCoreLog.report(
                            adInfo.moduleType,
                            adInfo.moduleName,
                            AdEventType.Click,
                            adInfo.localReqId,
                            200,
                            "广告点击成功",
                            adInfo.logExtra
                        )
                        // With no context, for instance after detachment, the click task is
                        // skipped while the tracking and log calls above have already run.
                        context?.let { ctx ->
                            AdClickTask(ctx, adInfo, AdMonitorParam.newClickBuilder().build(), AdType.CSJ, mapOf("adTypeName" to AdType.CSJ.displayName, "adInfo" to adInfo.adInfoToJson().toString(),
                                "requestId" to requestId
                            )).execute()
                        }
                    }

                    SplashAdSpy.onAdClick(adInfo)

                }

                // Mirrors onAdClicked except that it does not reset the shake state and runs
                // AdCreativeClickTask. A change to the click report has to be made in both places.
                override fun onAdCreativeClick(view: View?, csjAd: TTNativeAd?) {
                    val requestId: String = csjAd?.mediaExtraInfo?.get("request_id")?.toString() ?: ""
                    SplashLog.d(
                        AdType.CSJ,
                        "CsjDrawFeedsAdFragment",
                        "点击 adSource:${adInfo?.adSource} slotId:${adInfo?.slotId} requestId:$requestId"
                    )

                    adInfo?.let { adInfo ->
                        //重置唤醒状态为未唤醒
                        adInfo.setAwakened(false)
                        val map = HashMap<String, String>()
                        map["ad_source"] = "" + adInfo.adSource
                        map["slotId"] = adInfo.slotId
                        map["adCategory"] = adInfo.category
                        map["location"] = adInfo.location
                        map["req_id"] = adInfo.localReqId
                        map["req_uid"] = adInfo.reqUid
                        map["ext"] = AdTrackerUtil.buildLaunchReport(backToFore, adInfo)

                        AdTracker.trackEvent("ad-2", map)
                        AdCoreLog.report(
                            adInfo.moduleType,
                            adInfo.moduleName,
                            AdEventType.Click,
                            adInfo.localReqId,
                            200,
                            "广告点击成功",
                            adInfo.logExtra
                        )
                        context?.let { ctx ->
                            AdCreativeClickTask(ctx, adInfo, AdMonitorParam.newClickBuilder().build(), AdType.CSJ, mapOf("adTypeName" to AdType.CSJ.displayName, "adInfo" to adInfo.adInfoToJson().toString(),
                                "requestId" to requestId)).execute()
                        }
                    }

                    SplashAdSpy.onAdClick(adInfo)
                }

                override fun onAdShow(csjAd: TTNativeAd?) {
                    SplashLog.d(
                        AdType.CSJ,
                        "CsjDrawFeedsAdFragment",
                        "曝光 adSource:${adInfo?.adSource} slotId:${adInfo?.slotId}"
                    )

                    // The exposure ext is built from the launch flag, the AdInfo and the current
                    // uptime; the SDK ad then appends its own extra info, and the plain JSON is
                    // kept when the callback gives no ad.
                    val originJson: String =
                        AdTrackerUtil.buildExposeReport(backToFore, adInfo, SystemClock.uptimeMillis())
                    val exposeExt: String = csjAd?.appendExtraInfo(originJson)?.toString() ?: originJson

                    // markExposed is called before the "ad-1" event and the cold-boot display time
                    // are recorded, so the AdInfo is flagged even if a later report call throws.
                    adInfo?.let { ad ->
                        ad.markExposed()
                        val map = HashMap<String, String>()
                        map["ad_source"] = "" + ad.adSource
                        map["slotId"] = ad.slotId
                        map["adCategory"] = ad.category
                        map["location"] = ad.location
                        map["req_id"] = ad.localReqId
                        map["req_uid"] = ad.reqUid
                        map["ext"] = exposeExt

                        AdTracker.trackEvent("ad-1", map)
                        //冷启动打开广告的曝光时间
                        ColdBootUtils.logAdDisplayTime()
                        AdCoreLog.report(
                            ad.moduleType,
                            ad.moduleName,
                            AdEventType.Exposure,
                            ad.localReqId,
                            200,
                            "广告曝光",
                            ad.logExtra
                        )
                    }

                    // Called even when adInfo is null, matching the click callbacks.
                    SplashAdSpy.onAdShow(adInfo)
                }
            })

            // 穿山甲注册监听器后执行
            //only DOWNLOAD_AD适用 app下载广告，下载状态监听
            if (interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                //设置下载状态监听
                csjDrawFeedAd.setActivityForDownloadApp(activity)
                // Attached after registerViewForInteraction and only for download-type ads. Only
                // the failed, finished and installed callbacks log anything, and they read adInfo
                // with !!, relying on the non-null check at the top of onCreateView.
                csjDrawFeedAd.setDownloadListener(object : TTAppDownloadListener {
                    override fun onDownloadActive(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        // 下载中
                    }

                    override fun onDownloadFailed(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        // 下载失败
                        SplashLog.d(
                            AdType.CSJ,
                            "CsjDrawFeedsAdFragment",
                            "onDownloadFailed adSource:${adInfo!!.adSource} totalBytes:$totalBytes currBytes:$currBytes fileName:$fileName appName:$appName"
                        )

                    }

                    override fun onDownloadPaused(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        //下载暂停
                    }

                    override fun onDownloadFinished(
                        totalBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        // 下载完成
                        SplashLog.d(
                            AdType.CSJ,
                            "CsjDrawFeedsAdFragment",
                            "onDownloadFinished adSource:${adInfo!!.adSource} totalBytes:$totalBytes fileName:$fileName appName:$appName"
                        )
                    }

                    override fun onInstalled(fileName: String, appName: String) {
                        //安装完成

                        SplashLog.d(
                            AdType.CSJ,
                            "CsjDrawFeedsAdFragment",
                            "onInstalled adSource:${adInfo!!.adSource} fileName:$fileName appName:$appName"
                        )

                    }

                    override fun onIdle() {
                        // 空闲
                    }
                })
            }

            if (isVideo) {
                // Every video callback is an empty handler, so playback progress and errors change
                // nothing on this page; the countdown and the delayed close run independently of
                // the video.
                csjDrawFeedAd.setVideoAdListener(object : TTFeedAd.VideoAdListener {
                    override fun onVideoLoad(ad: TTFeedAd?) {
                        //视频广告加载完成
                    }

                    override fun onVideoError(errorCode: Int, extraCode: Int) {
                        //视频广告加载失败
                    }

                    override fun onVideoAdStartPlay(ad: TTFeedAd?) {
                        //视频广告开始
                    }

                    override fun onVideoAdPaused(ad: TTFeedAd?) {
                        //视频广告暂停
                    }

                    override fun onVideoAdContinuePlay(ad: TTFeedAd?) {
                        //视频广告播放继续

                    }

                    override fun onProgressUpdate(current: Long, duration: Long) {
                        // 播放进度更新
                    }

                    override fun onVideoAdComplete(ad: TTFeedAd?) {
                        // 播放完成
                    }
                })

                // The SDK view's width and height are only logged; the container's own layout
                // decides the size.
                val adView = csjDrawFeedAd.adView
                val videoWidth = csjDrawFeedAd.adViewWidth
                val videoHeight = csjDrawFeedAd.adViewHeight
                SplashLog.d(
                    AdType.CSJ,
                    "CsjDrawFeedsAdFragment",
                    "videoWidth:$videoWidth videoHeight:$videoHeight"
                )

                // An Android view can have only one parent, so it is detached from any earlier
                // parent before being added. The container is cleared so it holds just this view,
                // and when adView is null the container stays empty.
                if (adView != null) {
                    if (adView.parent != null) {
                        (adView.parent as ViewGroup).removeView(adView)
                    }
                    yqAdVideo?.removeAllViews()
                    yqAdVideo?.addView(adView)
                }
            }

            // Shake UI, the guide animation with the shake layout and notice text, is shown
            // exactly when splashExtra exists.
            if (isShakeShow) {
                shakeGuideAnimView.visibility = View.VISIBLE
                shakeLayout.visibility = View.VISIBLE
                // The notice text from the AdInfo replaces the layout's default text only when it
                // is non-empty.
                if (adInfo != null) {

                    adInfo?.let { ad ->
                        if (!TextUtils.isEmpty(ad.shakeNotice)) {
                            yqDesc.text = ad.shakeNotice
                        }
                    }

                }
                shakeGuideAnimView.playAnimation()
                // -1 is ValueAnimator.INFINITE, so the guide animation loops until the view goes
                // away.
                shakeGuideAnimView.repeatCount = -1
            }

            // 是否展示倒计时
            val isShowCountDown: Boolean = SplashAdCountDownTester().let { tester ->
                if (tester.isEnabled()) {
                    // When the tester is enabled its choice overrides the server config; otherwise
                    // only a config value of exactly 1 shows the countdown.
                    tester.isShowCountDown()
                } else {
                    AdConfigManager.getInstance().showCountDown == 1
                }
            }

            // The countdown area is 64.5dp wide when the progress ring is shown and 52dp when it
            // is not. The params are set back on the view so the new width is applied.
            countdownVideoLogoLayout.layoutParams.apply {
                if (isShowCountDown) {
                    progressView!!.visibility = View.VISIBLE
                    width = AndroidHelper.dp2px(64.5f)
                } else {
                    progressView!!.visibility = View.GONE
                    width = AndroidHelper.dp2px(52.0f)
                }
            }.also {
                countdownVideoLogoLayout.layoutParams = it
            }

            // This runs on the view's own queue, not on mainHandler, so onDestroyView does not
            // remove it; the guard makes it skip when the fragment is detached or the activity is
            // destroyed.
            progressView!!.postDelayed({
                if (!isAdded || AndroidHelper.isActivityDestroyed(activity)) return@postDelayed
                progressView?.startCountDown(AdConfigManager.getInstance().splashDuration)
            }, 1000L)

            // A skip tap stops the countdown, closes the page and then reports the skip to the
            // vendor's tracker, plus event "z3-1", when adInfo is present.
            countdownVideoLogoLayout.setOnClickListener {
                progressView!!.cancelAnimation()
                finishDelayed(0)
                // 跳过按钮点击上报
                adInfo?.apply {
                    AdInfoConvertTools.trackSkip(this, MMATracking.getVendorName(adSource))
                    AdTracker.trackEvent("z3-1", null)
                }
            }


            // The auto close adds the same 1000 as the countdown's start delay, so with a
            // splashDuration of 5000 the close is scheduled at 6000, when the countdown that began
            // at 1000 runs out.
            finishDelayed(AdConfigManager.getInstance().splashDuration + 1000)

            // 设置广告hint
            adInfo?.splashExtra?.let {
                val isAggregationAd = adInfo?.aggregationType == 1
                val isShowAdMasterName = TextUtils.isEmpty(it.adMasterName).not()
                yqAdHint.visibility = if (isAggregationAd) View.VISIBLE else View.GONE
                yqAdMasterName.text = it.adMasterName
                yqAdMasterName.visibility = if (isShowAdMasterName) View.VISIBLE else View.GONE
            }

            // 缓存广告图片
            if (!imageUrl.isNullOrEmpty()) {
                // yqAdImg is non-null here by the same container checks; the logo view is passed
                // along with the image target.
                AdvCacheUtils.cacheImage(yqAdImg!!, imageUrl, adInfo, adLogo)
            }

            // When costTimeSeconds is positive, one report is posted after that many seconds. For
            // example, 3 gives a 3000 ms delay and a "costtime" of "3000".
            if (adInfo!!.costTimeSeconds > 0) {
                mainHandler.postDelayed({
                    if (YQAdSdk.isReportEnabled) {
                        // The cost time is marked as reported before event "ad-47" is sent, and
                        // only when reporting is enabled at the moment the task runs.
                        adInfo!!.markCostTimeReported()
                        val m = HashMap<String, String>()
                        m["ad_source"] = adInfo!!.adSource.toString() + ""
                        m["slotId"] = adInfo!!.slotId
                        m["adCategory"] = adInfo!!.category
                        m["location"] = adInfo!!.location
                        m["req_id"] = adInfo!!.localReqId
                        m["req_uid"] =
                            if (adInfo!!.adItem != null) adInfo!!.adItem.reqUid else ""
                        m["costtime"] = (adInfo!!.costTimeSeconds.toLong() * 1000).toString() + ""
                        AdTracker.trackEvent("ad-47", m)
                    }
                }, adInfo!!.costTimeSeconds.toLong() * 1000)
            }

            // 按钮 lottie 动画
            SplashAdButtonAnimManager(lottieBackground).start()

        } catch (e: Exception) {
            SplashLog.e(AdType.CSJ, "CsjDrawFeedsAdFragment", "onCreateView err:$e")
            finishDelayed(0)
        }

        return rootViewGroup
    }

    /**
     * Initialised at construction even though it is declared after onCreateView. It carries only
     * the cost-time report, so clearing it in onDestroyView cancels that report if the page closes
     * first.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Teardown order: drop pending cost-time work, stop the countdown animation, then release the
     * SDK ad.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacksAndMessages(null)
        progressView?.cancelAnimation()
        drawFeedAd?.destroy()
    }


    companion object {
        /**
         * Only backToFore goes into the arguments Bundle; the SDK ad and the AdInfo are set on
         * fields directly, so after system recreation they are null and onCreateView closes the
         * page at once.
         */
        @JvmStatic
        fun newInstance(
            adType: AdType,
            csjDrawFeedAd: TTDrawFeedAd?,
            adInfo: AdInfo?,
            backToFore: Boolean
        ): CsjDrawFeedsAdFragment {
            val fragment = CsjDrawFeedsAdFragment()
            val args = Bundle()
            args.putBoolean("isBackToFore", backToFore)
            fragment.arguments = args
            fragment.drawFeedAd = csjDrawFeedAd
            fragment.adInfo = adInfo
            fragment.currentAdInfo = adInfo
            fragment.backToFore = backToFore
            return fragment
        }
    }
}
