package com.netease.yq.common.adsdk.ad.util;

import android.net.Uri;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.tool.DeviceInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the monitor and conversion urls: macro values, query parsing and url lists.
 */
public class SdkUtil {

    /** Adds the device values that every conversion url may name (__TS__, __OS__, __IP__, ...). */
    public static void appendCommonParams(Map<String, String> params) {
        putIfAbsent(params, "TS", String.valueOf(System.currentTimeMillis()));
        putIfAbsent(params, "OS", "0");
        putIfAbsent(params, "IP", DeviceInfo.getIpAddress());
        putIfAbsent(params, "OAID", DeviceInfo.getOaid());
        putIfAbsent(params, "ANDROIDID", DeviceInfo.getAndroidId(AdManager.getInstance().getContext()));
    }

    /** Makes the macro values ready to put into a url: the time stamp is added, a null value becomes "". */
    public static void convertMacros(Map<String, String> params) {
        putIfAbsent(params, "TS", String.valueOf(System.currentTimeMillis()));
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                e.setValue("");
            }
        }
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value == null ? "" : value);
        }
    }

    /** The parameters of a url's query ("a=1&b=2"), decoded. */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query == null) {
            return result;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                result.put(Uri.decode(pair), "");
            }
        }
        return result;
    }

    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        return array;
    }

    public static List<String> jsonArrayToList(JSONArray array) {
        return toStringList(array);
    }

    public static JSONArray listToJsonArray(List<String> list) {
        return toJsonArray(list);
    }
}
