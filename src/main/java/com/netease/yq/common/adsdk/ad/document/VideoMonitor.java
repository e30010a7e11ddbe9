/*
 * Pairs a monitor string with an optional VideoTrackMap and writes both out as JSON; hasTrackMap
 * is true only when that map exists and at least one of its lists has an entry.
 */
package com.netease.yq.common.adsdk.ad.document;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video类型的监控类
 */
@Deprecated
public class VideoMonitor {

	private String monitor;
	private VideoTrackMap trackMap;

	/**
	 * Returns null for a null monitor; otherwise writes "monitor" and, only when a track map is
	 * set, a nested "trackMap" object, and on JSONException returns whatever was written so far.
	 */
	public static JSONObject toJson(VideoMonitor monitor) {
		if (monitor == null) {
			return null;
		}
		JSONObject object = new JSONObject();

		try {
			object.put("monitor", monitor.monitor);

			VideoTrackMap videoTrackMap = monitor.trackMap;
			if (videoTrackMap != null) {
				JSONObject trackMapJsonObject = VideoTrackMap.toJson(videoTrackMap);
				object.put("trackMap", trackMapJsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public String getMonitor() {
		return monitor;
	}

	public VideoTrackMap getTrackMap() {
		return trackMap;
	}

	public boolean hasTrackMap() {
		return trackMap != null && trackMap.hasUrls();
	}

	public void setMonitor(String monitor) {
		this.monitor = monitor;
	}

	public void setTrackMap(VideoTrackMap trackMap) {
		this.trackMap = trackMap;
	}
	
}
