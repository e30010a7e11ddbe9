package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * 积分提示: the "prompt" block of a reply, with the title shown and the points and experience
 * earned.
 */
public class AppPromptInfo {
    private String title;
    private int point;
    private int exp;

    public AppPromptInfo(JSONObject json) {
        title = json.optString("title");
        point = json.optInt("point");
        exp = json.optInt("exp");
    }

    public String getTitle() {
        return title;
    }

    public int getPoint() {
        return point;
    }

    public int getExp() {
        return exp;
    }
}
