/*
 * Loads one Meishu interstitial ad for a slot and reports it, together with its loader and extra,
 * as an MSInterstitialTaskResult. execute checks the slot id on the calling thread and posts the
 * rest to the main looper. There, SDK initialization and an Activity context are checked before an
 * InterstitialAdLoader is built, stored in a field and started. The listener turns the ad's string
 * price into an integer and checks it against the AdInfo. It then either reports success and
 * tracks ad-66, or reports failure and tracks ad-77. Apart from the slot id check, every result
 * arrives after execute has returned.
 */
package com.netease.yq.common.adsdk.feeds.framework.ms

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.meishu.sdk.core.ad.MsAdSlot
import com.meishu.sdk.core.ad.interstitial.InterstitialAd
import com.meishu.sdk.core.ad.interstitial.InterstitialAdEventListener
import com.meishu.sdk.core.ad.interstitial.InterstitialAdLoader
import com.meishu.sdk.core.utils.AdErrorInfo
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil
import com.netease.yq.common.adsdk.dsp.meishu.MSAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.track.AdTracker
import org.json.JSONObject

class MSInterstitialTask(context: Context,
                         category: String?,
                         insertedPos: Int,
                         ad: AdInfo?,
                         private val mSlotId: String?,
                         logger: PageWork.Logger,
                         private val extra: JSONObject?)
    : Task(context, category, insertedPos, ad, logger) {

    /**
     * Bound to the main looper, so the posted block, including loader construction and loadAd,
     * runs on the main thread whatever thread calls execute.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Assigned before loadAd, so onAdReady reads the loader that produced the ad and passes it
     * into the result. A later execute on the same task replaces it.
     */
    private var loader: InterstitialAdLoader? = null

    override fun execute(callback: Callback) {
        val tag = "MSInterstitialTask-${getCategory()}"
        // An empty or null slot id fails synchronously with 1357001. Every other outcome is
        // delivered from the posted block.
        if (mSlotId.isNullOrEmpty()) {
            callback.onFailure(MSInterstitialTaskResult.ofError(getPosition(), getAdInfo(), 1357001, null))
            return
        } else {
            getLogger().log(AdType.MS, tag, "slotId:" + mSlotId + " initialized:" + MSAdManager.isInitialized())
            handler.post {
                // Initialization is checked again when the block runs, not only when logged above,
                // and failure uses 1357003.
                if(!MSAdManager.isInitialized()) {
                    callback.onFailure(MSInterstitialTaskResult.ofError(getPosition(), getAdInfo(), 1357003, null))
                    return@post
                }
                val msAdSlot = MsAdSlot.Builder()
                    .setPid(mSlotId)
                    .setFetchCount(1)
                    .build()

                // The loader needs an Activity, so any other Context fails with 1357006 before a
                // request is made.
                if(getContext() !is Activity) {
                    callback.onFailure(MSInterstitialTaskResult.ofError(getPosition(), getAdInfo(), 1357006, "context is not activity" ))
                    return@post

                }
                loader = InterstitialAdLoader(getContext() as Activity, msAdSlot, object: InterstitialAdEventListener {
                    override fun onAdReady(interstitialAd: InterstitialAd?) {
                        AdLog.info("MSInterstitialTask","美数插屏广告onAdReady")

                        val ecpm = interstitialAd?.data?.ecpm
                        // A missing or non-numeric ecpm counts as 0. A fractional price is
                        // truncated, for example "12.9" becomes 12.
                        val ecpmValue = ecpm?.toBigDecimalOrNull()?.toInt() ?: 0

                        // A rejected price fails with 1357010 and an empty message, and the ad is
                        // not delivered.
                        if(checkEcpmValid(getAdInfo(), ecpmValue))  {
                            AdLog.info("MSInterstitialTask","美数插屏广告价格合法，填充成功")

                            // applyEcpm is called on the nullable AdInfo directly, so it accepts a
                            // null receiver. The integer price is written before the result is
                            // built.
                            getAdInfo().applyEcpm(ecpmValue)

                            // The callback fires before the ad-66 fill report, so the caller
                            // already holds the result when tracking runs.
                            callback.onSuccess(MSInterstitialTaskResult.ofSuccess(getPosition(), interstitialAd, loader, getAdInfo(), extra))

                            //广告填充上报
                            getAdInfo()?.let {
                                // The fill report copies the AdInfo's identifying fields and puts
                                // a serve report in ext. It is skipped when there is no AdInfo.
                                val eventMap= HashMap<String,String>()
                                eventMap["ad_source"] = it.adSource.toString()
                                eventMap["slotId"] = it.slotId
                                eventMap["req_uid"] = it.reqUid
                                eventMap["adCategory"] = it.category
                                eventMap["location"] = it.location
                                eventMap["req_id"] = it.localReqId
                                eventMap["ext"] = (AdTrackerUtil.buildServeReport(it))
                                AdTracker.trackEvent("ad-66", eventMap)
                            }
                        } else {
                            AdLog.info("MSInterstitialTask","美数插屏广告价格为0，填充不成功")
                            callback.onFailure(MSInterstitialTaskResult.ofError(getPosition(), getAdInfo(), 1357010, ""))

                            getAdInfo()?.let {
                                val eventMap= HashMap<String,String>()
                                eventMap["ad_source"] = it.adSource.toString()
                                eventMap["slotId"] = it.slotId
                                eventMap["adCategory"] = it.category
                                eventMap["location"] = it.location
                                eventMap["req_id"] = it.localReqId
                                eventMap["req_uid"] = it.reqUid
                                // ext carries the same code 1357010 and empty message that the
                                // callback receives.
                                eventMap["ext"] = (AdTrackerUtil.buildServerErrorReport(1357010, "", it))
                                AdTracker.trackEvent("ad-77", eventMap)
                            }
                        }
                    }

                    // p0 may be null, in which case its fields print as null in both the log and
                    // the failure message.
                    override fun onAdError(p0: AdErrorInfo?) {
                        AdLog.error("MSInterstitialTask","美数插屏广告onAdError："+p0?.code+"  "+p0?.errorType+"  "+p0?.message)
                        getAdInfo()?.let {
                            val eventMap= HashMap<String,String>()
                            eventMap["ad_source"] = it.adSource.toString()
                            eventMap["slotId"] = it.slotId
                            eventMap["adCategory"] = it.category
                            eventMap["location"] = it.location
                            eventMap["req_id"] = it.localReqId
                            eventMap["req_uid"] = it.reqUid
                            // The report is sent before onFailure, with code 1357002 and an empty
                            // message. The callback message instead carries the SDK's code, type
                            // and message.
                            eventMap["ext"] = (AdTrackerUtil.buildServerErrorReport(1357002, "", it))
                            AdTracker.trackEvent("ad-77", eventMap)
                        }
                        callback.onFailure(MSInterstitialTaskResult.ofError(getPosition(), getAdInfo(), 1357002, "onAdError：${p0?.code}  ${p0?.errorType}  ${p0?.message}"))
                    }
                })
                //加载广告
                loader?.loadAd()
            }
        }
    }

    override fun getTaskName(): String {
        return "MSInterstitialTask"
    }

    override fun getAdSource(): Int {
        return getAdInfo()?.adSource?:-1
    }

    companion object
}
