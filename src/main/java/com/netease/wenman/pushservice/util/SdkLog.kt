/*
 * Forwards log calls at four levels to WMLog, adding a fixed label to the front of every tag. The
 * remaining functions are short aliases that delegate to those four.
 */
package com.netease.wenman.pushservice.util

import netease.wm.log.WMLog

class SdkLog{
    companion object{
        /**
         * The prefix is joined to each tag with a space, so the WMLog tag becomes the prefix, a
         * space, then the caller's tag.
         */
        val logPrefix = "[wenman2019 pushservice]"

        fun debug(tag:String, msg: String){
            WMLog.d("$logPrefix $tag",msg)
        }

        fun info(tag:String, msg: String){
            WMLog.i("$logPrefix $tag", msg)
        }

        fun error(tag: String, msg: String){
            WMLog.e("$logPrefix $tag", msg)
        }

        fun warn(tag: String, msg: String) = WMLog.w("$logPrefix $tag", msg)

        fun logDebug(tag: String, msg: String) = debug(tag, msg)

        fun logError(tag: String, msg: String) = error(tag, msg)

        fun d(tag: String, msg: String) = debug(tag, msg)

        fun i(tag: String, msg: String) = info(tag, msg)

        fun w(tag: String, msg: String) = warn(tag, msg)
    }
}
