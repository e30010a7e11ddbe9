/*
 * Shows a feed-format ad from the TTFeedAd SDK as a timed splash screen and reports its events.
 * `newInstance` hands the ad and its `AdInfo` to the fragment, and `onCreateView` then builds the
 * whole screen. It picks an image or video area from the display mode, registers the clickable and
 * shake views with the SDK, and sends exposure and click reports from the SDK callbacks. It also
 * starts a countdown and schedules `finishAd` to close the ad. Any missing data or thrown
 * exception ends the ad at once through `finishAd(0)`, and `onDestroyView` cancels the pending
 * callbacks and destroys the SDK ad.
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
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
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
import com.netease.yq.common.adsdk.feeds.framework.ext.buildCsjExt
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

/**
 * Splash fragment that renders one feed ad; it relies on `finishAd` from the base class to close
 * itself, either after the scheduled delay or at once.
 */
class CsjFeedsAdFragment : BaseSdkDspAdvFragment() {

	/**
	 * Set only by `newInstance`, never restored from arguments, so a fragment recreated by the
	 * system sees null here and `onCreateView` ends the ad straight away.
	 */
	private var feedAd: TTFeedAd? = null
	/**
	 * Same object that `newInstance` also assigns to the base class `adInfo`; every report in this
	 * fragment reads its fields from here.
	 */
	private var adInfo8: AdInfo? = null

	/**
	 * Passed into the launch and exposure report builders so those reports can tell a return from
	 * background apart from a cold start.
	 */
	private var backToFore = false

	/**
	 * Main-thread handler used only for the delayed duration report; `onDestroyView` clears it so
	 * that report never runs after the view is gone.
	 */
	private val handler = Handler(Looper.getMainLooper())

	/**
	 * Cancels the pending handler work and the countdown animation before destroying the SDK ad,
	 * so no callback touches views that no longer exist.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		handler.removeCallbacksAndMessages(null)
		progressView?.let {
			it.cancelAnimation()
		}

		feedAd?.destroy()
	}

	/**
	 * Assigned during `onCreateView`; it stays null if the view was never built, which the safe
	 * calls in `onDestroyView` and `refreshProgress` allow for.
	 */
	private var progressView: AdvVerticalProgressView? = null

	/**
	 * Runs one second after view creation; the guard stops the countdown from starting once the
	 * fragment is detached or its activity destroyed.
	 */
	private fun refreshProgress() {
		if (!isAdded || AndroidHelper.isActivityDestroyed(activity)) return
		progressView?.startCountDown(AdConfigManager.instance.delayMs)
	}

	/**
	 * Bound to the top skip area, so it runs only after `onCreateView` has set `progressView`; it
	 * closes the ad with no delay and then sends the skip event.
	 */
	private fun onSkipClick(view: View) {
		progressView!!.cancelAnimation()
		finishAd(0)
		//跳过埋点
		adInfo8?.let {
			val vendorName = MMATracking.getVendorName(it.adSource)
			AdInfoConvertTools.fillClickParams(it, vendorName)
			AdTracker.trackEvent("z3-1", null)
		}
	}

	/**
	 * Debug builds only. `duration` is in seconds, so a duration of 5 gives `costtime` = `"5000"`,
	 * matching the `duration * 1000` ms delay used to schedule this call.
	 */
	private fun reportAdDuration() {
		if (!YQAdSdk.isDebug) return
		adInfo8!!.stopAdTimer()
		val paramMap = HashMap<String, String>()
		paramMap["ad_source"] = "" + adInfo8!!.adSource
		paramMap["slotId"] = adInfo8!!.slotId
		paramMap["adCategory"] = adInfo8!!.category
		paramMap["location"] = adInfo8!!.location
		paramMap["req_id"] = adInfo8!!.localReqId
		paramMap["req_uid"] = if (adInfo8!!.adItem != null) adInfo8!!.adItem.reqUid else ""
		paramMap["costtime"] = "" + adInfo8!!.duration * 1000
		AdTracker.trackEvent("ad-47", paramMap)
	}

