package com.netease.mobidroid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.cydanex.mobidroid.DeviceInfo;
import com.netease.mobidroid.log.DebugLog;

import org.json.JSONObject;

/**
 * The "HubbleData_APP_JS_Bridge" of a WebView: tells the page the app's properties and user, and
 * takes the page's events into the tracker.
 */
public class AppWebViewInterface {

    private final Context context;
    private JSONObject properties;

    AppWebViewInterface(Context context, JSONObject properties) {
        this.context = context;
        this.properties = properties;
    }

    @JavascriptInterface
    public String hubbledata_call_app() {
        try {
            if (properties == null) {
                properties = new JSONObject();
            }
            DATracker tracker = DATracker.getInstance();
            String userId = tracker != null ? tracker.getUserId() : null;
            properties.put("userId", TextUtils.isEmpty(userId) ? DeviceInfo.getUdid(context) : userId);
            return properties.toString();
        } catch (Exception e) {
            DebugLog.debug("DA.AppWebViewInterface", String.valueOf(e.getMessage()));
            return null;
        }
    }

    @JavascriptInterface
    public boolean hubbledata_track(String json) {
        DATracker tracker = DATracker.getInstance();
        if (tracker == null) {
            return false;
        }
        tracker.trackH5Event(json);
        return true;
    }
}
