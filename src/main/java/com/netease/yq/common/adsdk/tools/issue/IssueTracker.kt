package com.netease.yq.common.adsdk.tools.issue

import com.netease.yq.common.adsdk.track.AdTracker

/**
 * Turns an Issue into a flat string map and sends it as one tracking event.
 */
object IssueTracker {
    @JvmStatic
    fun report(issue: Issue, ext: String?) {
        val map: MutableMap<String, String> = HashMap()
        map["type"] = issue.type
        map["code"] = issue.code.toString()
        map["msg"] = issue.msg
        // A null ext becomes an empty value, so every event carries all four keys.
        map["ext"] = ext ?: ""
        AdTracker.trackEvent(
            "z9-1000",
            map
        )
    }
}