	/**
	 * Builds and wires the splash view. Every early exit still returns the inflated root, so the
	 * caller always gets a view even when the ad is closed at once.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.yq_ad_fragment_csj_feeds_adv, container, false)
		val rootView = root as ViewGroup
		try {
			val csjAd = feedAd
			// Without both the SDK ad and its info nothing can be shown or reported, so the ad is
			// closed with no delay.
			if (csjAd == null || adInfo8 == null) {
				finishAd(0)
				return rootView
			}
			//当前是否是视频
			val isVideo = AggregationAdUtil.isCsjSpecialImage(csjAd)
			//用来标识广告类型
			val imageMode = csjAd.imageMode
			//获取广告的标题信息
			val title = csjAd.title
			//图片地址
			var url: String? = null
			// Only the first image is used, and only if the SDK marks it valid; otherwise `url`
			// stays null and the background load and the later `bindAd` see no address.
			val imageList = csjAd.imageList
			if (!imageList.isNullOrEmpty()) {
				val image = imageList.first()
				if (image.isValid) {
					url = image.imageUrl
				}
			}
			val interactionType = csjAd.interactionType
			val interactionText = AggregationAdUtil.getInteractionButtonText(csjAd)
			progressView = rootView.findViewById(R.id.progress)
			val adMainTitle = rootView.findViewById<TextView>(R.id.ad_main_title)
			val adImageAboveLogo = rootView.findViewById<ImageView>(R.id.adv_image_above_logo)
			val adVideoAboveLogo = rootView.findViewById<FrameLayout>(R.id.adv_video_above_logo)
			val adImageBackground = rootView.findViewById<ImageView>(R.id.adv_image_background)
			val adVideo = rootView.findViewById<FrameLayout>(R.id.adv_video)
			val adAppLogo = rootView.findViewById<View>(R.id.app_logo)
			val jumpBtn = rootView.findViewById<TextView>(R.id.jump_btn)
			val jumpBtnLayout = rootView.findViewById<ViewGroup>(R.id.jump_btn_layout)
			val shakeAnim = rootView.findViewById<LottieAnimationView>(R.id.shake_guide_anim)
			val shakeLayout = rootView.findViewById<ViewGroup>(R.id.shake_layout)
			val shakeNotice = rootView.findViewById<TextView>(R.id.shake_notice)
			val imageTopLayout = rootView.findViewById<ViewGroup>(R.id.image_top_layout)
			val adHint = rootView.findViewById<TextView>(R.id.ad_hint)
			val adMasterName = rootView.findViewById<TextView>(R.id.ad_master_name)
			val lottieButtonBg = rootView.findViewById<LottieAnimationView>(R.id.lottie_background)

			// With no splash extension the ad uses mode 1 and shows no shake prompt. With an
			// extension, the shake animation and the shake report start before any view is set up.
			var nonFullScreenMode = 1
			var shake = false
			if (adInfo8?.splashExt != null) {
				nonFullScreenMode = adInfo8!!.splashExt.nonFullScreenMode
				shake = true
				adInfo8!!.splashExt.playShakeAnim()
				adInfo8!!.adItem.extraData!!.reportShake()
			}

			Log.d("CsjFeedsAdFragment", "[广告图片]url=$url ")
			Log.d("CsjFeedsAdFragment", "[广告图片]nonFullScreen=$nonFullScreenMode")
			Log.d("CsjFeedsAdFragment", "[广告图片]isVideo=$isVideo")

			// The display mode picks the image view and video container; an unknown mode leaves both unset
			var imageView: ImageView? = null
			val videoContainer: FrameLayout? = when (nonFullScreenMode) {
				0 -> {
					imageView = adImageAboveLogo
					adImageAboveLogo.visibility = View.GONE
					adVideoAboveLogo.visibility = View.GONE
					adVideo.visibility = View.VISIBLE
					adAppLogo.visibility = View.VISIBLE
					adVideo
				}

				// Mode 1 shows the image or video above the app logo, using the smaller above-logo
				// container instead of the full-size one.
				1 -> {
					imageView = adImageAboveLogo
					adImageAboveLogo.visibility = View.VISIBLE
					adVideoAboveLogo.visibility = View.VISIBLE
					adVideo.visibility = View.GONE
					adAppLogo.visibility = View.VISIBLE
					adVideoAboveLogo
				}

				// Mode 2 matches mode 0 but also hides the app logo.
				2 -> {
					imageView = adImageAboveLogo
					adImageAboveLogo.visibility = View.GONE
					adVideoAboveLogo.visibility = View.GONE
					adVideo.visibility = View.VISIBLE
					adAppLogo.visibility = View.GONE
					adVideo
				}

				else -> null
			}

			// The ad is closed when the container its kind of content needs is missing, which
			// happens only for a mode outside 0 to 2.
			if (isVideo) {
				if (videoContainer == null) {
					finishAd(0)
					return root
				}
			} else {
				if (imageView == null) {
					finishAd(0)
					return root
				}
			}

			var clickViews = ArrayList<View>()
			var shakeViews = ArrayList<View>()
			val creativeViews = ArrayList<View>()
			// Every known mode sets both `imageView` and `videoContainer`, so after the guard
			// above both are non-null and only one of them is made visible.
			if (isVideo) {
				videoContainer!!.visibility = View.VISIBLE
				imageView!!.visibility = View.GONE
			} else {
				imageView!!.visibility = View.VISIBLE
				videoContainer!!.visibility = View.GONE
			}
			// The background is loaded from the first image URL at full screen size whether the ad
			// is an image or a video.
			AdImageViewUtils.loadImage(adImageBackground, AdType.CSJ, url, AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx())
			if (isVideo) {
				clickViews.add(videoContainer!!)
			} else {
				clickViews.add(imageView!!)
			}
			// The shake layout is registered as the shake view, and no creative views are passed,
			// so `onAdCreativeClick` depends on the SDK's own handling.
			shakeViews.add(shakeLayout)

			// The SDK tracks taps on the registered views and its own exposure, and reports them
			// through the listener below.
			csjAd.registerViewForInteraction(rootView,
				clickViews,
				shakeViews,
				creativeViews,
				null,
				object : TTNativeAd.AdInteractionListener {
					override fun onAdClicked(view: View?, ad: TTNativeAd?) {
						resetShake()
						// Takes the SDK `request_id` from the ad's extra info when present,
						// otherwise an empty string, and passes it along in the click task's extra
						// info.
						val requestId = if (ad?.mediaExtraInfo != null && ad.mediaExtraInfo["request_id"] != null) ad.mediaExtraInfo["request_id"].toString() else ""
						// Log of the click.
						SplashLog.d(AdType.CSJ, "CsjFeedsAdFragment", "点击 adSource:${adInfo8?.adSource} slotId:${adInfo8?.slotId ?: null} requestId:$requestId")
						adInfo8?.let {
							it.setClicked(false)
							val paramMap = HashMap<String, String>()
							paramMap["ad_source"] = it.adSource.toString()
							paramMap["slotId"] = it.slotId
							paramMap["adCategory"] = it.category
							paramMap["location"] = it.location
							paramMap["req_id"] = it.localReqId
							paramMap["req_uid"] = it.reqUid
							paramMap["ext"] = AdTrackerUtil.buildLaunchReport(backToFore, adInfo8)
							AdTracker.trackEvent("ad-2", paramMap)
							// The click is reported twice, once as tracker event ad-2 with a
							// launch report in `ext` and once through the core log, before the
							// click task runs.
							AdCoreLog.report(it.moduleType, it.moduleId, AdEventType.Click, it.localReqId, 200, "广告点击成功", it.extra)

							context?.let { ctx ->
								val monitorParam = AdMonitorParam.newClickBuilder().build()
								val extInfo = mapOf("adTypeName" to AdType.CSJ.displayName, "adInfo" to adInfoToJson(it).toString(), "requestId" to requestId)
								// The click task needs a context, so a click that arrives after
								// the fragment has detached sends the reports above but starts no
								// task.
								AdClickTask(ctx, it, monitorParam, AdType.CSJ, extInfo).execute()
							}

						}
						SplashAdSpy.onClick(adInfo8)
					}

					// Same reporting as `onAdClicked`; the only difference is that it runs
					// `AdCreativeClickTask` instead of `AdClickTask`.
					override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
						resetShake()
						val requestId = if (ad?.mediaExtraInfo != null && ad.mediaExtraInfo["request_id"] != null) ad.mediaExtraInfo["request_id"].toString() else ""
						SplashLog.d(AdType.CSJ, "CsjFeedsAdFragment", "点击 adSource:${adInfo8?.adSource} slotId:${adInfo8?.slotId ?: null} requestId:$requestId")

						adInfo8?.let {
							it.setClicked(false)
							val paramMap = HashMap<String, String>()
							paramMap["ad_source"] = it.adSource.toString()
							paramMap["slotId"] = it.slotId
							paramMap["adCategory"] = it.category
							paramMap["location"] = it.location
							paramMap["req_id"] = it.localReqId
							paramMap["req_uid"] = it.reqUid
							paramMap["ext"] = AdTrackerUtil.buildLaunchReport(backToFore, adInfo8)
							AdTracker.trackEvent("ad-2", paramMap)
							AdCoreLog.report(it.moduleType, it.moduleId, AdEventType.Click, it.localReqId, 200, "广告点击成功", it.extra)

							context?.let { ctx ->
								val monitorParam = AdMonitorParam.newClickBuilder().build()
								val extInfo = mapOf("adTypeName" to AdType.CSJ.displayName, "adInfo" to adInfoToJson(it).toString(), "requestId" to requestId)
								AdCreativeClickTask(ctx, it, monitorParam, AdType.CSJ, extInfo).execute()
							}

						}
						SplashAdSpy.onClick(adInfo8)
					}

					// Reports the exposure: the ext is built with the current uptime, then
					// replaced by the SDK-enriched version whenever `buildCsjExt` returns
					// non-null.
					override fun onAdShow(ad: TTNativeAd?) {
						SplashLog.d(AdType.CSJ, "CsjFeedsAdFragment", "曝光 adSource:${adInfo8?.adSource} slotId:${adInfo8?.slotId}")

						val currentUptimeMillis = SystemClock.uptimeMillis()
						var exposureReportExt = AdTrackerUtil.buildExposeReport(backToFore, adInfo8, currentUptimeMillis)

						if (ad != null) {
							exposureReportExt = ad.buildCsjExt(exposureReportExt)?.toString() ?: exposureReportExt
						}

						adInfo8?.let {
							it.markExposed()
							val paramMap = HashMap<String, String>()
							paramMap["ad_source"] = it.adSource.toString()
							paramMap["slotId"] = it.slotId
							paramMap["adCategory"] = it.category
							paramMap["location"] = it.location
							paramMap["req_id"] = it.localReqId
							paramMap["req_uid"] = it.reqUid
							paramMap["ext"] = exposureReportExt
							AdTracker.trackEvent("ad-1", paramMap)
							//这里进行一次广告曝光设置
							ColdBootUtils.logAdDisplayTime()

							AdCoreLog.report(it.moduleType, it.moduleId, AdEventType.Exposure, it.localReqId, 200, "广告曝光", it.extra)
						}
						SplashAdSpy.onShow(adInfo8)
					}
				})


			// Download-type ads get the activity and a listener; only the failed, finished and
			// installed events are logged, and the others do nothing.
			if (interactionType == 4) {
				csjAd.setActivityForDownloadApp(activity)
				csjAd.setDownloadListener(object : TTAppDownloadListener {
					override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
					}

					override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
						SplashLog.d(AdType.CSJ, "CsjFeedsAdFragment", "onDownloadFailed adSource:${adInfo8!!.adSource} totalBytes:${totalBytes} currBytes:${currBytes} fileName:${fileName} appName:${appName}")
					}

					override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
						SplashLog.d(AdType.CSJ, "CsjFeedsAdFragment", "onDownloadFinished adSource:${adInfo8!!.adSource} totalBytes:${totalBytes} fileName:${fileName} appName:${appName}")
					}

					override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
					}

					override fun onIdle() {
					}

					override fun onInstalled(fileName: String, appName: String) {
						SplashLog.d(AdType.CSJ, "CsjFeedsAdFragment", "onInstalled adSource:${adInfo8!!.adSource} fileName:${fileName} appName:${appName}")
					}
				})
			}

			// Video callbacks are all no-ops; the listener is only registered. The SDK ad view is
			// then moved into the chosen container.
			if (isVideo) {
				csjAd.setVideoAdListener(object : TTFeedAd.VideoAdListener {

					override fun onVideoLoad(ad: TTFeedAd?) {
					}

					override fun onVideoError(errCode: Int, extraCode: Int) {
					}

					override fun onVideoAdStartPlay(ad: TTFeedAd?) {
					}

					override fun onVideoAdPaused(ad: TTFeedAd?) {
					}

					override fun onVideoAdContinuePlay(ad: TTFeedAd?) {
					}

					override fun onProgressUpdate(current: Long, duration: Long) {
					}

					override fun onVideoAdComplete(ad: TTFeedAd?) {
					}
				})
				val adView = csjAd.adView
				val videoWidth = csjAd.adViewWidth
				val videoHeight = csjAd.adViewHeight
				SplashLog.d(AdType.CSJ, "CsjFeedsAdFragment", "videoWidth:$videoWidth videoHeight:$videoHeight")

				// A view can have only one parent, and Android throws if it is added while still
				// attached, so the ad view is detached first and the container emptied.
				if (adView != null) {
					if (adView.parent != null) {
						(adView.parent as ViewGroup).removeView(adView)
					}
					videoContainer!!.removeAllViews()
					videoContainer.addView(adView)
				}
			}

			// The shake hint shows the ad's own text when it has one and otherwise keeps the
			// layout's default; the guide animation then loops without end.
			if (shake) {
				shakeAnim.visibility = View.VISIBLE
				shakeLayout.visibility = View.VISIBLE
				if (adInfo8 != null && !TextUtils.isEmpty(adInfo8!!.shakeText)) {
					shakeNotice.text = adInfo8!!.shakeText
				}
				shakeAnim.playAnimation()
				shakeAnim.repeatCount = -1
			}

			val countTester = SplashAdCountDownTester()
			// A test override, when enabled, takes precedence over the config. In count mode the
			// progress bar is shown and the skip area widened from 52dp to 64.5dp to fit it.
			val countMode = if (countTester.isEnabled) countTester.value else AdConfigManager.instance.displayMode == 1
			val imageTopLayoutParams = imageTopLayout.layoutParams
			if (countMode) {
				progressView!!.visibility = View.VISIBLE
				imageTopLayoutParams.width = AndroidHelper.dp2px(64.5f)
			} else {
				progressView!!.visibility = View.GONE
				imageTopLayoutParams.width = AndroidHelper.dp2px(52f)
			}
			imageTopLayout.layoutParams = imageTopLayoutParams

			// The countdown starts after one second and `finishAd` fires at 1000 + `delayMs`, so
			// with a `delayMs` of 3000 the bar runs from 1 s to 4 s and ends as the ad closes.
			progressView!!.postDelayed({ this.refreshProgress() }, 1000)
			imageTopLayout.setOnClickListener { view1: View -> this.onSkipClick(view1) }
			finishAd(1000 + AdConfigManager.instance.delayMs)
			// The ad hint shows only when `isShowTitle` is 1, and the advertiser name only when it
			// is non-empty.
			if (adInfo8?.splashExt != null) {
				val showTitle = adInfo8!!.splashExt.isShowTitle == 1
				val showMasterName = !TextUtils.isEmpty(adInfo8!!.splashExt.masterName)

				adHint.visibility = if (showTitle) View.VISIBLE else View.GONE
				adMasterName.text = adInfo8!!.splashExt.masterName
				adMasterName.visibility = if (showMasterName) View.VISIBLE else View.GONE
			}
			// The cache binding runs only for ads that have an image URL.
			if (!url.isNullOrEmpty()) {
				AdvCacheUtils.bindAd(adImageAboveLogo, url, adInfo8, adAppLogo)
			}
			// The duration report is scheduled only for a positive duration; `onDestroyView`
			// cancels it if the view goes away first.
			if (adInfo8!!.duration > 0) {
				handler.postDelayed({ this.reportAdDuration() }, adInfo8!!.duration * 1000L)
			}
			SplashAdButtonAnimManager(lottieButtonBg).start()
		} catch (e: Exception) {
			SplashLog.e(AdType.CSJ, "CsjFeedsAdFragment", "onCreateView err:$e")
			finishAd(0)
		}
		return root
	}

	companion object {
		/**
		 * Only the return-from-background flag goes into the arguments; the SDK ad and its info
		 * live only in fields, so they do not survive recreation of the fragment.
		 */
		@JvmStatic
		fun newInstance(
			adType: AdType,
			csjAd: TTFeedAd?,
			adInfo: AdInfo?,
			isBackToFore: Boolean
		): CsjFeedsAdFragment {
			val fragment = CsjFeedsAdFragment()
			val args = Bundle()
			args.putBoolean("isBackToFore", isBackToFore)
			fragment.arguments = args
			fragment.feedAd = csjAd
			fragment.adInfo8 = adInfo
			fragment.adInfo = adInfo
			fragment.backToFore = isBackToFore
			return fragment
		}
	}
}
