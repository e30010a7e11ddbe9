package com.netease.ad.document;

import org.json.JSONObject;

/**
 * A shelf promotion that the server sends outside the ad SDK (stored with
 * PrefConfig.setHomeBookChainInfo): titles, an optional end time for a countdown, and whether it
 * goes before the SDK's own ad.
 */
public class AdItemEx extends AdItem {

    private boolean aboveAd;
    private long mEndTime;
    private JSONObject json;

    public AdItemEx(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.json = obj;
            setId(obj.optString("id"));
            setTitle1(obj.optString("main_title"));
            setTitle2(obj.optString("sub_title"));
            setImgURL(obj.optString("image_url"));
            aboveAd = obj.optBoolean("above_ad");
            mEndTime = obj.optLong("end_time");
        } catch (Exception e) {
            // not a promotion: an empty item that is not above the ad
        }
    }

    public boolean isAboveAd() {
        return aboveAd;
    }

    /** The promotion as the server sent it (null when it did not parse). */
    public JSONObject getJson() {
        return json;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    /**
     * A countdown shows while the end time lies ahead.
     */
    public boolean haveCountDown() {
        return mEndTime > System.currentTimeMillis();
    }
}
