package com.netease.yq.common.adsdk.log;

import com.netease.yq.common.adsdk.model.AdBootEvent;
import com.netease.yq.common.adsdk.track.AdTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the steps of the ad SDK's start-up in order; a reported step is also sent to the host
 * at once with the steps before it.
 */
public class AdBootEventManager {
    private static final AdBootEventManager INSTANCE = new AdBootEventManager();

    private final List<AdBootEvent> events = new ArrayList<>();

    public static AdBootEventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addEvent(AdBootEvent event) {
        events.add(event);
    }

    public synchronized void report(AdBootEvent event) {
        events.add(event);
        StringBuilder steps = new StringBuilder();
        for (AdBootEvent e : events) {
            if (steps.length() > 0) {
                steps.append(',');
            }
            steps.append(e.getName());
        }
        java.util.Map<String, String> params = new java.util.HashMap<>(event.getParams());
        params.put("steps", steps.toString());
        AdTracker.trackEvent(event.getName(), params);
    }
}
