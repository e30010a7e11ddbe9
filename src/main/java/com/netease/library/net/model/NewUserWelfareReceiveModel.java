/*
 * Parses the response to a welfare-claim request into a code, a message and a day count taken from
 * the nested "data" object.
 */
package com.netease.library.net.model;

import org.json.JSONObject;

public class NewUserWelfareReceiveModel {

    // code
    int code;
    // msg
    String msg;

    // 天数
    int days;

    public NewUserWelfareReceiveModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (jsonObject.optJSONObject("data") != null) {
                JSONObject data = jsonObject.optJSONObject("data");
                // days stays 0 when "data" is missing or not an object.
                days = data.optInt("days");
            }
        }
    }

    /**
     * code defaults to 0, so a null argument or a response without "code" also reports success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public int getDays() {
        return days;
    }
}
