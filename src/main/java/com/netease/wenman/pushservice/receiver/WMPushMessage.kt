/*
 * Pushed message id and content, both nullable, handed to onReceiveMessage.
 */
package com.netease.wenman.pushservice.receiver

data class WMPushMessage(val messageId: String?, val content: String?)
