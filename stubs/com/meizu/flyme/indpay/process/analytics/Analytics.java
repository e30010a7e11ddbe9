// Stand-in for the Meizu pay SDK's event tracker: keeps the events in memory, sends nothing.
package com.meizu.flyme.indpay.process.analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

    public enum Event {
        CLICK_PAY_CANCEL, CLICK_PAY_ABANDON_OK, CLICK_PAY_ABANDON_CANCEL
    }

    public static class Param {
        public final String key;
        public final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private static final Analytics INSTANCE = new Analytics();
    private final List<Event> events = new ArrayList<>();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public synchronized void track(Event event, Object trackInfo, Param... params) {
        events.add(event);
    }
}
