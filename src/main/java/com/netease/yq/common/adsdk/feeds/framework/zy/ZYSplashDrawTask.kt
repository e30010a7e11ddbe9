/*
 * Loads an Octopus DrawAd for a splash slot and reports through the Task.Callback. Construction
 * parses boot settings from adExtras. execute then checks the slot id and SDK initialisation, sets
 * the request timeout according to the hot-boot flag, and starts the load. The listener turns a
 * valid priced response into a ZYSplashDrawTaskResult carrying the DrawAd, the response and the
 * price divided by 100; anything else becomes a failure result. No tracking events are sent here.
 */
package com.netease.yq.common.adsdk.feeds.framework.zy

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.dsp.octopus.ZYAdManager
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.ext.applyEcpm
import com.netease.yq.common.adsdk.feeds.framework.ext.checkEcpmValid
import com.netease.yq.common.adsdk.tools.log.AdType
import com.octopus.ad.DrawAd
import com.octopus.ad.DrawAdListener
import com.octopus.ad.NativeAdResponse
import com.octopus.ad.Octopus
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

/**
 * 开屏广告任务
 */
class ZYSplashDrawTask(context: Context, category: String?,
                       posIndex: Int, ad: AdInfo?,
                       private val slotId: String?,
                       adExtras: JSONObject?,
                       logger: PageWork.Logger)
    : Task(context, category, posIndex, ad, logger) {

    private val hotBoot: Boolean
    private val timeout: Int
    private val hotBootTimeout: Int
    private var drawAd: DrawAd? = null

    init {
        // parseBootParams returns a triple read by position: the hot-boot flag, the normal timeout
        // and the hot-boot timeout. The three vals are fixed once this block finishes.
        AggregationAdUtil.instance.parseBootParams(adExtras).let {
            hotBoot = it.first
            timeout = it.second
            hotBootTimeout = it.third
        }
    }

    public override fun execute(callback: Task.Callback) {
        // For example, category "feed" at position 0 with hotBoot true gives
        // "ZYSplashDrawTask-feed-pos(0)-hotBoot(true)".
        val tag = ZYSplashDrawTask::class.java.simpleName + "-" +
                getCategory() + "-pos(" + getInsertedPos() + ")-hotBoot(" + hotBoot + ")"
        // 参数错误
        if (slotId.isNullOrEmpty()) {
            // A null or empty slotId fails at once with 1357001.
            callback.onFailure(ZYSplashDrawTaskResult.createFailure(getInsertedPos(),
                    getAdInfo(), 1357001,null))
        } else {
            getLogger().log(AdType.ZY, tag,
                    "execute slotId:" + slotId
                            + " initialized:" + ZYAdManager.isInitialized())
            if (ZYAdManager.isInitialized()) {
                // Uses hotBootTimeout when hotBoot is true and timeout otherwise. The value is set
                // before the DrawAd is created and loaded.
                Octopus.setTimeout(if (hotBoot) hotBootTimeout else timeout)
                // Unlike the reward sign-in task, there is no Activity check before building the
                // loader.
                drawAd = DrawAd(getContext(), slotId,
                        object : DrawAdListener {
                            override fun onAdLoaded(zyAd: NativeAdResponse?) {
                                 val price = zyAd?.getPrice()?:0
                                // A null response or a price rejected by checkEcpmValid fails with
                                // 1357000.
                                if (zyAd == null || !checkEcpmValid(getAdInfo(), price)){
                                    callback.onFailure(ZYSplashDrawTaskResult.createFailure(getInsertedPos(), getAdInfo(), 1357000,
                                            null))
                                } else{
                                    getAdInfo()?.apply {
                                        // applyEcpm is skipped when there is no AdInfo.
                                        applyEcpm(this, price)
                                    }

                                    // drawAd is read from the field, which was assigned before
                                    // loadAd.
                                    ZYSplashDrawTaskResult.createSuccess(getInsertedPos(),drawAd ,
                                            zyAd, getAdInfo())?.apply {
                                        // Divides the price by 100 to two decimals, rounding down;
                                        // for example, 1234 becomes 12.34. The value is stored on
                                        // the result before onSuccess, so the caller can read it.
                                        setPrice(BigDecimal(price.toString()).divide(BigDecimal("100"), 2, RoundingMode.FLOOR))
                                        callback.onSuccess(this)
                                    }
                                }
                            }
                            override fun onAdFailed(errorCode: Int) {
                                callback.onFailure(ZYSplashDrawTaskResult.createFailure(getInsertedPos(),getAdInfo(),errorCode,null))
                            }
                        })
                drawAd?.loadAd()
            } else {
                callback.onFailure(ZYSplashDrawTaskResult.createFailure(getInsertedPos(),
                        getAdInfo(),
                        1357003,
                        null))
            }
        }
    }

    // 返回广告源
    override fun getAdSource(): Int {

        return getAdInfo()?.getAdSource()?:-1
    }

    override fun getTaskName(): String? {
        // Includes the slot id; for example, "abc" gives "ZYSplashDrawTask-abc" and a null slot
        // gives "ZYSplashDrawTask-null".
        return "ZYSplashDrawTask-$slotId"
    }

    override fun getSlotId(): String? {
        return slotId
    }

}
