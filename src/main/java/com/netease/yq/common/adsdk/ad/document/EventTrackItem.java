/*
 * Holds an event key together with its TrackMap, its TrackObjectMap and a monitor name; every
 * field stays null until its setter runs, and the setters store values unchecked.
 */
package com.netease.yq.common.adsdk.ad.document;

import com.netease.yq.common.adsdk.ad.document.trackObject.TrackObjectMap;

public class EventTrackItem {
    /**
     * trackMap and trackObjectMap are kept apart, so setting one leaves the other unchanged.
     */
    private TrackMap       trackMap;
    private String         eventKey;
    private TrackObjectMap trackObjectMap;
    /** The vendor whose rules the item's urls follow. */
    private String         monitor;

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public String getEventKey() {
        return eventKey;
    }

    public TrackMap getTrackMap() {
        return this.trackMap;
    }

    public TrackObjectMap getTrackObjectMap() {
        return trackObjectMap;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public void setTrackMap(TrackMap map) {
        this.trackMap = map;
    }

    public void setTrackObjectMap(TrackObjectMap trackObjectMap) {
        this.trackObjectMap = trackObjectMap;
    }

}
