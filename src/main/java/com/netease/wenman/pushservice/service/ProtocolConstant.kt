/*
 * Protocol strings: topic formats with matching patterns, and bundle keys for socket commands.
 */
package com.netease.wenman.pushservice.service

import java.util.regex.Pattern

object ProtocolConstant {

    internal val topicFormat = "/topic/%s"
    internal val userTopicFormat = "/user/topic/%s"
    /**
     * For "/topic/news" the group captures "news"; \w* stops at the first non-word character.
     */
    internal val topicPattern = Pattern.compile("^/topic/(\\w*)")
    internal val userTopicPattern = Pattern.compile("^/user/topic/(\\w*)")

    internal val keyId = "id"
    internal val keyDestination = "destination"
    internal val keyProduct = "product"
    //设备id
    internal val keyDeviceId = "deviceId"
    //用户 id
    internal val keyUserId = "userId"
    internal val keyPackageName = "packageName"

}
