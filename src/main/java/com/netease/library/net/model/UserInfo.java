/*
 * Parses a user-info response: code and msg at the top level, then a first-recharge flag, a
 * sign-in mission flag, a recharge hint text and an activity name from "data". Each flag counts as
 * true only when its value is exactly 1, and both stay 0 when "data" is missing or the argument is
 * null.
 */
package com.netease.library.net.model;

import org.json.JSONObject;

public class UserInfo {

    private int code;
    private String msg;
    // 1, 是, 0, 否
    private int firstRecharge;
    // 签到任务是否已完成,1: 已完成, 0: 未完成
    private int missionAccomplished;
    // 充值提示文案
    private String rechargeExtMessage;
    // 活动名称
    private String activityName;

    public UserInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            if (jsonObject.optJSONObject("data") != null) {
                JSONObject data = jsonObject.optJSONObject("data");
                // The explicit default of 0 matches plain optInt's default, so a missing key reads
                // as not a first recharge.
                firstRecharge = data.optInt("firstRecharge", 0);
                // Read from the key "signPageMissionAccomplished".
                missionAccomplished = data.optInt("signPageMissionAccomplished");
                rechargeExtMessage = data.optString("rechargeExtMessage");
                activityName = data.optString("activityName");
            }
        }

    }

    public boolean isFirstRecharge() {
        return firstRecharge == 1;
    }

    public boolean isMissionAccomplished() {
        return missionAccomplished == 1;
    }

    public String getActivityName() {
        return activityName;
    }
}
