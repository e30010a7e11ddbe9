/*
 * Base broadcast receiver that apps extend to get push commands and messages. onReceive does no
 * parsing itself: it puts the intent, paired with this receiver, in MessageHandlerService's shared
 * job queue and starts that service. The service later parses the intent and calls back
 * onReceiveCommand, onReceiveMessage or onReceiveSocketState on its worker thread.
 */
package com.netease.wenman.pushservice.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.netease.wenman.pushservice.service.MessageHandlerService
import com.netease.wenman.pushservice.util.SdkLog
import com.netease.wenman.pushservice.util.SdkUtils

abstract class WMPushMessageReceiver : BroadcastReceiver() {

    companion object {
        private var TAG = "WMPushMessageReceiver"
    }

    abstract fun onReceiveCommand(context: Context, command: WMPushCommand)

    abstract fun onReceiveMessage(context: Context, message: WMPushMessage)

    /**
     * The job is queued before startService so it is already waiting when the service polls for
     * it.
     */
    override fun onReceive(context: Context, intent: Intent) {
        SdkLog.debug(TAG, "onReceive: " + SdkUtils.bundleToJson(intent.extras))
        val job = MessageHandlerService.Job(this, intent)
        MessageHandlerService.enqueue(job)
        val intentService = Intent(context, MessageHandlerService::class.java)
        try {
            context.startService(intentService)
        } catch (e: Exception) {
            SdkLog.error(TAG, "onReceive err: $e")
            // no service start will take this job, so it must not stay ahead of later ones
            MessageHandlerService.getJobQueue().remove(job)
        }
    }

    /**
     * Final and log-only: states 1 to 5 each get a log line, and any other value is ignored.
     */
    fun onReceiveSocketState(context: Context, socketState: WMPushSocketState) {

        when (socketState.socketState) {
            2 -> SdkLog.info(TAG, "socket: onConnected")
            3 -> SdkLog.info(TAG, "socket: onDisconnecting")
            4 -> SdkLog.info(TAG, "socket: onDisconnected")
            5 -> SdkLog.info(TAG, "socket: onFailure")
            1 -> SdkLog.info(TAG, "socket: onOpen")
            else -> {
            }
        }
    }
}
