/*
 * Sends debug lines to WMLog, putting one fixed guard marker before every tag so guard messages
 * can be filtered together.
 */
package com.netease.wenman.guarder

import netease.wm.log.WMLog

class GuardLog {
    companion object {
        private val logPrefix: String = "[wenman2019 guard]"

        fun getLogPrefix(): String {
            return logPrefix
        }

        fun logDebug(tag: String, msg: String) {
            WMLog.d("${getLogPrefix()} ${tag}", msg)
        }
    }
}
