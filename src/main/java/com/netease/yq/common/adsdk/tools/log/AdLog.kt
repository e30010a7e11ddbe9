package com.netease.yq.common.adsdk.tools.log

import android.util.Log
import com.netease.yq.common.adsdk.YQAdSdk

/**
 * The SDK's log. Every call is written to logcat under the tag "YQAdSdk" (or "YQAdSdk-<tag>");
 * debug and verbose lines only while the host turns logging or debug mode on. The one-letter
 * names are the short forms that parts of the SDK call: d = debug, i = info, e = error.
 */
object AdLog {
    private const val TAG = "YQAdSdk"

    private fun enabled(): Boolean {
        val config = YQAdSdk.config
        return YQAdSdk.isDebug || (config != null && (config.isLogEnabled || config.isDebugMode))
    }

    private fun write(priority: Int, tag: String?, msg: String?) {
        if (priority < Log.INFO && !enabled()) return
        Log.println(priority, if (tag.isNullOrEmpty()) TAG else "$TAG-$tag", msg ?: "null")
    }

    @JvmStatic fun log(msg: String?) = write(Log.DEBUG, null, msg)
    @JvmStatic fun log(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun verbose(msg: String?) = write(Log.VERBOSE, null, msg)
    @JvmStatic fun verbose(tag: String?, msg: String?) = write(Log.VERBOSE, tag, msg)
    @JvmStatic fun debug(msg: String?) = write(Log.DEBUG, null, msg)
    @JvmStatic fun debug(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun info(msg: String?) = write(Log.INFO, null, msg)
    @JvmStatic fun info(tag: String?, msg: String?) = write(Log.INFO, tag, msg)
    @JvmStatic fun warn(msg: String?) = write(Log.WARN, null, msg)
    @JvmStatic fun warn(tag: String?, msg: String?) = write(Log.WARN, tag, msg)
    @JvmStatic fun error(msg: String?) = write(Log.ERROR, null, msg)
    @JvmStatic fun error(tag: String?, msg: String?) = write(Log.ERROR, tag, msg)
    @JvmStatic fun logDebug(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun logTag(tag: String?, msg: String?) = write(Log.INFO, tag, msg)
    @JvmStatic fun print(msg: String?) = write(Log.DEBUG, null, msg)
    @JvmStatic fun print(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun printDebug(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun printError(tag: String?, msg: String?) = write(Log.ERROR, tag, msg)
    @JvmStatic fun reportError(msg: String?) = write(Log.ERROR, "report", msg)

    @JvmStatic fun d(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun e(msg: String?) = write(Log.ERROR, null, msg)
    @JvmStatic fun i(msg: String?) = write(Log.INFO, null, msg)
}
