package com.netease.library.net.model;

import org.json.JSONObject;

/**
 * The new-user reward just claimed, with the time it is valid until.
 */
public class NewUserReward {
    private long time;

    public NewUserReward(JSONObject json) {
        if (json != null) {
            time = json.optLong("time");
        }
    }

    public long getTime() {
        return time;
    }
}
