/*
 * Holds one tracking point: its configured fields parsed from the profile JSON, plus the runtime
 * values supplied on each call. getKeyValues pairs the configured keys with those values for
 * DATracker, and toJsonString builds the debug upload body; both use the pairs only when the key
 * and value counts match. The fields are package-private, so StatisManager sets label and userId
 * directly.
 */
package com.netease.eventstatis;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每条统计信息的实体类
 */
@SuppressWarnings("ALL")
public class StatisPointInfo implements Cloneable {
    // 上报数据的分类
    String category;
    String userId;
    // 上报数据的唯一标识
    String eventId;
    // 用来上报的区分标识
    String label;
    // 前驱id
    String previousData;
    boolean reqHb;
    /**
     * Starts empty so toJsonString leaves it out unless the profile sets it.
     */
    private String action = "";
    // 配置数据对应数组keys
    String[] keys;
    // 终端传递给服务器数据对应数组values
    private String[] values;

    @Override
    public String toString() {
        return "StatisPointInfo{" +
                "category='" + category + '\'' +
                ", userId=" + userId +
                ", eventId='" + eventId + '\'' +
                ", label='" + label + '\'' +
                ", reqHb='" + reqHb + '\'' +
                ", action='" + action + '\'' +
                ", keys=" + Arrays.toString(keys) +
                ", values=" + Arrays.toString(values) +
                '}';
    }

    String getEventId() {
        return eventId;
    }

    void setValues(String[] values) {
        this.values = values;
    }

    Map<String, String> getKeyValues() {
        // For keys [a,b] and values ["1", null] the map is {a=1, b=""}, and the null is also
        // replaced in the array that was passed to setValues; any count mismatch returns an
        // immutable empty map.
        if (keys !=null && keys.length > 0 && values != null && keys.length == values.length) {
            Map<String, String > map = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                if (values[i] == null) {
                    values[i] = "";
                }
                map.put(keys[i], values[i]);
            }

            return map;
        }
        return Collections.emptyMap();
    }

    /**
     * Unknown keys are ignored, and a field whose value has the wrong type keeps its default while
     * the remaining keys are still read.
     */
    static StatisPointInfo fromJson(JSONObject obj) {
        StatisPointInfo info = new StatisPointInfo();
        if (obj != null) {
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    if ("userId".equals(key)) {
                        info.userId = obj.getString(key);
                    } else if ("eventId".equals(key)) {
                        info.eventId = obj.getString(key);
                    } else if ("category".equals(key)) {
                        info.category = obj.getString(key);
                    } else if ("label".equals(key)) {
                        info.label = obj.getString(key);
                    } else if ("keys".equals(key)) {
                        JSONArray array = obj.getJSONArray(key);
                        info.keys = new String[array.length()];
                        for (int i = 0; i < info.keys.length; i++) {
                            info.keys[i] = array.getString(i);
                        }
                    } else if ("reqHb".equals(key)) {
                        info.reqHb = obj.getBoolean(key);
                    } else if ("action".equals(key)) {
                        info.action = obj.getString(key);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    /**
     * 拼接JSON字符串
     *
     * @return 返回调式模式下需要上报的JSON字符串
     */
    String toJsonString() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("eventId", eventId);
        object.put("category", category);
        // The user id is sent under the name currentUserId, not userId.
        object.put("currentUserId", userId);
        if (!TextUtils.isEmpty(label)) {
            object.put("label", label);
        }
        if (!TextUtils.isEmpty(action)) {
            object.put("action", action);
        }
        // Configured keys are written after the fixed fields, so a key with the same name as one
        // of them replaces that field's value.
        if (keys != null && keys.length > 0 && values != null && keys.length == values.length) {
            for (int i = 0; i < keys.length; i++) {
                object.put(keys[i], values[i]);
            }
        }

        if (!TextUtils.isEmpty(previousData)) {
            object.put("previous", previousData);
        }
        // reqHb is always written, as false when the profile leaves it out.
        object.put("reqHb", reqHb);

        return object.toString();
    }

    @Override
    public StatisPointInfo clone() throws CloneNotSupportedException {
        // Only the values array is copied; keys and the strings are shared with the original,
        // since the clone is shallow.
        StatisPointInfo info = (StatisPointInfo) super.clone();
        if (values != null) {
            info.values = values.clone();
        }
        return info;
    }

}
