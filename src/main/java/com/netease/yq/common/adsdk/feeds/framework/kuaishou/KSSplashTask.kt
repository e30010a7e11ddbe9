/*
 * Requests one Kuaishou splash ad for a slot and reports the outcome to the task callback as a
 * KSSplashTaskResult. Boot parameters are parsed from extra once, at construction. execute checks
 * the slot id, SDK initialization and the load manager in that order, each failing with its own
 * code, and then loads asynchronously. The load listener stores the returned ad, checks its price
 * against the AdInfo, writes the integer price back to the AdInfo and puts the ad and the listener
 * list into the result. Each listener branch ends in one onSuccess or onFailure call, except
 * onRequestResult, which only logs.
 */
package com.netease.yq.common.adsdk.feeds.framework.kuaishou

import android.content.Context
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.dsp.kuaishou.KSAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

/*
* @类名称：KSSplashTask
* @类描述：快手开屏task
* */
class KSSplashTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, private val mSlotId: String?, extra: JSONObject?, logger: PageWork.Logger) : Task(context, category, insertedPos, ad, logger) {

    /**
     * Holds the last ad given to onSplashScreenAdLoad. It is set before the price check, so an ad
     * rejected for its price still stays here.
     */
    private var splashAd: KsSplashScreenAd? = null
    /**
     * The same list object is passed into every success result built by this task.
     */
    private val listeners = mutableListOf<KsLoadManager.SplashScreenAdListener>()

    private val hotBoot : Boolean //是否是热启动
    private val secondValue : Int
    private val thirdValue : Int

    init {
        // The first element of the parsed triple becomes hotBoot, which appears in the log tag.
        val parseBootParams = AggregationAdUtil.parseBootParams(extra)
        hotBoot = parseBootParams.first
        secondValue = parseBootParams.second
        thirdValue = parseBootParams.third
    }

    override fun execute(callback: Callback) {
        // Combines category, position and hotBoot, for example
        // KSSplashTask-feed-pos(2)-hotBoot(false).
        val TAG = "KSSplashTask-" + getCategory() + "-pos(" + getPosition() + ")-hotBoot(" + hotBoot + ")"
        // A null or empty slot id fails at once with 1357001 and a null message, before any
        // logging or SDK call.
        if (mSlotId.isNullOrEmpty()) {
            callback.onFailure(KSSplashTaskResult.ofError(getPosition(), getAdInfo(), 1357001, null))
            return
        }
        getLogger().log(AdType.KS, TAG, "execute slotId:" + mSlotId + " initialized:" + KSAdManager.isInitialized())
        if (KSAdManager.isInitialized()) {
            // The slot id must parse as a decimal long here. Any other text makes parseLong throw
            // NumberFormatException out of execute instead of reaching the callback.
            val scene = KsScene.Builder(java.lang.Long.parseLong(mSlotId))
                .width(AndroidHelper.getScreenWidthDp().toInt())
                .height(AndroidHelper.getScreenHeightDp().toInt())
                .build()
            // A missing load manager fails with 1357000, the same code used for load errors and
            // rejected ads. Only the message tells these cases apart.
            if (KsAdSDK.getLoadManager() != null) {
                KsAdSDK.getLoadManager().loadSplashScreenAd(scene, object : KsLoadManager.SplashScreenAdListener {
                    override fun onError(code: Int, msg: String?) {
                        getLogger().log(AdType.KS, TAG, "快手开屏 onError $code $msg")
                        callback.onFailure(KSSplashTaskResult.ofError(getPosition(), getAdInfo(), 1357000, "快手开屏 onError $code $msg"))
                    }

                    override fun onSplashScreenAdLoad(splashScreenAd: KsSplashScreenAd?) {
                        getLogger().log(AdType.KS, TAG, "快手开屏 onSplashScreenAdLoad")
                        if (splashScreenAd != null) {
                            splashAd = splashScreenAd
                            // The integer price is what gets checked and stored on the AdInfo,
                            // while the result receives it divided by 100 at two decimals. For
                            // example, 1234 becomes 12.34.
                            val mEcpm = BigDecimal(splashScreenAd.ecpm)
                            val eCPM = mEcpm.toInt()
                            if (checkEcpmValid(getAdInfo(), eCPM)) {
                                getAdInfo()?.let {
                                    it.applyEcpm(eCPM)
                                }

                                val result = KSSplashTaskResult.ofSuccess(getPosition(), splashAd, getAdInfo(), listeners)
                                result.setEcpm(mEcpm.divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(KSSplashTaskResult.ofError(getPosition(), getAdInfo(), 1357000, "快手开屏 无效广告"))
                            }
                        } else {
                            callback.onFailure(KSSplashTaskResult.ofError(getPosition(), getAdInfo(), 1357000, "快手开屏 广告对象为空"))
                        }
                    }

                    override fun onRequestResult(code: Int) {
                        getLogger().log(AdType.KS, TAG, "快手开屏 onRequestResult $code")
                    }
                })
            } else {
                callback.onFailure(KSSplashTaskResult.ofError(getPosition(), getAdInfo(), 1357000, "快手开屏 广告加载对象为空"))
            }
        } else {
            callback.onFailure(KSSplashTaskResult.ofError(getPosition(), getAdInfo(), 1357003, "快手开屏 广告未初始化"))
        }
    }
    override fun getTaskName(): String {
        return "KSSplashTask-$mSlotId"
    }

    override fun getSlotId(): String? {
        return mSlotId
    }

    override fun getAdSource(): Int {
        return getAdInfo()?.adSource?:-1
    }

    companion object
}
