/*
 * Command result for receivers; getReason returns empty text when reason is null.
 */
package com.netease.wenman.pushservice.receiver

data class WMPushCommand(val cmd: String?, val resultCode: Int, private val reason: String?, val result: String?) {
    fun getReason(): String {
        return reason ?: ""
    }
}
