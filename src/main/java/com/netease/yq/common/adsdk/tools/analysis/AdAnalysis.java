package com.netease.yq.common.adsdk.tools.analysis;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.track.AdTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports ad events to the host's event tracker, with the ad's source, slot and request.
 */
public class AdAnalysis {
    public static void report(AdHookTrackerInfo info) {
        if (info == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (info.getParams() != null) {
            for (Map.Entry<String, String> e : info.getParams().entrySet()) {
                if (e.getValue() != null) {
                    params.put(e.getKey(), e.getValue());
                }
            }
        }
        AdInfo adInfo = info.getAdInfo();
        if (adInfo != null) {
            params.put("ad_source", String.valueOf(adInfo.getAdSource()));
            params.put("slotId", adInfo.getSlotId());
            params.put("adCategory", adInfo.getCategory());
            params.put("location", adInfo.getLocation());
            params.put("req_uid", adInfo.getReqUid());
        }
        AdTracker.trackEvent(info.getCode(), params);
    }
}
