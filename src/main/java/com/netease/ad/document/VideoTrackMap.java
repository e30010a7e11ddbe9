package com.netease.ad.document;

import com.netease.ad.response.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLs a video ad's monitor calls at each point of playback.
 */
public class VideoTrackMap {

    private List<String> start;
    private List<String> firstQuartile;
    private List<String> midpoint;
    private List<String> thirdQuartile;
    private List<String> complete;
    private List<String> endUrls;
    private List<String> resume;
    private List<String> pause;

    public static VideoTrackMap parseJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoTrackMap map = new VideoTrackMap();
        map.start = list(json, AdResponse.START);
        map.firstQuartile = list(json, AdResponse.FIRST_QUARTILE);
        map.midpoint = list(json, AdResponse.MID_POINT);
        map.thirdQuartile = list(json, AdResponse.THIRD_QUARTILE);
        map.complete = list(json, AdResponse.COMPLETE);
        map.endUrls = list(json, AdResponse.END_URLS);
        map.resume = list(json, AdResponse.RESUME);
        map.pause = list(json, AdResponse.PAUSE);
        return map;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            put(json, AdResponse.START, start);
            put(json, AdResponse.FIRST_QUARTILE, firstQuartile);
            put(json, AdResponse.MID_POINT, midpoint);
            put(json, AdResponse.THIRD_QUARTILE, thirdQuartile);
            put(json, AdResponse.COMPLETE, complete);
            put(json, AdResponse.END_URLS, endUrls);
            put(json, AdResponse.RESUME, resume);
            put(json, AdResponse.PAUSE, pause);
        } catch (Exception ignored) {
            // only lists of strings are put
        }
        return json;
    }

    private static List<String> list(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }

    private static void put(JSONObject json, String key, List<String> urls) throws Exception {
        if (urls != null) {
            json.put(key, new JSONArray(urls));
        }
    }

    public List<String> getStart() {
        return start;
    }

    public List<String> getFirstQuartile() {
        return firstQuartile;
    }

    public List<String> getMidpoint() {
        return midpoint;
    }

    public List<String> getThirdQuartile() {
        return thirdQuartile;
    }

    public List<String> getComplete() {
        return complete;
    }

    public List<String> getEndUrls() {
        return endUrls;
    }

    public List<String> getResume() {
        return resume;
    }

    public List<String> getPause() {
        return pause;
    }
}
