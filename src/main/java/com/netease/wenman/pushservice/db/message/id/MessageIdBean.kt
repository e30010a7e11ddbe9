/*
 * Holds one recorded push message as its message id, push id and timestamp strings, with equality
 * over all three fields.
 */
package com.netease.wenman.pushservice.db.message.id

class MessageIdBean(val messageId: String, val pushId: String, val timestamp: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageIdBean) return false
        return messageId == other.messageId && pushId == other.pushId && timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        // Mixes the same three fields that equals compares, multiplying by 31 at each step, so
        // equal beans hash equally.
        var result = messageId.hashCode()
        result = 31*result + pushId.hashCode()
        result = 31*result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessageIdBean(messageId=$messageId, pushId=$pushId, timestamp=$timestamp)"
    }
}
