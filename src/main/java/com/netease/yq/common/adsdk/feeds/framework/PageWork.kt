package com.netease.yq.common.adsdk.feeds.framework

import android.content.Context
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import org.json.JSONObject

/**
 * The ad work of one page position: the server's ads for it are tried one after the other, in the
 * order the server sent them (the waterfall), each through the task that its network needs, until
 * one fills. A task that fails, or an ad that has no task, passes on to the next ad.
 */
class PageWork @JvmOverloads constructor(
    private val context: Context,
    private val category: String?,
    private val insertedPos: Int,
    ads: List<AdInfo>,
    private val logger: Logger = Logger.DEFAULT,
    private val extraData: JSONObject? = null
) {
    /** The log of the tasks of a page. */
    interface Logger {
        fun log(type: AdType?, tag: String?, msg: String?) = AdLog.log(tag, "${type?.displayName ?: ""} $msg")
        fun info(type: AdType?, tag: String?, msg: String?) = AdLog.info(tag, "${type?.displayName ?: ""} $msg")
        fun error(type: AdType?, tag: String?, msg: String?) = AdLog.error(tag, "${type?.displayName ?: ""} $msg")
        fun i(tag: String?, msg: String?) = AdLog.info(tag, msg)
        fun i(type: AdType?, tag: String?, msg: String?) = info(type, tag, msg)
        fun e(tag: String?, msg: String?) = AdLog.error(tag, msg)

        companion object {
            @JvmField
            val DEFAULT: Logger = object : Logger {}
        }
    }

    /** Told once: of the first result that filled, or of the last failure when none did. */
    interface Listener {
        fun onFilled(result: TaskResult)

        fun onNoFill(lastFailure: TaskResult?)
    }

    private val queue = ArrayList(ads)

    /** The results of the tasks tried so far, in order. */
    val results = ArrayList<TaskResult>()

    fun start(listener: Listener) {
        next(listener, null)
    }

    private fun next(listener: Listener, lastFailure: TaskResult?) {
        while (queue.isNotEmpty()) {
            val ad = queue.removeAt(0)
            val task = Task.create(context, category, insertedPos, ad, logger, extraData)
            if (task == null) {
                logger.i("PageWork", "no task for adSource:${ad.adSource} type:${ad.getAdType()}")
                continue
            }
            task.start(object : Task.Callback {
                override fun onSuccess(result: TaskResult) {
                    task.updateResult(result)
                    results.add(result)
                    if (result.isSuccess()) {
                        listener.onFilled(result)
                    } else {
                        next(listener, result)
                    }
                }

                override fun onFailure(result: TaskResult) {
                    task.updateResult(result)
                    results.add(result)
                    logger.i("PageWork", "${task.taskName} failed code:${result.code} msg:${result.message}")
                    next(listener, result)
                }
            })
            return
        }
        listener.onNoFill(lastFailure)
    }
}
