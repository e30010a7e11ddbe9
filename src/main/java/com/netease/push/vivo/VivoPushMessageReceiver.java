/*
 * Receives vivo push broadcasts for notification clicks and registration ids. A click is turned
 * into a UnityPushMsg only when its "click" param parses as a JSON string map. The map becomes the
 * ext map, with an optional unityPushId, while the "content" param supplies the topic and the raw
 * ext string before UnityRepeater.sendNotificationClick forwards it. A received id is cached and
 * sent as a device token with server type 8.
 */
package com.netease.push.vivo;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.netease.push.core.PushConfig;
import com.netease.push.core.UnityRepeater;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.cache.UnityPushCache;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.DeviceTokenRequest;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.ToastUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.HashMap;
import java.util.Map;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    public static final String TAG = "VivoPushMessageReceiver";

    /**
     * Parses the "click" params of a clicked notification and forwards them as a notification click.
     *
     * @param context 上下文
     * @param msg     消息实体
     */
    @Override
    public void onNotificationMessageClicked(final Context context,
                                             UPSNotificationMessage msg) {
        UnityLog.logInfo(TAG, "onNotificationMessageClicked: " + msg);
        if (PushConfig.isDebug()) {
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "onNotificationMessageClicked",
                            Toast.LENGTH_SHORT, Gravity.TOP);
                }
            });
        }
        // A message without params sends nothing, and nothing is reported for it.
        Map<String, String> extras = msg.getParams();
        if (extras != null) {
            UnityPushMsg.Builder builder = UnityPushMsg.newBuilder();
            // The message id goes in as text, and 8 marks the vivo server type, the same value
            // used for vivo token requests.
            builder.setMsgId(String.valueOf(msg.getMsgId())).setServerType(8);
            String click = null;
            try {
                click = extras.get("click");
                String content = extras.get("content");
                if (!TextUtils.isEmpty(click)) {
                    Gson gson = new Gson();
                    Map<String, String> extMap = null;
                    try {
                        // A parse failure is printed and leaves extMap null, so the click is
                        // dropped with no report. For example, {"unityPushId":"42","k":"v"} gives
                        // two entries, and unityPushId is set to "42".
                        extMap = gson.fromJson(click, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (extMap != null) {
                        builder.setExtMap(extMap);
                        if (extMap.containsKey("unityPushId")) {
                            String unityPushId = extMap.get("unityPushId");
                            builder.setUnityPushId(unityPushId);
                        }
                        // The topic comes from the "content" param, which is also kept whole as
                        // the ext string; it may be null if content is absent.
                        String topic = ComUtil.getJSONStringField(content, "topic");
                        builder.setTopic(topic).setExtStr(content);
                        UnityRepeater.sendNotificationClick(context, builder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveRegId(final Context context, final String regId) {
        UnityLog.logInfo(TAG, "onReceiveRegId: " + regId);
        if (PushConfig.isDebug()) {
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "vivo registered: "
                                    + String.format("regId(%s)", regId),
                            Toast.LENGTH_SHORT, Gravity.TOP);
                }
            });
        }
        // Overwrites any cached id, unlike VivoPushClient.initContext, which fills the cache only
        // when it is empty.
        UnityPushCache.putString(context, VivoPushClient.class.getName(), regId);
        DeviceTokenRequest.requestDeviceToken(8, regId);
    }
}
