package com.netease.yq.common.adsdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A step of the ad SDK's start-up, reported as the event "yq_<code>" with its parameters:
 * 103 a network's start-up begins, 104 it ends, 105 it failed, 200 splash requests go out to a
 * network's slots, 402 a splash ad was put on screen, 403 it could not be.
 */
public class AdBootEvent {
    private final String name;
    private final Map<String, String> params = new HashMap<>();

    private AdBootEvent(int code) {
        this.name = "yq_" + code;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static AdBootEvent yq_103(String network) {
        AdBootEvent event = new AdBootEvent(103);
        event.params.put("dsp", network);
        return event;
    }

    public static AdBootEvent yq_104(String network) {
        AdBootEvent event = new AdBootEvent(104);
        event.params.put("dsp", network);
        return event;
    }

    public static AdBootEvent yq_105(String network, int code, String msg) {
        AdBootEvent event = new AdBootEvent(105);
        event.params.put("dsp", network);
        event.params.put("code", String.valueOf(code));
        event.params.put("msg", msg);
        return event;
    }

    public static AdBootEvent yq_200(String network, String slotIds) {
        AdBootEvent event = new AdBootEvent(200);
        event.params.put("dsp", network);
        event.params.put("slotIds", slotIds);
        return event;
    }

    public static AdBootEvent yq_402() {
        return new AdBootEvent(402);
    }

    public static AdBootEvent yq_403() {
        return new AdBootEvent(403);
    }
}
