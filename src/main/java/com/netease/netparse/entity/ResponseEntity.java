package com.netease.netparse.entity;

import org.json.JSONObject;

/**
 * A parsed JSON answer of the app's protocol: {"resCode":0, "resDesc":..., ...}.
 * NormalJsonConverterFactory fills it (and its subclasses) from the response body.
 */
public class ResponseEntity {
    private JSONObject json;

    private String content;

    public ResponseEntity() {
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The body text as it came. */
    public String getContent() {
        return content;
    }

    public JSONObject getJsonObject() {
        return json;
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONObject getData() {
        return json;
    }

    public JSONObject getJsonData() {
        return json;
    }

    public JSONObject getDataJson() {
        return json;
    }

    /** The answer's resCode; 0 is success. */
    public int getCode() {
        return json == null ? -1 : json.optInt("resCode", -1);
    }

    public boolean isSuccess() {
        return getCode() == 0;
    }
}
