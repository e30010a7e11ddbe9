package com.netease.wenman.pushservice.core

object WMPushConfig {
    private const val startAction = "com.netease.wenman.pushservice.WMPushService.start"
    private const val serviceClassName = "com.netease.wenman.pushservice.service.WMPushService"

    /**
     * Setters are private, so these values are read-only outside this object.
     */
    var serviceName = "com.netease.wenman.pushservice.WMPushService_V1"
        private set

    var tag = "wmpush"
        private set

    var isTest = "isTest"
        private set

    /**
     * When set, WMPushService connects to this socket URL (e.g. a server on this machine) in place
     * of its own hosts.
     */
    var serverUrl: String? = null
}
