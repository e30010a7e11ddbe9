package com.netease.ad.document;

/**
 * One event track of an ad: the monitor it reports to and its URLs per step.
 */
public class EventTrackItem {

    private String monitor;
    private TrackMap trackMap;

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public TrackMap getTrackMap() {
        return trackMap;
    }

    public void setTrackMap(TrackMap trackMap) {
        this.trackMap = trackMap;
    }
}
