/*
 * Defines the base of every ad-loading task and the factory that picks which concrete task an ad
 * gets. Task holds the context, category, insert position, ad and logger it was built with, and
 * exposes them under many accessor names. create drops a null ad, tags the ad's module info
 * according to the category string, then walks AggregationAdUtil checks in a fixed order until one
 * picks a concrete subclass. The chosen task is run through execute or start and reports through
 * Callback. An outcome stored with updateResult becomes the shared taskResult, which adData reads
 * and which every later adInfo assignment is pushed into.
 */
package com.netease.yq.common.adsdk.feeds.framework

import android.content.Context

import androidx.annotation.MainThread

import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDRewardDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDRewardSignDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDRewardSignFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDRewardTask
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.baidu.BDSplashTask
import com.netease.yq.common.adsdk.feeds.framework.beizi.BZFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.beizi.BZInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.beizi.BZRewardFeedsV2Task
import com.netease.yq.common.adsdk.feeds.framework.beizi.BZRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.beizi.BZSplashTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjDrawTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjFeedsDrawTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardSignInDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingDrawTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingFeedsDrawTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingRewardDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingRewardSignInDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingRewardTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingSplashTask
import com.netease.yq.common.adsdk.feeds.framework.csjBidding.CsjBiddingTask
import com.netease.yq.common.adsdk.feeds.framework.dsp.DspDrawTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtDrawTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtFeedsDrawTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtRewardTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtSplashTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.GdtTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallDrawTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallFeedsDrawTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallRewardTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallSplashTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallTask
import com.netease.yq.common.adsdk.feeds.framework.huichuan.HCRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.huichuan.HCRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.huichuan.HCRewardTask
import com.netease.yq.common.adsdk.feeds.framework.kuaishou.KSInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.kuaishou.KSRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.kuaishou.KSRewardSignFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.kuaishou.KSRewardTask
import com.netease.yq.common.adsdk.feeds.framework.kuaishou.KSSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.kuaishou.KSSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.kuaishou.KSSplashTask
import com.netease.yq.common.adsdk.feeds.framework.ms.MSInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.ms.MSRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.ms.MsRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.ms.MsSplashTask
import com.netease.yq.common.adsdk.feeds.framework.ms.MsTask
import com.netease.yq.common.adsdk.feeds.framework.zy.ZYInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.zy.ZYRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.zy.ZYRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.zy.ZYSplashDrawTask
import com.netease.yq.common.adsdk.feeds.framework.zy.ZYSplashTask
import com.netease.yq.common.adsdk.feeds.framework.zy.ZYTask
import com.netease.yq.common.adsdk.log.AdModuleType
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper

import kotlin.jvm.JvmStatic

import org.json.JSONObject

