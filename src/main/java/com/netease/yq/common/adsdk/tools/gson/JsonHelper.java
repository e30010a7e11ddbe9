package com.netease.yq.common.adsdk.tools.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.yq.common.adsdk.tools.log.AdLog;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON to objects with Gson; text that is empty or does not parse gives null.
 */
public class JsonHelper {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        return json == null ? null : fromJson(json.toString(), (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            AdLog.error("JsonHelper", "fromJson " + type + ": " + e.getMessage());
            return null;
        }
    }

    public static <T> T deSerialization(String json, Class<T> type) {
        return fromJson(json, type);
    }
}
