/*
 * Forwards tracking events to the SDK's configured reporter and drops them when no config has been
 * set.
 */
package com.netease.yq.common.adsdk.track;

import com.netease.yq.common.adsdk.YQAdSdk;

import java.util.HashMap;
import java.util.Map;

public class AdTracker {

    public static void trackEvent(String eventName, Map<String, String> params) {
        if (YQAdSdk.config != null) {
            // A null map is replaced by an empty one, so the reporter always receives a map.
            if (params == null) {
                params = new HashMap<>();
            }
            YQAdSdk.config.reportEvent(eventName, params);
        }
    }
}
