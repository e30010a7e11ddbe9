package com.netease.yq.common.adsdk.aggregation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.feeds.framework.PageWork
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo
import com.netease.yq.common.adsdk.feeds.framework.Task
import com.netease.yq.common.adsdk.feeds.framework.TaskResult
import com.netease.yq.common.adsdk.fetcher.ServerAdFetcher
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper
import org.json.JSONObject

/**
 * Fetches the splash ad of a start: asks the ad server for the STARTUP ads, starts the task of each
 * ad's network at once, and when every task has answered (or the wait runs out) hands the splash
 * page the filled ad with the highest price (the first one on a tie), or tells it there is none.
 * Its state and timing are read under several names by the tasks.
 */
class SplashAdFetcher {
    /** Told once per fetch. */
    interface Listener {
        fun onSplashAd(splashAdInfo: SplashAdInfo)

        fun onNoAd(reason: String)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val tasks = ArrayList<Task>()
    private val results = ArrayList<TaskResult>()
    private val logger: PageWork.Logger = PageWork.Logger.DEFAULT
    private var listener: Listener? = null
    private var startMillis = 0L
    private var timedOut = false
    private var delivered = false
    private var responses = 0
    private var showing: SplashAdInfo? = null
    private var generation = 0

    /**
     * Starts a fetch for the splash page; the answer comes within the cold-boot wait time
     * (AdPreferenceHelper), on the main thread.
     */
    fun request(context: Context, hotBoot: Boolean, listener: Listener) {
        release()
        val gen = generation
        this.listener = listener
        startMillis = SystemClock.uptimeMillis()
        val wait = (if (hotBoot) AdPreferenceHelper.getWaitTimeHotBoot() else AdPreferenceHelper.getWaitTimeColdBoot()).toInt()
        val extra = JSONObject()
        AggregationAdUtil.putBootParams(extra, hotBoot, AdPreferenceHelper.getWaitTimeColdBoot().toInt(),
            AdPreferenceHelper.getWaitTimeHotBoot().toInt())
        handler.postDelayed({
            timedOut = true
            checkResult()
        }, wait.toLong())
        ServerAdFetcher.getInstance().requestAdAsync("STARTUP", "1", "", hotBoot, object : ServerAdFetcher.AdFetcherCallbackListener {
            override fun onSuccess(mAds: MutableList<AdInfo>?) {
                handler.post { if (gen == generation) startTasks(context, mAds ?: emptyList(), extra) }
            }

            override fun onFailure(e: Exception?) {
                handler.post { if (gen == generation) deliverNone("request failed: ${e?.message}") }
            }
        })
    }

    private fun startTasks(context: Context, ads: List<AdInfo>, extra: JSONObject) {
        if (delivered) return
        val gen = generation
        ads.forEachIndexed { index, ad ->
            val task = Task.create(context, "STARTUP", index, ad, logger, extra) ?: return@forEachIndexed
            addTask(task)
            task.start(object : Task.Callback {
                override fun onSuccess(result: TaskResult) { if (gen == generation) answer(task, result) }

                override fun onFailure(result: TaskResult) { if (gen == generation) answer(task, result) }
            })
        }
        if (tasks.isEmpty()) deliverNone("no fill") else checkResult()
    }

    private fun answer(task: Task, result: TaskResult) {
        result.elapsedMillis = SystemClock.uptimeMillis() - startMillis
        task.updateResult(result)
        trackResponse("SplashAdFetcher", task.getSlotId(), AdTrackerUtil.getSessionId())
        addResult(result)
        handleTaskResult(task, result)
        checkResult()
    }

    fun addTask(task: Task) {
        tasks.add(task)
    }

    fun addResult(result: TaskResult) {
        results.add(result)
    }

    /** Counts the answer of a task for the slot. */
    fun trackResponse(tag: String, slotId: String?, sessionId: String?) {
        responses++
        AdLog.info(tag, "splash answer slotId:$slotId session:$sessionId count:$responses/${tasks.size}")
    }

    /** Marks a filled result as done, so it can win the fetch. */
    fun handleTaskResult(task: Task, result: TaskResult) {
        if (result.isSuccess()) {
            result.finished = true
        }
    }

    /**
     * Hands over the ad once every task has answered or the wait ran out: the filled result with
     * the highest price, or none.
     */
    fun checkResult() {
        if (delivered || listener == null) return
        val allAnswered = tasks.isNotEmpty() && responses >= tasks.size
        if (!allAnswered && !timedOut) return
        val best = results.filter { it.isSuccess() && it.getData() is SplashAdInfo }
            .maxWithOrNull(compareBy<TaskResult> { it.adInfo?.getBidPrice() ?: java.math.BigDecimal.ZERO }
                .thenByDescending { results.indexOf(it) })
        if (best != null) {
            delivered = true
            handler.removeCallbacksAndMessages(null)
            listener?.onSplashAd(best.getData() as SplashAdInfo)
        } else {
            deliverNone(if (timedOut) "timeout" else "no fill")
        }
    }

    private fun deliverNone(reason: String) {
        if (delivered) return
        delivered = true
        handler.removeCallbacksAndMessages(null)
        listener?.onNoAd(reason)
    }

    fun getLogger(): PageWork.Logger = logger

    fun getRequestCount(): Int = tasks.size

    fun getResponseCount(): Int = responses

    // The fetch's start time (uptime millis) and timeout, under the names the tasks read them by.
    fun getRequestTime(): Long = startMillis
    fun requestTime(): Long = startMillis
    fun getRequestStartTime(): Long = startMillis
    fun requestStartTime(): Long = startMillis
    val startTime: Long get() = startMillis
    fun startTime(): Long = startMillis
    @get:JvmName("timeoutFlag") val isTimeout: Boolean get() = timedOut
    fun isTimeout(): Boolean = timedOut

    /** The splash ad on screen now. */
    fun setShowingAdInfo(splashAdInfo: SplashAdInfo?) {
        showing = splashAdInfo
    }

    /** Ends the fetch and the ad on screen. */
    fun release() {
        generation++
        handler.removeCallbacksAndMessages(null)
        showing?.destroy()
        showing = null
        tasks.clear()
        results.clear()
        responses = 0
        timedOut = false
        delivered = false
        listener = null
    }

    companion object {
        private val fetcher = SplashAdFetcher()

        @JvmStatic
        fun getInstance(): SplashAdFetcher = fetcher

        @JvmStatic
        fun getFetcher(): SplashAdFetcher = fetcher

        @JvmStatic
        fun current(): SplashAdFetcher = fetcher

        @get:JvmName("instanceValue")
        val instance: SplashAdFetcher get() = fetcher

        @get:JvmName("currentValue")
        val current: SplashAdFetcher get() = fetcher
    }
}
