package com.netease.ad.document;

import org.json.JSONObject;

/**
 * The playback monitor of a video ad: the monitor it reports to and its URLs per playback point.
 */
public class VideoMonitor {

    private String monitor;
    private VideoTrackMap trackMap;

    public static JSONObject toJSONObject(VideoMonitor videoMonitor) {
        JSONObject json = new JSONObject();
        try {
            json.put("monitor", videoMonitor.monitor);
            if (videoMonitor.trackMap != null) {
                json.put("trackMap", videoMonitor.trackMap.toJSONObject());
            }
        } catch (Exception ignored) {
            // strings and objects only
        }
        return json;
    }

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public VideoTrackMap getTrackMap() {
        return trackMap;
    }

    public void setTrackMap(VideoTrackMap trackMap) {
        this.trackMap = trackMap;
    }
}
