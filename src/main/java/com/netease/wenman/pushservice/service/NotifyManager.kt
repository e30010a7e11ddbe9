/*
 * Sends the service's results to client apps as broadcasts, each carrying a broadcast type that
 * MessageHandlerService uses to choose a parser. Command and message broadcasts target the package
 * cached for the product in ServiceCache. Socket-state broadcasts go to every package that
 * declares a receiver for their action.
 */
package com.netease.wenman.pushservice.service

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.netease.wenman.pushservice.core.WMPushConstant
import com.netease.wenman.pushservice.service.cache.ServiceCache
import com.netease.wenman.pushservice.util.SdkLog

object NotifyManager {

    private var TAG = "NotifyManager"

    fun sendCommandBroadcast(context: Context, product: String, command: String, cmdCode: Int, reason: String, result: String) {
        val intent = Intent()
        // With no package cached for the product, the intent stays implicit and reaches any
        // receiver registered for the action.
        val packageName = ServiceCache.getInstance().getPackageName(product)
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName)
        }
        intent.action = "netease.wenman.socket.RECEIVE_COMMAND"
        intent.putExtra(WMPushConstant.keyBroadcastType, 1)
        intent.putExtra(WMPushConstant.keyCommand, command)
        // Raw key instead of a WMPushConstant field; readers must use this exact string.
        intent.putExtra("key_broadcast_cmd_code", cmdCode)
        intent.putExtra(WMPushConstant.keyCommandReason, reason)
        intent.putExtra(WMPushConstant.keyCommandResult, result)
        context.sendBroadcast(intent)
    }

    fun broadcastSocketState(context: Context, socketState: Int, extra: String) {
        val intent = Intent()
        intent.action = "netease.wenman.socket.RECEIVE_SOCKET_STATE"
        // Lists receivers of any app for the action; distinctBy then keeps one per package, so an
        // app with two such receivers gets one broadcast, sent explicitly to its package.
        val list = context.packageManager.queryBroadcastReceivers(intent, 0)
        list?.distinctBy { it.activityInfo.applicationInfo.packageName }?.forEach {
            val intentInner = Intent()
            intentInner.setPackage(it.activityInfo.applicationInfo.packageName)
            intentInner.action = intent.action
            intentInner.putExtra(WMPushConstant.keyBroadcastType, 3)
            intentInner.putExtra(WMPushConstant.keySocketState, socketState)
            intentInner.putExtra(WMPushConstant.keySocketExtra, extra)
            context.sendBroadcast(intentInner)
        }
    }

    /**
     * Same package targeting as sendCommandBroadcast, with type 2 and the message content and id.
     */
    fun notifyPushMessage(context: Context, product: String, messageId: String, message: String) {
        val intent = Intent()
        val packageName = ServiceCache.getInstance().getPackageName(product)
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName)
        }
        intent.action = "netease.wenman.socket.RECEIVE_MESSAGE"
        intent.putExtra(WMPushConstant.keyBroadcastType, 2)
        intent.putExtra(WMPushConstant.keyMessageContent, message)
        intent.putExtra(WMPushConstant.keyMessageId, messageId)
        SdkLog.debug(TAG, "notifyPushMessage: product=$product, packageName=$packageName, messageId=$messageId, action=${intent.action}")
        context.sendBroadcast(intent)
    }
}
