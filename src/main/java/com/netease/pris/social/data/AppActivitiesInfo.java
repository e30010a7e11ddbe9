package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * 活动信息: the texts of the current app activities shown in the "me" page and the reader.
 */
public class AppActivitiesInfo {
    private String activityStatus;
    private String activityNotice;
    private String activityText;
    private String hongbaoTips;

    public AppActivitiesInfo(JSONObject json) {
        activityStatus = json.optString("activityStatus");
        activityNotice = json.optString("activityNotice");
        activityText = json.optString("activityText");
        hongbaoTips = json.optString("hongbaoTips");
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public String getActivityNotice() {
        return activityNotice;
    }

    public String getActivityText() {
        return activityText;
    }

    public String getHongbaoTips() {
        return hongbaoTips;
    }
}
