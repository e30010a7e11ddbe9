/*
 * Runs push callbacks outside the broadcast receiver. Receivers enqueue a Job into the static
 * queue and start this IntentService. Each onHandleIntent polls one job, reads the broadcast type
 * from that job's intent, parses the intent with MessageFactory and calls the matching receiver
 * method, passing the service as context.
 */
package com.netease.wenman.pushservice.service

import android.app.IntentService
import android.content.Intent
import com.netease.wenman.pushservice.MessageFactory
import com.netease.wenman.pushservice.core.WMPushConstant
import com.netease.wenman.pushservice.receiver.WMPushMessageReceiver
import com.netease.wenman.pushservice.util.SdkLog
import java.util.concurrent.ConcurrentLinkedQueue

class MessageHandlerService : IntentService("MessageHandlerService") {

    companion object {
        private var TAG = "MessageHandlerService"
        /**
         * Shared with WMPushMessageReceiver.onReceive, which adds jobs and removes them if the
         * service fails to start; it is a concurrent queue because that code and onHandleIntent
         * run on different threads.
         */
        private val jobQueue: ConcurrentLinkedQueue<Job> = ConcurrentLinkedQueue()

        internal  fun getJobQueue() = jobQueue

        internal fun enqueue(job: Job) {
            getJobQueue().add(job)
        }
    }

    internal data class Job(val receiver: WMPushMessageReceiver, val intent: Intent)

    override fun onHandleIntent(intent: Intent?) {
        SdkLog.debug(TAG, "onHandleIntent: intent=${intent?.extras}")
        /**
         * The job comes from the queue head, not from the passed intent, which is only logged; if
         * the queue is empty, poll returns null and nothing runs.
         */
        val job = getJobQueue().poll()
        if (job != null) {
            val receiver = job.receiver
            val intent = job.intent
            if (receiver != null && intent != null) {
                // broadcast type: 1 command, 2 message, 3 socket state
                val broadcastType = intent.getIntExtra(WMPushConstant.keyBroadcastType, 2)
                SdkLog.debug(TAG, "onHandleIntent: broadcastType=$broadcastType")
                when (broadcastType) {
                    1 -> {
                        val command = MessageFactory.parseCommand(intent)
                        receiver.onReceiveCommand(this, command)
                    }
                    2 -> {
                        val message = MessageFactory.parseMessage(intent)
                        receiver.onReceiveMessage(this, message)
                    }
                    3 -> {
                        val socketState = MessageFactory.parseSocketState(intent)
                        receiver.onReceiveSocketState(this, socketState)
                    }
                    else -> SdkLog.error(TAG, "onHandleIntent error")
                }
            }
        }
    }
}
