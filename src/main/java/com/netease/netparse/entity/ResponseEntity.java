package com.netease.netparse.entity;

import org.json.JSONObject;

/**
 * A parsed JSON answer of the app's protocol: {"resCode":0, "resDesc":..., "data":{...}}.
 * NormalJsonConverterFactory fills it (and its subclasses) from the response body.
 */
public class ResponseEntity {
    private JSONObject jsonObject;

    public ResponseEntity() {
    }

    public ResponseEntity(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /** The "data" object of the answer, null when there is none. */
    public JSONObject getData() {
        return jsonObject == null ? null : jsonObject.optJSONObject("data");
    }

    /** The answer's resCode; 0 is success. */
    public int getCode() {
        return jsonObject == null ? -1 : jsonObject.optInt("resCode", -1);
    }
}
