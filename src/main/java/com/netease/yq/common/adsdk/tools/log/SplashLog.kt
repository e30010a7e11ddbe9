package com.netease.yq.common.adsdk.tools.log

/**
 * Log of the splash flow: each line is prefixed with "[开屏]" and the ad network when one is given.
 */
object SplashLog {
    private fun line(type: AdType?, msg: String?) = "[开屏]" + (type?.let { "[${it.displayName}]" } ?: "") + (msg ?: "")

    @JvmStatic fun d(type: AdType?, tag: String?, msg: String?) = AdLog.debug(tag, line(type, msg))
    @JvmStatic fun d(tag: String?, msg: String?) = AdLog.debug(tag, line(null, msg))
    @JvmStatic fun debug(type: AdType?, tag: String?, msg: String?) = AdLog.debug(tag, line(type, msg))
    @JvmStatic fun info(type: AdType?, tag: String?, msg: String?) = AdLog.info(tag, line(type, msg))
    @JvmStatic fun log(tag: String?, msg: String?) = AdLog.log(tag, line(null, msg))
    @JvmStatic fun logInfo(tag: String?, msg: String?) = AdLog.info(tag, line(null, msg))
    @JvmStatic fun printInfo(tag: String?, msg: String?) = AdLog.info(tag, line(null, msg))
    @JvmStatic fun e(type: AdType?, tag: String?, msg: String?) = AdLog.error(tag, line(type, msg))
    @JvmStatic fun e(tag: String?, msg: String?) = AdLog.error(tag, line(null, msg))
    @JvmStatic fun error(type: AdType?, tag: String?, msg: String?) = AdLog.error(tag, line(type, msg))
    @JvmStatic fun error(tag: String?, msg: String?) = AdLog.error(tag, line(null, msg))
    @JvmStatic fun logError(tag: String?, msg: String?) = AdLog.error(tag, line(null, msg))
    @JvmStatic fun printError(tag: String?, msg: String?) = AdLog.error(tag, line(null, msg))
}