abstract class Task(
        @get:JvmName("contextValue") val context: Context,
        @get:JvmName("categoryValue") val category: String?,
        @get:JvmName("insertedPosValue") val insertedPos: Int,
        ad: AdInfo?,
        @get:JvmName("loggerValue") val logger: PageWork.Logger
) {
    // The task's values under the other names that its subclasses read them by.
    fun getContext(): Context = context
    /**
     * Returns the category the task was constructed with. create may have passed EXPLOREFEEDNATIVE
     * in place of AVG_EXPLOREFEEDNATIVE, or REWARDVIDEO in place of REWARDVIDEO_SIGN_IN, so this
     * is not always the string the caller of create gave.
     */
    fun getCategory(): String? = category
    /**
     * insertedPos is a val, so getInsertedPos, getInsertedPosition, getPosition, position() and
     * getPos all return the value the task was built with. None of them has a stored copy of its
     * own.
     */
    fun getInsertedPos(): Int = insertedPos
    fun getInsertedPosition(): Int = insertedPos
    fun getPosition(): Int = insertedPos
    /**
     * position is only a computed view of insertedPos. Its getter is renamed because a function
     * named getPosition already exists.
     */
    @get:JvmName("positionValue") val position: Int get() = insertedPos
    fun getLogger(): PageWork.Logger = logger
    /**
     * getAd and getAdInfo read the mutable adInfo, not the ad value below, so they follow any
     * later assignment to adInfo.
     */
    fun getAd(): AdInfo? = adInfo
    fun getAdInfo(): AdInfo? = adInfo
    /** The ad the task was made for (nothing assigns adInfo afterwards, so the two stay the same). */
    @get:JvmName("adValue") val ad: AdInfo? = ad
    /**
     * These accessors are functions sharing their names with properties. Kotlin allows this
     * because properties and functions live in separate namespaces.
     */
    fun context(): Context = context
    fun category(): String? = category
    fun position(): Int = insertedPos
    fun adInfo(): AdInfo? = adInfo
    fun logger(): PageWork.Logger = logger
    fun getPos(): Int = insertedPos
    /**
     * The protected m-prefixed members are getters, not stored copies, so each read goes back to
     * the underlying property. For example, mAdInfo shows a reassigned adInfo at once.
     */
    protected val mContext: Context get() = context
    protected val mCategory: String? get() = category
    protected val mPosition: Int get() = insertedPos
    protected val mAdInfo: AdInfo? get() = adInfo

    /**
     * adInfo starts as the constructor's ad and is kept in step with the attached result: every
     * assignment is also handed to the current TaskResult through setAdInfo. Its getter is renamed
     * for the same clash reason as the constructor properties.
     */
    @get:JvmName("adInfoValue")
    var adInfo: AdInfo? = ad
        set(value){
            // The field is written first. It is forwarded only when a result is already attached,
            // so a value assigned before updateResult is never copied into a result attached
            // later.
            field = value
            taskResult?.setAdInfo(value)
        }

    /**
     * The base task reports no slot id. Callers must cope with null unless a subclass overrides
     * this.
     */
    open fun getSlotId(): String? {
        return null
    }

    /**
     * Holds the outcome attached by updateResult and is null until then. While it is null, the
     * adInfo setter forwards nothing and adData returns null.
     */
    var taskResult: TaskResult? = null

    /** The task's name in logs; a task names itself through either of these two. */
    open fun getTaskName(): String? = taskName()

    /**
     * By default a task is named after its runtime class, so an instance of CsjTask logs as
     * CsjTask with no override. Overriding getTaskName bypasses this function; overriding this one
     * changes what the default getTaskName returns.
     */
    open fun taskName(): String? = javaClass.simpleName

    /** The ad network the task asks (its ad's source), -1 without an ad. */
    open fun getAdSource(): Int = adInfo?.getAdSource() ?: -1
    /**
     * Meant to run on the main thread. The outcome goes to the callback, once.
     */
    @MainThread
    abstract fun execute(callback: Callback)

    /**
     * start is only another name for execute. It adds no state or thread switch of its own, so the
     * main-thread expectation of execute applies to it as well.
     */
    fun start(callback: Callback) = execute(callback)

    /**
     * Both properties call the open functions on every read, so an override of getTaskName or
     * getAdSource shows through them. Their getters are renamed to avoid clashing with those same
     * functions.
     */
    @get:JvmName("taskNameValue") val taskName: String? get() = getTaskName()
    @get:JvmName("adSourceValue") val adSource: Int get() = getAdSource()

    /** Keeps the outcome of this task; its ad data is then at hand as adData. */
    fun updateResult(result: TaskResult?) {
        // Replaces any earlier result, and null is accepted, which detaches the result again. The
        // current adInfo is not copied into the new result; only assignments made after this call
        // reach it.
        taskResult = result
    }

    /**
     * Null both before any result is attached and when the attached result holds no data.
     */
    @get:JvmName("adDataValue") val adData: Any? get() = taskResult?.getData()

    /**
     * The order of this task among the tasks of one request; -1 when it has none.
     */
    open fun getPriority(): Int = -1

    /**
     * Receives the outcome of execute.
     */
    interface Callback {
        /**
         * Implementers supply only onSuccess and onFailure. Every other method of the interface
         * forwards to one of these two.
         */
        @MainThread
        fun onSuccess(result: TaskResult)

        /**
         * Every failure alias lands here. A TaskResult is passed for failures too, since the
         * parameter is non-null.
         */
        @MainThread
        fun onFailure(result: TaskResult)

        // The other names the tasks report a failure or an outcome by.
        fun onFailed(result: TaskResult) = onFailure(result)
        /**
         * onFailed, onFail and onError are all the same call as onFailure, so a task may report
         * through any of them and the implementer still sees one failure path.
         */
        fun onFail(result: TaskResult) = onFailure(result)
        fun onError(result: TaskResult) = onFailure(result)
        /**
         * Chooses by result.isSuccess(): a successful result goes to onSuccess and any other to
         * onFailure, so each call reaches exactly one of the two.
         */
        fun onResult(result: TaskResult) = if (result.isSuccess()) onSuccess(result) else onFailure(result)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            category: String?,
            insertedPos: Int,
            ad: AdInfo?,
            logger: PageWork.Logger,
            extraData: JSONObject?
        ): Task? {
            // A null ad returns null at once, before any module info is set. Every path after this
            // point calls setModuleInfo on the ad.
            if (ad == null) {
                return null
            }
            // task stays null unless a check below matches. So null is also the result for an
            // unknown category, or for an ad that no check in its branch accepts.
            var task: Task? = null
            // when compares the category by string equality, and a null category matches none of
            // the listed strings and falls to the else branch. Within each branch the checks run
            // top to bottom and the first match wins, so reordering them changes which task an ad
            // receives.
            when (category) {
                "TAGHOT", "TAGNEW", "SINGLEPOSTPAGE", "SEARCHNATIVE", "EXPLOREFEEDNATIVE", "TAGNATIVE" -> {
                    // Each branch tags the ad with a module type and a key joined as posId-adId;
                    // for example, a posId of 12 and an adId of 34 give 12-34. The tag is set
                    // before the type checks, so an ad that ends up with no task is still tagged.
                    ad.setModuleInfo(AdModuleType.Feed, ad.getPosId()+"-"+ad.getAdId())
                    // An ad accepted by isUnclassified gets the default feed task. Unlike the
                    // network tasks, it is built without platform info.
                    if (AggregationAdUtil.isUnclassified(ad)) {
                        task = DefaultTask(context, category, insertedPos, ad, logger)
                    }else if (AggregationAdUtil.isType1036Variant5(ad)) {
                        task = CsjBiddingFeedsDrawTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1036(ad)) {
                        // When type 1036 fails the Variant5 check, the plain bidding task is used.
                        // The same pair pattern repeats for types 1016, 1042 and 1018 below.
                        task = CsjBiddingTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1016Variant5(ad)) {
                        task = CsjFeedsDrawTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1016(ad)) {
                        task = CsjTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1042Variant5(ad)) {
                        task = GdtWaterfallFeedsDrawTask(
                            context,
                            category,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1042(ad)) {
                        task = GdtWaterfallTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1018Variant5Alt(ad)) {
                        task = GdtFeedsDrawTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1018(ad)) {
                        // GdtTask is reached only by type 1018 ads that fail
                        // isType1018Variant5Alt.
                        task = GdtTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    }else if (ad.getType() == 1037) {
                        task = BZFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    }else if (AggregationAdUtil.isType1028(ad)) {
                        task = ZYTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1027(ad)) {
                        // This is the last check of the feed branch, and there is no else. An
                        // unmatched feed ad yields null without a log line, unlike the POSTBOTTOM
                        // group, which logs it.
                        task = MsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    }
                }
                "POSTBOTTOM", "AVG_EXPLOREFEEDNATIVE", "UPDATEPOST", "COMMENT", "GAMEREWARD" -> {
                    // AVG_EXPLOREFEEDNATIVE is handed to the tasks as EXPLOREFEEDNATIVE
                    var newCategory = category
                    // Only AVG_EXPLOREFEEDNATIVE is renamed; POSTBOTTOM, UPDATEPOST, COMMENT and
                    // GAMEREWARD are passed on as they came. All five categories are tagged with
                    // AdModuleType.Reward.
                    if (category == "AVG_EXPLOREFEEDNATIVE") {
                        newCategory = "EXPLOREFEEDNATIVE"
                    }
                    ad.setModuleInfo(AdModuleType.Reward, ad.getPosId()+"-"+ad.getAdId())
                    if (AggregationAdUtil.isUnclassified(ad)) {
                        // The default sign-in task, like every other task in this group, is built
                        // without extraData. create's extraData is not used on this path.
                        task = DefaultRewardSignInTask(context, newCategory, insertedPos, ad, logger)
                    }else if (AggregationAdUtil.isType1036Variant2(ad)) {
                        task = CsjBiddingRewardSignInFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1036Variant5(ad)) {
                        task = CsjBiddingRewardSignInDrawFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1016Variant2(ad)) {
                        task = CsjRewardSignInFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1016Variant5(ad)) {
                        task = CsjRewardSignInDrawFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1042Variant2(ad) || AggregationAdUtil.isType1042Variant5(ad)) {
                        // Variant2 and Variant5 of type 1042 share one task here, as do Variant2
                        // and Variant5Alt of type 1018 below, so neither type has a separate draw
                        // task in this group.
                        task = GdtWaterfallRewardSignInFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1018Variant2(ad) || AggregationAdUtil.isType1018Variant5Alt(ad)) {
                        task = GdtRewardSignInFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )

                    } else if (AggregationAdUtil.isType1027Variant2(ad)) {
                        task = MsRewardSignInFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    }else if (AggregationAdUtil.isType1037Variant2(ad)) {
                        task = BZRewardSignInFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    }else if (AggregationAdUtil.isType1028Variant2(ad)) {
                        task = ZYRewardSignInFeedsTask(
                            context,
                            newCategory,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    }else if (AggregationAdUtil.isType1044Variant2(ad)) {
                        task = BDRewardSignFeedsTask(
                                context,
                                newCategory,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                logger
                        )
                    }else if (AggregationAdUtil.isType1044Variant5(ad)) {
                        task = BDRewardSignDrawFeedsTask(
                                context,
                                newCategory,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                logger
                        )
                    }else if (AggregationAdUtil.isType1045Variant3(ad)) {
                        task = KSRewardSignFeedsTask(
                                context,
                                newCategory,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                logger
                        )
                    }else if (AggregationAdUtil.isType1048Variant2(ad)) {
                        task = HCRewardSignInFeedsTask(
                                context,
                                newCategory,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                logger
                        )
                    }else {
                        // This is the only case in this group that logs. The message carries the
                        // ad's type and subtype, and task stays null.
                        AdLog.log("其他类型广告 暂不支持 ${ad.getType()} ${ad.getSubType()}")
                    }

                }
                "STARTUP" -> {
                    // Splash tasks receive extraData before the logger, while the reward tasks
                    // further down take it after the logger. Mind the argument order when adding a
                    // task.
                    ad.setModuleInfo(AdModuleType.Splash, ad.getPosId()+"-"+ad.getAdId())
                    if (AggregationAdUtil.isUnclassified(ad)) {
                        // The default splash task is built without platform info and without
                        // extraData.
                        task = DefaultSplashTask(context, category, insertedPos, ad, logger)
                    }else if (AggregationAdUtil.isType1036(ad)) {
                        // For type 1036, Variant2 is tested before Variant5, and any other ad of
                        // that type gets CsjBiddingSplashTask. So every 1036 ad gets some splash
                        // task; types 1016, 1044 and 1045 follow the same shape.
                        if (AggregationAdUtil.isType1036Variant2(ad)) {
                            task = CsjBiddingSplashFeedsTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else if (AggregationAdUtil.isType1036Variant5(ad)) {
                            task = CsjBiddingSplashDrawFeedsTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else {
                            task = CsjBiddingSplashTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        }
                    } else if (AggregationAdUtil.isType1016(ad)) {
                        if (AggregationAdUtil.isType1016Variant2(ad)) {
                            task = CsjSplashFeedsTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else if (AggregationAdUtil.isType1016Variant5(ad)) {
                            task = CsjSplashDrawFeedsTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else {
                            task = CsjSplashTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        }
                    } else if (AggregationAdUtil.isType1018OrType1042(ad)) {
                        // Types 1018 and 1042 share one outer check, and the inner checks
                        // alternate between the two types. An ad that passes none of the variant
                        // checks gets GdtSplashTask, whichever of the two types it is.
                        if (AggregationAdUtil.isType1018Variant2(ad)) {
                            task = GdtSplashFeedsTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else if (AggregationAdUtil.isType1042Variant2(ad)) {
                            task = GdtWaterfallSplashFeedsTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else if (AggregationAdUtil.isType1042Variant5(ad)) {
                            task = GdtWaterfallSplashDrawFeedsTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else if (AggregationAdUtil.isType1018Variant5(ad)) {
                            // This branch tests isType1018Variant5, whereas the feed branch tests
                            // isType1018Variant5Alt for the same type.
                            task = GdtSplashDrawFeedsTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else if (AggregationAdUtil.isType1042Variant1(ad)) {
                            // Only Variant1 of type 1042 gets the waterfall splash task. It is
                            // checked after the Variant5 cases, so an ad accepted by both gets the
                            // draw task.
                            task = GdtWaterfallSplashTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else {
                            task = GdtSplashTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        }

                    }else if (ad.getType() == 1037) {
                        // Type 1037 gets BZSplashTask whatever its variant, with no inner check.
                        task = BZSplashTask(
                            context,
                            category,
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            extraData,
                            logger
                        )

                    } else if (AggregationAdUtil.isType1028(ad)) {
                        // For type 1028 only Variant5 is told apart; every other variant gets
                        // ZYSplashTask.
                        if (AggregationAdUtil.isType1028Variant5(ad)) {
                            task = ZYSplashDrawTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                            )
                        } else {
                            task = ZYSplashTask(
                                    context,
                                    category,
                                    insertedPos,
                                    ad,
                                    ad.getPlatformInfo(),
                                    extraData,
                                    logger
                            )
                        }
                    } else if (AggregationAdUtil.isType1027(ad)) {
                        // Type 1027 also has one splash task for all of its variants.
                        task = MsSplashTask(
                                context,
                                category,
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                extraData,
                                logger
                        )
                    }else if (AggregationAdUtil.isType1044(ad)) {
                        // Type 1044 follows the same Variant2, then Variant5, then fallback
                        // pattern as types 1036 and 1016.
                        if (AggregationAdUtil.isType1044Variant2(ad)) {
                            task = BDSplashFeedsTask(
                                    context,
                                    category,
                                    insertedPos,
                                    ad,
                                    ad.getPlatformInfo(),
                                    extraData,
                                    logger
                            )
                        } else if (AggregationAdUtil.isType1044Variant5(ad)) {
                            task = BDSplashDrawFeedsTask(
                                    context,
                                    category,
                                    insertedPos,
                                    ad,
                                    ad.getPlatformInfo(),
                                    extraData,
                                    logger
                            )
                        } else {
                            task = BDSplashTask(
                                    context,
                                    category,
                                    insertedPos,
                                    ad,
                                    ad.getPlatformInfo(),
                                    extraData,
                                    logger
                            )
                        }
                    }else if (AggregationAdUtil.isType1045(ad)) {
                        // For type 1045 the first inner check is Variant3, where the other types
                        // use Variant2. The STARTUP chain has no final else, so an ad of a type
                        // not listed here gets null and no log line.
                        if (AggregationAdUtil.isType1045Variant3(ad)) {
                            task = KSSplashFeedsTask(
                                    context,
                                    category,
                                    insertedPos,
                                    ad,
                                    ad.getPlatformInfo(),
                                    extraData,
                                    logger
                            )
                        } else if (AggregationAdUtil.isType1045Variant5(ad)) {
                            task = KSSplashDrawFeedsTask(
                                    context,
                                    category,
                                    insertedPos,
                                    ad,
                                    ad.getPlatformInfo(),
                                    extraData,
                                    logger
                            )
                        } else {
                            task = KSSplashTask(
                                    context,
                                    category,
                                    insertedPos,
                                    ad,
                                    ad.getPlatformInfo(),
                                    extraData,
                                    logger
                            )
                        }
                    }
                }
                "VIDEOINTERVAL" -> {
                    // Video interval ads are tagged with AdModuleType.Video. An unclassified ad
                    // gets DspDrawTask, which, like the other default tasks, is built without
                    // platform info.
                    ad.setModuleInfo(AdModuleType.Video, ad.getPosId()+"-"+ad.getAdId())
                    if (AggregationAdUtil.isUnclassified(ad)) {
                        task = DspDrawTask(context, category, insertedPos, ad, logger)
                    }else if (AggregationAdUtil.isType1036(ad)) {
                        // Only the type decides here, with no variant checks. An ad of none of the
                        // four types gets no task and no log line.
                        task = CsjBiddingDrawTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1016(ad)) {
                        task = CsjDrawTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1018(ad)) {
                        task = GdtDrawTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    } else if (AggregationAdUtil.isType1042(ad)) {
                        task = GdtWaterfallDrawTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger)
                    }
                }
                "REWARDVIDEO" -> {
                    // putBootParams runs on extraData before any type check, so it is called even
                    // when no task comes out. Both int arguments come from the stored cold-boot
                    // wait time, read twice and converted with toInt().
                    val adParam = AggregationAdUtil
                    adParam.putBootParams(extraData,false,AdPreferenceHelper.getWaitTimeColdBoot().toInt(),
                        AdPreferenceHelper.getWaitTimeColdBoot().toInt())
                    // REWARDVIDEO uses the same Reward module type as the POSTBOTTOM and sign-in
                    // groups.
                    ad.setModuleInfo(AdModuleType.Reward, ad.getPosId()+"-"+ad.getAdId())
                    if (AggregationAdUtil.isUnclassified(ad)) {
                        // Reward tasks, the default one included, take extraData as their last
                        // argument, after the logger.
                        task = DefaultRewardTask(context, category, insertedPos, ad, logger, extraData)
                    }else if (AggregationAdUtil.isType1036(ad)) {
                        // For types 1036 and 1016, Variant4 is checked first and gets the
                        // interstitial task, even under REWARDVIDEO. An ad of either type that
                        // matches no listed variant falls to the plain reward task.
                        if (AggregationAdUtil.isType1036Variant4(ad)) {
                            task = CsjBiddingInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1036Variant2(ad)) {
                            task = CsjBiddingRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1036Variant5(ad)) {
                            task = CsjBiddingRewardDrawFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else {
                            task = CsjBiddingRewardTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    } else if (AggregationAdUtil.isType1016(ad)) {
                        if (AggregationAdUtil.isType1016Variant4(ad)) {
                            task = CsjInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1016Variant2(ad)) {
                            task = CsjRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1016Variant5(ad)) {
                            task = CsjRewardDrawFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else {
                            task = CsjRewardTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    } else if (AggregationAdUtil.isType1018OrType1042(ad)) {
                        // Inside the shared 1018/1042 check, only Variant3 of type 1042 gets
                        // GdtWaterfallRewardTask. Any other ad that matches none of the variants,
                        // including other 1042 variants, falls to GdtRewardTask.
                        if (AggregationAdUtil.isType1018Variant4(ad)) {
                            task = GdtInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1018Variant2(ad) || AggregationAdUtil.isType1018Variant5(ad)) {
                            task = GdtRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1042Variant4(ad)) {
                            task = GdtWaterfallInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1042Variant2(ad) || AggregationAdUtil.isType1042Variant5(ad)) {
                            task = GdtWaterfallRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1042Variant3(ad)) {
                            task = GdtWaterfallRewardTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else {
                            task = GdtRewardTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    } else if (ad.getType() == 1037) {
                        // Types 1037, 1027 and 1028 have no else here. Only Variant2 and Variant4
                        // make a task, and any other variant leaves task null.
                        if (AggregationAdUtil.isType1037Variant2(ad)) {
                            task = BZRewardFeedsV2Task(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1037Variant4(ad)) {
                            task = BZInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    } else if (AggregationAdUtil.isType1027(ad)) {
                        if (AggregationAdUtil.isType1027Variant2(ad)) {
                            task = MSRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1027Variant4(ad)) {
                            task = MSInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    } else if (AggregationAdUtil.isType1028(ad)) {
                        if (AggregationAdUtil.isType1028Variant2(ad)) {
                            task = ZYRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1028Variant4(ad)) {
                            task = ZYInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    } else if (AggregationAdUtil.isType1044(ad)) {
                        // Type 1044 has three variant tasks and falls back to BDRewardTask. Type
                        // 1045 below picks its first task by Variant3 and falls back to
                        // KSRewardTask.
                        if (AggregationAdUtil.isType1044Variant2(ad)) {
                            task = BDRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1044Variant5(ad)) {
                            task = BDRewardDrawFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1044Variant4(ad)) {
                            task = BDInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else {
                            task = BDRewardTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    } else if (AggregationAdUtil.isType1045(ad)) {
                        if (AggregationAdUtil.isType1045Variant3(ad)) {
                            task = KSRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1045Variant4(ad)) {
                            task = KSInterstitialTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else {
                            task = KSRewardTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    } else if (AggregationAdUtil.isType1048(ad)) {
                        // Type 1048 makes a task only for Variant3 or Variant2, with no fallback.
                        if (AggregationAdUtil.isType1048Variant3(ad)) {
                            task = HCRewardTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        } else if (AggregationAdUtil.isType1048Variant2(ad)) {
                            task = HCRewardFeedsTask(context, category, insertedPos, ad, ad.getPlatformInfo(), logger, extraData)
                        }
                    }
                }
                "REWARDVIDEO_SIGN_IN" -> {
                    // sign-in tasks are created with the REWARDVIDEO category
                    ad.setModuleInfo(AdModuleType.Reward, ad.getPosId()+"-"+ad.getAdId())
                    // Each case writes a fixed log line before building its task. The checks and
                    // tasks match the POSTBOTTOM group except for type 1018, which is tested here
                    // with isType1018Variant5 and there with isType1018Variant5Alt.
                    if (AggregationAdUtil.isUnclassified(ad)) {
                        AdLog.log("签到api广告")
                        task = DefaultRewardSignInTask(context, "REWARDVIDEO", insertedPos, ad, logger)
                    }else if (AggregationAdUtil.isType1036Variant2(ad)) {
                        AdLog.log("签到穿山甲bidding信息流广告")
                        task = CsjBiddingRewardSignInFeedsTask(
                            context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1036Variant5(ad)) {
                        AdLog.log("签到穿山甲Bidding信息流Draw广告")
                        task = CsjBiddingRewardSignInDrawFeedsTask(
                            context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1016Variant2(ad)) {
                        AdLog.log("签到穿山甲信息流广告")
                        task = CsjRewardSignInFeedsTask(
                            context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1016Variant5(ad)) {
                        AdLog.log("签到穿山甲draw信息流广告")
                        task = CsjRewardSignInDrawFeedsTask(
                            context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1042Variant2(ad) || AggregationAdUtil.isType1042Variant5(ad)) {
                        AdLog.log("签到优量汇Waterfall信息流广告")
                        task = GdtWaterfallRewardSignInFeedsTask(
                            context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1018Variant2(ad) || AggregationAdUtil.isType1018Variant5(ad)) {
                        AdLog.log("签到优量汇信息流广告")
                        task = GdtRewardSignInFeedsTask(
                            context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    } else if (AggregationAdUtil.isType1027Variant2(ad)) {
                        AdLog.log("签到美数信息流广告")
                        task = MsRewardSignInFeedsTask(
                             context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    }else if (AggregationAdUtil.isType1037Variant2(ad)) {
                        AdLog.log("签到倍孜信息流广告")
                        task = BZRewardSignInFeedsTask(
                            context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    }else if (AggregationAdUtil.isType1028Variant2(ad)) {
                        AdLog.log("签到章鱼信息流广告")
                        task = ZYRewardSignInFeedsTask(
                            context,
                            "REWARDVIDEO",
                            insertedPos,
                            ad,
                            ad.getPlatformInfo(),
                            logger
                        )
                    }else if (AggregationAdUtil.isType1044Variant2(ad)) {
                        AdLog.log("签到百度信息流广告")
                        task = BDRewardSignFeedsTask(
                                context,
                                "REWARDVIDEO",
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                logger
                        )
                    }else if (AggregationAdUtil.isType1044Variant5(ad)) {
                        AdLog.log("签到百度draw信息流广告")
                        task = BDRewardSignDrawFeedsTask(
                                context,
                                "REWARDVIDEO",
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                logger
                        )
                    }else if (AggregationAdUtil.isType1045Variant3(ad)) {
                        AdLog.log("签到快手信息流广告")
                        task = KSRewardSignFeedsTask(
                                context,
                                "REWARDVIDEO",
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                logger
                        )
                    }else if (AggregationAdUtil.isType1048Variant2(ad)) {
                        AdLog.log("签到汇川信息流广告")
                        task = HCRewardSignInFeedsTask(
                                context,
                                "REWARDVIDEO",
                                insertedPos,
                                ad,
                                ad.getPlatformInfo(),
                                logger
                        )
                    } else {
                        // Unlike the POSTBOTTOM group's message, this one logs only the type, not
                        // the subtype, and task stays null.
                        AdLog.log("签到其他类型广告 暂不支持 ${ad.getType()}")
                    }

                }
                else -> {
                    // unknown or missing category: no task is created
                    ad.setModuleInfo(AdModuleType.Other, ad.getPosId()+"-"+ad.getAdId())
                }
            }
            // Null here has three causes: a null ad (returned earlier), a category no branch
            // lists, or an ad that no check in its branch accepts. Callers must test for it before
            // calling execute.
            return task
        }
    }
}
