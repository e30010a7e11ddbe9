/*
 * Bridge object whose two @JavascriptInterface methods page script can call. One returns the
 * constructor's extra JSON with a userId added. The other hands a page-supplied string to the
 * tracker as the screen name.
 */
package com.cydanex.mobidroid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.cydanex.mobidroid.utils.LogUtil;

import org.json.JSONObject;

public class AppWebViewInterface {
    private Context context;
    private JSONObject extraData;

    AppWebViewInterface(Context c, JSONObject extraData) {
        context = c;
        this.extraData = extraData;
    }

    @JavascriptInterface
    public String hubbledata_call_app() {
        String jsonString = null;
        try {
            if (extraData == null) {
                // Created once and kept, so later calls add userId to the same object.
                extraData = new JSONObject();
            }
            // 获取当前的 udid 和 userId
            DATracker tracker = DATracker.getInstance();
            String udid = DeviceInfo.getUdid(context);
            // userId starts as the udid and is replaced by the tracker's session id when a tracker
            // exists. If that id is empty, it falls back to the udid.
            String userId = udid;
            if (tracker != null) {
                userId = tracker.getSessionId();
            }
            if (!TextUtils.isEmpty(userId)) {
                extraData.put("userId", userId);
            } else {
                extraData.put("userId", udid);
            }

            jsonString = extraData.toString();
        } catch (Exception e) {
            // On any failure the method returns null to the page script.
            LogUtil.logWarn("DA.AppWebViewInterface", e.getMessage());
        }
        return jsonString;
    }

    @JavascriptInterface
    public boolean hubbledata_track(String json) {
        LogUtil.logDebug("DA.AppWebViewInterface", "receive js data->" + json);
        DATracker.getInstance().setScreenName(json);
        return true;
    }
}
