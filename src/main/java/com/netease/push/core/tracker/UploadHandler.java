/*
 * Runs on the upload thread and handles one request type: a list of events from SessionHandler. It
 * posts the list to the "statis" endpoint as product, device id and a JSON array. It answers with
 * message 3, carrying the same list, on success or message 4 on failure, which releases
 * SessionHandler's uploading flag.
 */
package com.netease.push.core.tracker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.push.core.PushConfig;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.HttpUtils;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHandler extends Handler {
    public static final String TAG = UploadHandler.class.getSimpleName();
    private String uploadUrl = "http://xxx";
    private SessionHandler sessionHandler;

    public UploadHandler(SessionHandler handler, Looper looper) {
        super(looper);
        this.sessionHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            switch (msg.what) {
                case 0:
                    List<MessageEvent> events = (List<MessageEvent>) msg.obj;
                    boolean uploadSuccess = uploadEvents(events);
                    if (uploadSuccess) {
                        // The same list object is returned so SessionHandler deletes exactly the
                        // events that were sent.
                        sessionHandler.sendMessage(sessionHandler.obtainMessage(3, msg.obj));
                    } else {
                        sessionHandler.sendMessage(sessionHandler.obtainMessage(4));
                    }
                    return;
                default:
                    UnityLog.logInfo(SessionHandler.class.getName(), "Can't handle this message");
                    return;
            }
        } catch (Throwable e) {
            UnityLog.logError(TAG, "handleMessage: " + e);
        }
    }

    private boolean uploadEvents(List<MessageEvent> events) {
        // An empty or null batch counts as a failure, so the caller still receives message 4 and
        // clears its flag.
        if (events == null || events.size() == 0) {
            UnityLog.logInfo(UploadHandler.TAG, "Data is about to upload is empty, abort");
            return false;
        }
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        String statisList = "";
        try {
            // Gson serializes each event's fields by name and omits null fields by default. For
            // example, one event gives
            // [{"msgId":"m1","unityPushId":"u1","serverType":2,"statisType":1}].
            statisList = gson.toJson(events);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("product", PushConfig.getProduct());
        params.put("deviceid", ComUtil.getDeviceId());
        params.put("statisList", statisList);

        final String response = HttpUtils.request("statis", params, null);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when resCode is missing or not numeric, so such a JSON response
            // also counts as success. A non-JSON response ends in the catch blocks and counts as
            // failure.
            int resCode = jsonObject.optInt("resCode");
            if (resCode == 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In debug builds, a failed upload shows the raw response as a toast, handed to
        // UnityPushContext.post instead of being shown from this upload thread.
        if (PushConfig.isDebug()) {
            UnityPushContext.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(UnityPushContext.getApplication(), "statis: " + response, Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            });
        }
        return false;
    }
}
