package com.netease.push.core.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JsonUtil {

    /**
     * Each top-level field of the object as text.
     */
    public static HashMap<String, String> toHashMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
