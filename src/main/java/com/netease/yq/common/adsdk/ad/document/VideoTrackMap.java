/*
 * Holds eight video tracking URL lists and converts them to and from JSON using one key per list:
 * start, firstQuartile, midpoint, thirdQuartile, complete, endUrls, resume and pause. The class
 * has no setters, so fromJson is the only code shown that fills the lists. hasUrls tells whether
 * any list has an entry, and VideoMonitor relies on it. Some getters adapt this map to the wider
 * tracking API: getProgressUrls returns the midpoint list, while the mute and fullscreen getters
 * always return null.
 */
package com.netease.yq.common.adsdk.ad.document;

import com.netease.yq.common.adsdk.ad.util.SdkUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video类型的监控链接曝光总配
 */
@Deprecated
public class VideoTrackMap {

	List<String> startUrls;
	List<String> firstQuartileUrls;
	List<String> midpointUrls;
	List<String> thirdQuartileUrls;
	List<String> completeUrls;
	List<String> endUrls;

	List<String> resumeUrls;
	List<String> pauseUrls;

	/**
	 * Returns null for null input; a missing key makes optJSONArray return null, which is passed
	 * to SdkUtil unchanged. Any exception while converting is printed and discards the whole map,
	 * so the caller gets null rather than a partly filled one.
	 */
	public static VideoTrackMap fromJson(JSONObject object) {
		if (object == null) {
			return null;
		}
		try {
			VideoTrackMap videoTrackMap = new VideoTrackMap();
			videoTrackMap.startUrls = SdkUtil.jsonArrayToList(object.optJSONArray("start"));
			videoTrackMap.firstQuartileUrls = SdkUtil.jsonArrayToList(object.optJSONArray("firstQuartile"));
			videoTrackMap.midpointUrls = SdkUtil.jsonArrayToList(object.optJSONArray("midpoint"));
			videoTrackMap.thirdQuartileUrls = SdkUtil.jsonArrayToList(object.optJSONArray("thirdQuartile"));
			videoTrackMap.completeUrls = SdkUtil.jsonArrayToList(object.optJSONArray("complete"));
			// This list is read from key "endUrls", not "end", and toJson writes the same key.
			videoTrackMap.endUrls = SdkUtil.jsonArrayToList(object.optJSONArray("endUrls"));
			videoTrackMap.resumeUrls = SdkUtil.jsonArrayToList(object.optJSONArray("resume"));
			videoTrackMap.pauseUrls = SdkUtil.jsonArrayToList(object.optJSONArray("pause"));
			return videoTrackMap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts every list first, then writes a key only when its converted array is non-null, so a
	 * list that converts to null leaves its key out. A JSONException is printed and the object
	 * built so far is returned.
	 */
	public static JSONObject toJson(VideoTrackMap videoTrackMap) {
		if (videoTrackMap == null) {
			return null;
		}
		JSONObject object = new JSONObject();

		JSONArray startUrls = SdkUtil.listToJsonArray(videoTrackMap.startUrls);
		JSONArray firstQuartileUrls = SdkUtil.listToJsonArray(videoTrackMap.firstQuartileUrls);
		JSONArray midpointUrls = SdkUtil.listToJsonArray(videoTrackMap.midpointUrls);
		JSONArray thirdQuartileUrls = SdkUtil.listToJsonArray(videoTrackMap.thirdQuartileUrls);
		JSONArray completeUrls = SdkUtil.listToJsonArray(videoTrackMap.completeUrls);
		JSONArray endUrls = SdkUtil.listToJsonArray(videoTrackMap.endUrls);
		JSONArray resumeUrls = SdkUtil.listToJsonArray(videoTrackMap.resumeUrls);
		JSONArray pauseUrls = SdkUtil.listToJsonArray(videoTrackMap.pauseUrls);

		try {
			if (startUrls != null) {
				object.put("start", startUrls);
			}
			if (firstQuartileUrls != null) {
				object.put("firstQuartile", firstQuartileUrls);
			}
			if (midpointUrls != null) {
				object.put("midpoint", midpointUrls);
			}
			if (thirdQuartileUrls != null) {
				object.put("thirdQuartile", thirdQuartileUrls);
			}
			if (completeUrls != null) {
				object.put("complete", completeUrls);
			}
			if (endUrls != null) {
				object.put("endUrls", endUrls);
			}
			if (resumeUrls != null) {
				object.put("resume", resumeUrls);
			}
			if (pauseUrls != null) {
				object.put("pause", pauseUrls);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * True when at least one of the eight lists is non-null and non-empty. For example, a single
	 * pause URL gives true, while every list null or empty gives false.
	 */
	public boolean hasUrls() {
		if ((startUrls != null && startUrls.size() > 0)
				|| (firstQuartileUrls != null && firstQuartileUrls.size() > 0)
				|| (midpointUrls != null && midpointUrls.size() > 0)
				|| (thirdQuartileUrls != null && thirdQuartileUrls.size() > 0)
				|| (completeUrls != null && completeUrls.size() > 0)
				|| (endUrls != null && endUrls.size() > 0)
				|| (resumeUrls != null && resumeUrls.size() > 0)
				|| (pauseUrls != null && pauseUrls.size() > 0)) {
			return true;
		}
		return false;
	}

	public List<String> getCompleteUrls() {
		return completeUrls;
	}

	public List<String> getEndUrls() {
		return endUrls;
	}

	public List<String> getFirstQuartileUrls() {
		return firstQuartileUrls;
	}

	public List<String> getMidpointUrls() {
		return midpointUrls;
	}

	public List<String> getPauseUrls() {
		return pauseUrls;
	}

	public List<String> getResumeUrls() {
		return resumeUrls;
	}

	/** The mark of the video's progress: its midpoint. */
	public List<String> getProgressUrls() {
		// Returns the same list object as getMidpointUrls, not a copy.
		return midpointUrls;
	}

	/** A video monitor carries no mute or fullscreen urls. */
	public List<String> getMuteUrls() {
		return null;
	}

	/**
	 * Always null, like getMuteUrls, so callers must handle a null list.
	 */
	public List<String> getFullscreenUrls() {
		return null;
	}

	public List<String> getStartUrls() {
		return startUrls;
	}

	public List<String> getThirdQuartileUrls() {
		return thirdQuartileUrls;
	}
}
