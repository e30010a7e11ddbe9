/*
 * Calls the push server's unbind_user endpoint with the current auth id and product on a new
 * thread, once an auth id is available. unbindUser does nothing in all pass-through mode and
 * otherwise starts run. run polls ComUtil.getAuthId() up to three times, three seconds apart, then
 * posts through HttpUtils.request. When PushConfig.isDebug() is true, the raw reply is shown as a
 * toast.
 */
package com.netease.push.core.network;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.push.core.PushConfig;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.ThreadUtil;
import com.netease.push.core.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *     desc   : 解绑用户
 */

public class UnbindUserRequest implements Runnable {
    private final String tag = UnbindUserRequest.class.getSimpleName();
    private String userId;
    private final int maxRetries = 3;

    public UnbindUserRequest(String userId) {
        // An empty id throws IllegalArgumentException on the caller's thread, before unbindUser
        // starts a thread.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userId null");
        }
        this.userId = userId;
    }

    public static void unbindUser(String userId) {
        if (!PushConfig.isAllPassThroughModeEnabled()) {
            ThreadUtil.runInNewThread(new UnbindUserRequest(userId));
        }
    }

    @Override
    public void run() {
        int retries = 0;
        // Trace: each pass without an auth id sleeps 3000 ms and the third pass breaks, so at most
        // about 9 seconds pass before run gives up with a log entry.
        while (TextUtils.isEmpty(ComUtil.getAuthId())) {
            retries++;
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (retries == maxRetries || !TextUtils.isEmpty(ComUtil.getAuthId())) {
                break;
            }
        }
        if (TextUtils.isEmpty(ComUtil.getAuthId())) {
            UnityLog.logError(tag, "empty authId");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("id", PushConfig.getAuthId());
            params.put("product", PushConfig.getProduct());
            final String response = HttpUtils.request("unbind_user", params, null);
            try {
                // A null reply from a failed request makes this throw; the catch absorbs it, and
                // the debug toast then shows unbinder_user: null.
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.optInt("resCode");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (PushConfig.isDebug()) {
                UnityPushContext.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(UnityPushContext.getApplication(),
                                "unbinder_user: " + response, Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                });

            }
        }
    }
}
