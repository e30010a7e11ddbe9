/*
 * Converts a MiPushMessage to a JSON string and builds one back from such a string, so a message
 * can be kept or passed on as text. toJson writes the message's fields under fixed keys and writes
 * the extra map as nested JSON text rather than as a nested object. fromJson reads the same keys,
 * parses that text back into a map, and fills a new instance. Both methods return null for null
 * input, and both print parse errors instead of throwing, so a result can be partial.
 */
package com.netease.push.xiaomi;

import android.text.TextUtils;

import com.netease.push.core.utils.JsonUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiTracker {
    /**
     * If a put fails, the puts after it are skipped, but the JSON built so far is still returned.
     * A key is absent when its getter returns null, because JSONObject.put removes a key whose
     * value is null.
     */
    public static String toJson(MiPushMessage msg) {
        String result = null;
        if (msg != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("messageId", msg.getMessageId());
                json.put("topic", msg.getTopic());
                json.put("description", msg.getDescription());
                json.put("title", msg.getTitle());
                json.put("notifyId",msg.getNotifyId());
                json.put("notifyType", msg.getNotifyType());
                json.put("passThrough", msg.getPassThrough());
                try {
                    // If converting the extra map throws, only the extra key is left out.
                    json.put("extra", new JSONObject(msg.getExtra()).toString());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = json.toString();
        }
        return result;
    }

    public static MiPushMessage fromJson(String json) {
        MiPushMessage miPushMessage = null;
        if (json != null) {
            try {
                miPushMessage = (MiPushMessage) Class.forName("com.xiaomi.mipush.sdk.MiPushMessage").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (miPushMessage != null) {
                try {
                    // If the text is not valid JSON, the blank instance is still returned, not
                    // null.
                    JSONObject obj = new JSONObject(json);
                    // optString returns "" for a missing key, so absent string fields are set to
                    // empty rather than null.
                    miPushMessage.setMessageId(obj.optString("messageId"));
                    miPushMessage.setTopic(obj.optString("topic"));
                    miPushMessage.setDescription(obj.optString("description"));
                    miPushMessage.setTitle(obj.optString("title"));
                    try {
                        // optString turns a number into text, so both 5 and "5" give 5. A missing
                        // key gives "", and then parseInt throws, which leaves the field at the
                        // instance's default.
                        miPushMessage.setNotifyId(Integer.parseInt(obj.optString("notifyId")));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        miPushMessage.setNotifyType(Integer.parseInt(obj.optString("notifyType")));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        miPushMessage.setPassThrough(Integer.parseInt(obj.optString("passThrough")));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String extra = obj.optString("extra");
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            miPushMessage.setExtra(JsonUtil.toHashMap(new JSONObject(extra)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return miPushMessage;
    }
}
