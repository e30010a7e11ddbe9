package com.netease.yq.common.adsdk.feeds.framework

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo
import com.netease.yq.common.adsdk.model.FeedsAdInfo
import com.netease.yq.common.adsdk.tools.log.AdType

/**
 * The task of an ad that the ad server serves itself (no network has to load it): it fills at
 * once with the server's ad, wrapped as its page shows it. An ad without an image or a video has
 * nothing to show and fails with 1357001.
 */
abstract class ServerAdTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, logger: PageWork.Logger) :
    Task(context, category, insertedPos, ad, logger) {

    /** The ad as its page takes it. */
    abstract fun wrap(ad: AdInfo): Any

    override fun getAdSource(): Int = adInfo?.getAdSource() ?: -1

    override fun execute(callback: Callback) {
        val ad = adInfo
        Handler(Looper.getMainLooper()).post {
            if (ad == null || (ad.getImageUrl().isNullOrEmpty() && ad.getVideoUrl().isNullOrEmpty())) {
                logger.log(AdType.DSP, getTaskName(), "no material")
                callback.onFailure(DataTaskResult.failure(insertedPos, ad, 1357001, "no material"))
            } else {
                logger.log(AdType.DSP, getTaskName(), "fill adId:${ad.getAdId()}")
                callback.onSuccess(DataTaskResult.success(insertedPos, wrap(ad), ad))
            }
        }
    }
}

/** A feed ad of the ad server. */
class DefaultTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, logger: PageWork.Logger) :
    ServerAdTask(context, category, insertedPos, ad, logger) {
    override fun wrap(ad: AdInfo): Any = FeedsAdInfo(insertedPos, ad)
    override fun getTaskName(): String = "DefaultTask-$category"
}

/** A splash ad of the ad server. */
class DefaultSplashTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, logger: PageWork.Logger) :
    ServerAdTask(context, category, insertedPos, ad, logger) {
    override fun wrap(ad: AdInfo): Any = SplashAdInfo(insertedPos, ad)
    override fun getTaskName(): String = "DefaultSplashTask-$category"
}

/** A reward ad of the ad server. */
class DefaultRewardTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, logger: PageWork.Logger,
                        private val extra: org.json.JSONObject?) :
    ServerAdTask(context, category, insertedPos, ad, logger) {
    override fun wrap(ad: AdInfo): Any = RewardAdInfo(ad)
    override fun getTaskName(): String = "DefaultRewardTask-$category"
}

/** A reward card (sign-in, task) ad of the ad server. */
class DefaultRewardSignInTask(context: Context, category: String?, insertedPos: Int, ad: AdInfo?, logger: PageWork.Logger) :
    ServerAdTask(context, category, insertedPos, ad, logger) {
    override fun wrap(ad: AdInfo): Any = RewardFeedsAdInfo(insertedPos, ad)
    override fun getTaskName(): String = "DefaultRewardSignInTask-$category"
}
