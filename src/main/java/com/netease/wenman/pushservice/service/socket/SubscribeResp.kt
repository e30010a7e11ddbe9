/*
 * Parses a subscription response string into a product name and a flag for user versus device
 * subscription. The user topic pattern is tried before the device topic pattern.
 */
package com.netease.wenman.pushservice.service.socket

import com.netease.wenman.pushservice.service.ProtocolConstant

data class SubscribeResp(val product: String, val isSubscribeUser: Boolean) {

    companion object {
        // A user destination marks a user subscription; otherwise the device destination is tried.
        fun parse(content: String): SubscribeResp {
            val userTopicMatcher = ProtocolConstant.userTopicPattern.matcher(content)
            var isSubscribeUser = true
            val product = if (userTopicMatcher.find()) {
                userTopicMatcher.group(1)
            } else {
                isSubscribeUser = false
                // When neither pattern matches, the product is an empty string rather than null.
                ProtocolConstant.topicPattern.matcher(content).takeIf { it.find() }?.group(1) ?: ""
            }
            return SubscribeResp(product, isSubscribeUser)
        }
    }
}
