/*
 * Parses a push message JSON payload into title, content, unityPushId and messageId, the last
 * taken from the "id" key.
 */
package com.netease.pris.push;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageModel {

    String title;

    String content;

    String unityPushId;

    String messageId;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Null or empty input leaves every field null. Malformed JSON is printed and also leaves them
     * null. optString gives "" for a missing key, so parsed fields are never null.
     */
    public PushMessageModel(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                title = jsonObject.optString("title");
                content = jsonObject.optString("content");
                unityPushId = jsonObject.optString("unityPushId");
                messageId = jsonObject.optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
