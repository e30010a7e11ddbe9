package com.cydanex.mobidroid;

import android.content.Context;
import android.os.Build;

import com.cydanex.mobidroid.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormatter {
    /**
     * content is inserted verbatim, so it must already be valid JSON. A comma is prefixed unless
     * this is the first field in the object.
     */
    static String appendRawField(String fieldName, String content, boolean isFirstField) {
        StringBuilder sb = new StringBuilder("");
        if (!isFirstField) {
            sb.append(",");
        }
        String temp = String.format("%s:%s", String.format("\"%s\"", fieldName), content);
        sb.append(temp);
        return sb.toString();
    }

    /**
     * Wraps the value in quotes without escaping it, so callers pass escapeJson output where the
     * text may hold quotes or control characters. A null value becomes the bare JSON null.
     */
    static String appendStringField(String fieldName, String fieldValue, boolean isFirstField) {
        if (fieldValue == null) {
            // don't use "" or we have to take care of the JSON formatting.
            fieldValue = "null";
        } else {
            fieldValue = String.format("\"%s\"", fieldValue);
        }
        return appendRawField(fieldName, fieldValue, isFirstField);
    }

    /**
     * The value is inserted unquoted, so it must already be a JSON value such as an object or
     * number.
     */
    static String appendObjectField(String fieldName, String fieldValue, boolean isFirstField) {
        if (fieldValue == null) {
            // don't use "" or we have to take care of the JSON formatting.
            fieldValue = "null";
        } else {
            fieldValue = String.format("%s", fieldValue);
        }
        return appendRawField(fieldName, fieldValue, isFirstField);
    }

    static String appendLongField(String fieldName, long fieldValue, boolean isFirstField) {
        return appendRawField(fieldName, Long.toString(fieldValue), isFirstField);
    }

    static String appendDoubleField(String fieldName, double fieldValue, boolean isFirstField) {
        return appendRawField(fieldName, Double.toString(fieldValue), isFirstField);
    }

    /**
     * Backslash must be replaced first; otherwise the backslashes added by later replacements
     * would be doubled again. Example: a"b becomes a\"b.
     */
    static String escapeJson(String s) {
        return s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\u0027")
                .replace("\n", "\\n")
                .replace("\t", "\\t")
                .replace("\b", "\\b")
                .replace("\r", "\\r")
                .replace("\f", "\\f");
    }

    /**
     * Each record ends with a newline.
     */
    public static String formatEvent(String dataType, String eventId, String sessionUuid,
                                        long occurTime, long costTime, String userId,
                                        double latitude, double longitude, String category,
                                        String label, Map<String, String> attributes) {
        StringBuilder sb = new StringBuilder("");
        sb.append("{");
        sb.append(appendStringField("dataType", dataType, true));
        sb.append(appendStringField("sessionUuid", sessionUuid, false));
        sb.append(appendStringField("eventId", JsonFormatter.escapeJson(eventId), false));
        // occurTime is in milliseconds: "occurTime" gets seconds (12,345,678 to 12,345) and "time"
        // keeps milliseconds.
        sb.append(appendLongField("occurTime", occurTime / 1000, false));
        sb.append(appendLongField("time", occurTime, false));
        sb.append(appendLongField("costTime", costTime, false));
        sb.append(appendStringField("userId", userId, false));
        // Location is omitted when either coordinate is exactly 0, not only when both are.
        if (!(latitude == 0 || longitude == 0)) {
            sb.append(appendDoubleField("latitude", latitude, false));
            sb.append(appendDoubleField("longitude", longitude, false));
        }
        sb.append(appendStringField("category", category == null ? null : escapeJson(category), false));
        sb.append(appendStringField("label", label == null ? null : escapeJson(label), false));

        if (TimeZone.getDefault() != null) {
            sb.append(appendStringField("timeZone", TimeZone.getDefault().getID(), false));
        }

        // isDebug is added only when a custom endpoint is configured.
        if (DAConfig.getInstance().isCustomEndpointSet()) {
            sb.append(appendStringField("isDebug", "1", false));
        }

        // i tracks the first attribute so no comma is written after the opening brace.
        if (attributes != null) {
            sb.append(String.format(",\"%s\":{", "attributes"));
            int i = 0;
            for (String key : attributes.keySet()) {
                if (key == null) {
                    key = "null";
                }
                String value = attributes.get(key);
                if (value == null) {
                    value = "null";
                }
                // "$userProfile" is embedded unquoted, so its value must already be JSON text;
                // every other key and value is escaped and quoted.
                if (key.equals("$userProfile")) {
                    sb.append(appendObjectField(key, value, i == 0));
                } else {
                    sb.append(appendStringField(escapeJson(key), escapeJson(value), i == 0));
                }
                i++;
            }

            sb.append("}");
        }

        sb.append("}\n");
        return sb.toString();
    }

    /**
     * dataType "s" marks a session start record.
     */
    public static String formatSessionOpen(String sessionUuid, String userId,
                                               long sessionStartTime, long sessionNumber,
                                               long sessionInterval, double latitude, double longitude) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(appendStringField("dataType", "s", true));
        sb.append(appendStringField("sessionUuid", sessionUuid, false));
        sb.append(appendStringField("userId", userId, false));
        sb.append(appendLongField("sessionStartTime", sessionStartTime, false));
        sb.append(appendLongField("sessionNum", sessionNumber, false));
        sb.append(appendLongField("sessionInterval", sessionInterval, false));

        if (!(latitude == 0 || longitude == 0)) {
            sb.append(appendDoubleField("latitude", latitude, false));
            sb.append(appendDoubleField("longitude", longitude, false));
        }

        if (DAConfig.getInstance().isCustomEndpointSet()) {
            sb.append(appendStringField("isDebug", "1", false));
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * dataType "c" marks a session close. The total length is closeTime minus firstEventTime, in
     * the callers' unit: 5,000 and 65,000 give 60,000.
     */
    public static String formatSessionClose(String sessionUuid, long firstEventTime, long closeTime,
                                               String userId, double latitude, double longitude) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(appendStringField("dataType", "c", true));
        sb.append(appendStringField("sessionUuid", sessionUuid, false));
        sb.append(appendLongField("sessionStartTime", firstEventTime, false));
        sb.append(appendLongField("sessionCloseTime", closeTime, false));
        sb.append(appendLongField("sessionTotalLength", closeTime - firstEventTime, false));
        sb.append(appendStringField("userId", userId, false));
        if (!(latitude == 0 || longitude == 0)) {
            sb.append(appendDoubleField("latitude", latitude, false));
            sb.append(appendDoubleField("longitude", longitude, false));
        }

        if (DAConfig.getInstance().isCustomEndpointSet()) {
            sb.append(appendStringField("isDebug", "1", false));
        }

        sb.append("}\n");
        return sb.toString();
    }

    /**
     * dataType "h" marks an upload header. Calling getUdid here may compute and persist the udid
     * on the first upload.
     */
    public static String formatMetrics(long messageNumber, long firstLogTime, long sendTime,
                                         String appKey, String appVersion, String appChannel,
                                         String udid, Context context) {
        StringBuilder sb = new StringBuilder("");
        sb.append("{");
        sb.append(appendStringField("dataType", "h", true));
        sb.append(appendLongField("uploadNum", messageNumber, false));
        sb.append(appendLongField("uploadTime", sendTime, false));
        sb.append(appendLongField("persistedTime", firstLogTime, false));
        sb.append(appendStringField("appKey", appKey, false));
        sb.append(appendStringField("appVersion", appVersion, false));
        sb.append(appendStringField("appChannel", appChannel, false));
        sb.append(appendStringField("sdkVersion", DeviceInfo.getSdkVersion(), false));
        sb.append(appendStringField("sdkType", DeviceInfo.getSdkType(), false));
        sb.append(appendStringField("deviceUdid", DeviceInfo.getUdid(context), false));
        sb.append(appendStringField("deviceAndroidId", DeviceInfo.getAndroidId(context), false));
        sb.append(appendStringField("deviceAdid", DeviceInfo.getAdid(), false));
        sb.append(appendStringField("devicePlatform", DeviceInfo.getDevicePlatform(context), false));
        sb.append(appendStringField("deviceOs", DeviceInfo.getOs(), false));
        sb.append(appendStringField("deviceOsVersion", DeviceInfo.getOsVersion(), false));
        sb.append(appendStringField("deviceModel", DeviceInfo.getModel(), false));
        sb.append(appendStringField("deviceMacAddr", DeviceInfo.getMacAddress(context), false));
        sb.append(appendStringField("deviceResolution", DeviceInfo.getResolution(context), false));
        sb.append(appendStringField("deviceCarrier", DeviceInfo.getCarrier(context), false));
        sb.append(appendStringField("deviceNetwork", DeviceInfo.getNetworkType(context), false));
        sb.append(appendStringField("localeLanguage", DeviceInfo.getLocaleLanguage(), false));
        sb.append(appendStringField("localeCountry", DeviceInfo.getLocaleCountry(), false));

        sb.append(appendStringField("deviceIMEI", DeviceInfo.getImei(context), false)); //default ""
        // SSIDs can contain quotes, so this value is escaped before being quoted.
        sb.append(appendStringField("wifiSsid", JsonFormatter.escapeJson(DeviceInfo.getWifiSsid(context)), false)); //default ""
        sb.append(appendStringField("wifiBssid", DeviceInfo.getWifiBssid(context), false));  //default ""

        sb.append(appendStringField("customUDID", udid, false));

        sb.append("}\n");
        return sb.toString();
    }

    /**
     * An empty or null channel or version is sent as "default". clientTime is in seconds.
     */
    public static String formatCampaign(Context context, String appKey, String appVersion,
                                             String appChannel) {
        StringBuilder sb = new StringBuilder("");
        sb.append("{");
        sb.append(appendStringField("appKey", appKey, true));
        sb.append(appendStringField("deviceOs", DeviceInfo.getOs(), false));
        sb.append(appendStringField("deviceOsVersion", android.os.Build.VERSION.RELEASE, false));
        sb.append(appendStringField("deviceModel", DeviceInfo.getModel(), false));
        if (appChannel == null || appChannel.length() == 0) {
            appChannel = "default";
        }
        sb.append(appendStringField("appChannel", appChannel, false));
        if (appVersion == null || appVersion.length() == 0) {
            appVersion = "default";
        }
        sb.append(appendStringField("appVersion", appVersion, false));
        sb.append(appendStringField("deviceResolution", DeviceInfo.getResolution(context), false));
        sb.append(appendLongField("clientTime", (System.currentTimeMillis() / 1000), false));
        sb.append(appendStringField("deviceUdid", DeviceInfo.getUdid(context), false));
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Every value is written as a quoted string. Null keys and values become the quoted text
     * "null", not JSON null. A null map gives "{}".
     */
    public static String toJson(Map<String, String> toDb) {
        StringBuilder embed = new StringBuilder("");
        embed.append("{");

        if (toDb != null) {
            int i = 0;

            for (String key : toDb.keySet()) {
                if (key == null) {
                    key = "null";
                }
                String value = toDb.get(key);
                if (value == null) {
                    value = "null";
                }

                embed.append(
                        appendStringField(escapeJson(key), escapeJson(value), i == 0));

                i++;
            }
        }

        embed.append("}\n");
        return embed.toString();
    }

    /**
     * Existing map entries with the same key are overwritten. optString turns non-string values
     * into their text form. Invalid JSON is logged and leaves the map untouched.
     */
    public static void parseStringMap(String json, Map<String, String> map) {
        if (json == null || map == null || json.equals("")) {
            return;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);

        } catch (JSONException e) {
            LogUtil.logDebug(JsonFormatter.class.getSimpleName(), "sth is wrong when transfering map to josn: " + e.getLocalizedMessage());
            return;
        }

        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, jsonObject.optString(key));
        }
    }

    /**
     * Unlike parseStringMap, values keep their JSON types, such as nested JSONObject, JSONArray,
     * numbers and booleans.
     */
    public static void parseObjectMap(String json, Map<String, Object> map) {
        if (json == null || map == null || json.equals("")) {
            return;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);

        } catch (JSONException e) {
            LogUtil.logDebug(JsonFormatter.class.getSimpleName(), "sth is wrong when transfering map to josn: " + e.getLocalizedMessage());
            return;
        }

        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, jsonObject.opt(key));
        }
    }

    /**
     * dst must not be null. Existing dst entries are kept unless overWrite is true, and null
     * values are stored as the string "null".
     */
    public static void copyMap(Map<String, String> src, Map<String, String> dst, boolean overWrite) {
        if (src != null) {
            for (String key : src.keySet()) {
                if (key == null) {
                    key = "null";
                }
                if (!dst.containsKey(key) || overWrite) {
                    String value = src.get(key);
                    if (value == null) {
                        value = "null";
                    }
                    dst.put(key, value);
                }
            }
        }
    }

    /**
     * Same rules as copyMap, but the target holds Object values; the copied values are still
     * Strings.
     */
    public static void copyToObjectMap(Map<String, String> src, Map<String, Object> to, boolean overWrite) {
        if (src != null) {
            for (String key : src.keySet()) {
                if (key == null) {
                    key = "null";
                }
                if (!to.containsKey(key) || overWrite) {
                    Object value = src.get(key);
                    if (value == null) {
                        value = "null";
                    }
                    to.put(key, value);
                }
            }
        }
    }

}
