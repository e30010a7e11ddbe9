/*
 * Uploads the device's push token and build details to the device_token endpoint on a new thread,
 * and on success stores the id the server returns as the auth id. The static requestDeviceToken
 * overloads default the delay and main flag to 0, do nothing in all pass-through mode, and
 * otherwise start run. run waits out the optional delay, posts the form through HttpUtils.request
 * and parses the JSON reply. When PushConfig.isDebug() is true it also shows the reply in a toast.
 * Only a request with main flag 0 calls ComUtil.setAuthId, the value that the bind and unbind
 * requests poll for.
 */
package com.netease.push.core.network;

import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.push.core.PushConfig;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.AesCBCUtil;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.ThreadUtil;
import com.netease.push.core.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *     desc   : 上传devicetoken
 */

public class DeviceTokenRequest implements Runnable {
    private final String tag = DeviceTokenRequest.class.getSimpleName();
    private final int pushType;
    private final String pushToken;
    private long delayMillis;
    /**
     * Sent as the main form field; only 0 lets a successful reply update the auth id.
     */
    private int mainFlag = 0;

    public DeviceTokenRequest(int pushType, String pushToken, long delayMillis, int mainFlag) {
        this.pushType = pushType;
        // A null token is sent as an empty string, so the form encoder always gets a string for
        // this field.
        this.pushToken = pushToken == null ? "" : pushToken;
        this.delayMillis = delayMillis;
        this.mainFlag = mainFlag;
    }

    public static void requestDeviceToken(int pushType, String pushToken) {
        requestDeviceToken(pushType, pushToken, 0, 0);
    }

    public static void requestDeviceToken(int pushType, String pushToken, int mainFlag) {
        requestDeviceToken(pushType, pushToken, 0, mainFlag);
    }

    public static void requestDeviceToken(int pushType, String pushToken, long delayMillis, int mainFlag) {
        if (!PushConfig.isAllPassThroughModeEnabled()) {
            ThreadUtil.runInNewThread(new DeviceTokenRequest(pushType, pushToken, delayMillis, mainFlag));
        }
    }

    @Override
    public void run() {
        // A delay of 0 or less skips the sleep; an interrupt ends the sleep early and the upload
        // goes ahead.
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("product", PushConfig.getProduct());
        params.put("versionName", ComUtil.getVersionName(UnityPushContext.getApplication()));
        params.put("versionCode", ComUtil.getVersionCode(UnityPushContext.getApplication()));
        params.put("model", android.os.Build.MODEL);
        params.put("systemVersion", android.os.Build.VERSION.RELEASE);
        params.put("pushType", pushType + "");
        params.put("pushToken", pushToken);
        // The device id leaves the device only in AES-encrypted form.
        params.put("encrypt", AesCBCUtil.encrypt(ComUtil.getDeviceId()));
        params.put("main", mainFlag + "");
        final String response = HttpUtils.request("device_token", params, null);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resCode = jsonObject.optInt("resCode");
            // Example: {"resCode":0,"data":{"id":123}} stores "123" as the auth id. A null reply,
            // a missing data object or a non-numeric id throws; the exception is only logged and
            // the auth id stays unchanged.
            if (resCode == 0) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                long id = jsonObjectData.getLong("id");
                String idStr = id + "";
                if (!TextUtils.isEmpty(idStr)) {
                    if (mainFlag == 0) {
                        ComUtil.setAuthId(idStr);
                    }
                }
            }
        } catch (Exception e) {
            UnityLog.logError(tag, "run: " + e);
        }
        if (PushConfig.isDebug()) {
            // The toast is handed to UnityPushContext.post rather than shown directly from this
            // worker thread.
            UnityPushContext.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(UnityPushContext.getApplication(),
                            String.format("pushType=%d, device_token=%s", pushType, response), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            });
        }

    }
}
