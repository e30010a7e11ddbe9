/*
 * Turns push broadcast intents into command, socket-state and message objects by reading their
 * extras, and keeps no state of its own.
 */
package com.netease.wenman.pushservice

import android.content.Intent
import com.netease.wenman.pushservice.core.WMPushConstant
import com.netease.wenman.pushservice.receiver.WMPushCommand
import com.netease.wenman.pushservice.receiver.WMPushMessage
import com.netease.wenman.pushservice.receiver.WMPushSocketState

object MessageFactory{

    /**
     * Missing string extras come through as null, and a missing code becomes 6002.
     */
    fun parseCommand(intent: Intent): WMPushCommand {
        val cmd = intent.getStringExtra(WMPushConstant.KEY_BROADCAST_CMD_NAME)
        val reason = intent.getStringExtra(WMPushConstant.KEY_BROADCAST_CMD_REASON)
        val result = intent.getStringExtra(WMPushConstant.KEY_BROADCAST_CMD_RESULT)
        return WMPushCommand(cmd,
                intent.getIntExtra("key_broadcast_cmd_code", 6002),
                reason,
                result)
    }

    /**
     * An absent state extra reads as 4, and the message may be null.
     */
    fun parseSocketState(intent: Intent): WMPushSocketState {
        return WMPushSocketState(intent.getIntExtra(WMPushConstant.KEY_BROADCAST_SOCKET_STATE, 4), intent.getStringExtra(WMPushConstant.KEY_BROADCAST_SOCKET_MESSAGE))
    }

    /**
     * Both id and content are null when their extras are absent.
     */
    fun parseMessage(intent: Intent): WMPushMessage {
        return WMPushMessage(intent.getStringExtra(WMPushConstant.KEY_BROADCAST_MESSAGE_ID), intent.getStringExtra(WMPushConstant.KEY_BROADCAST_MESSAGE_CONTENT))
    }
}
