package com.netease.wenman.pushservice.core

/**
 * Extra keys of the broadcasts that WMPushService sends to the app's WMPushMessageReceiver.
 * NotifyManager writes them under the short names, MessageFactory reads them under the long ones.
 */
object WMPushConstant {
    const val KEY_BROADCAST_TYPE = "key_broadcast_type"
    const val KEY_BROADCAST_CMD_NAME = "key_broadcast_cmd_name"
    const val KEY_BROADCAST_CMD_REASON = "key_broadcast_cmd_reason"
    const val KEY_BROADCAST_CMD_RESULT = "key_broadcast_cmd_result"
    const val KEY_BROADCAST_SOCKET_STATE = "key_broadcast_socket_state"
    const val KEY_BROADCAST_SOCKET_MESSAGE = "key_broadcast_socket_message"
    const val KEY_BROADCAST_MESSAGE_ID = "key_broadcast_message_id"
    const val KEY_BROADCAST_MESSAGE_CONTENT = "key_broadcast_message_content"

    const val keyBroadcastType = KEY_BROADCAST_TYPE
    const val keyCommand = KEY_BROADCAST_CMD_NAME
    const val keyCommandReason = KEY_BROADCAST_CMD_REASON
    const val keyCommandResult = KEY_BROADCAST_CMD_RESULT
    const val keySocketState = KEY_BROADCAST_SOCKET_STATE
    const val keySocketExtra = KEY_BROADCAST_SOCKET_MESSAGE
    const val keyMessageId = KEY_BROADCAST_MESSAGE_ID
    const val keyMessageContent = KEY_BROADCAST_MESSAGE_CONTENT
}
