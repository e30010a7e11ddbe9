/*
 * Receives HMS push SDK callbacks and turns them into UnityPushMsg builders for UnityRepeater.
 * Notification opens and button clicks are forwarded with sendNotificationClick, and passthrough
 * messages with sendNotification. A new token is stored on the registered HuaweiPushClient and
 * reported through DeviceTokenRequest. JSON parse failures are caught and logged rather than
 * propagated. In debug mode the raw event, token or message is also shown in a toast.
 */
package com.netease.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.support.api.push.PushReceiver;
import com.netease.push.core.PushConfig;
import com.netease.push.core.UnityPush;
import com.netease.push.core.UnityRepeater;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.DeviceTokenRequest;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {

    public static final String TAG = HuaweiPushReceiver.class.getSimpleName();

    @Override
    public void onEvent(final Context context, final Event event, final Bundle extras) {
        super.onEvent(context, event, extras);
        UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, String.format("HW_onEvent event(%s), extras(%s)", event, extras));
        if (PushConfig.isDebug()) {
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, String.format("HW_onEvent event(%s), extras(%s)", event, extras), Toast.LENGTH_SHORT, Gravity.TOP);
                }
            });
        }

        // An open and a button click are handled the same way: the notification is cancelled, then
        // its click data is forwarded.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // pushNotifyId defaults to 0 when absent, and 0 skips the cancel below, so no
            // notification is cancelled for such extras.
            int notifyId = extras.getInt("pushNotifyId", 0);
            UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "HW_onEvent event:" + event + " notifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            try {
                // pushMsg is expected to be a JSON array whose first element is itself a JSON
                // object encoded as a string, for example ["{"click":"...","content":"..."}"]. Any
                // failure in this parsing lands in the outer catch and is only logged.
                JSONArray jsonArray = new JSONArray(extras.getString("pushMsg"));
                UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "HW_onEvent event:" + event + " array:" + jsonArray);
                JSONObject msg = new JSONObject(jsonArray.getString(0));

                // getString throws when click or content is missing, which also ends in the outer
                // catch, so both keys must be present for anything to be forwarded.
                String click = msg.getString("click");
                String content = msg.getString("content");
                UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "HW_onEvent event:" + event + " click:" + click + " content:" + content);

                // click must be a JSON object whose values are strings, and it becomes the
                // message's ext map.
                if (!TextUtils.isEmpty(click)) {
                    Gson gson = new Gson();
                    Map<String, String> extMap = null;
                    try {
                        // A malformed click is printed and leaves extMap null, so the click is not
                        // forwarded, only logged.
                        extMap = gson.fromJson(click, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "HW_onEvent event:" + event + " click:" + click + " extMap:" + extMap);
                    if (null != extMap) {
                        UnityPushMsg.Builder builder = UnityPushMsg.newBuilder();
                        builder.setExtMap(extMap);
                        // For example, a click of {"unityPushId":"abc","page":"home"} gives a
                        // two-entry ext map and the push id abc. Without that key the builder's
                        // push id is left unset.
                        if (extMap.containsKey("unityPushId")) {
                            builder.setUnityPushId(extMap.get("unityPushId"));
                        }
                        // content is passed whole as the ext string, and its topic field is read
                        // out of it by ComUtil.getJSONStringField.
                        builder.setServerType(2)
                                .setPassThroughMsg(null)
                                .setTopic(ComUtil.getJSONStringField(content, "topic"))
                                .setExtStr(content);
                        UnityRepeater.sendNotificationClick(context, builder);
                        UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "HW_onEvent event:" + event + " SUCCESS");
                    }
                }

            } catch (Exception e) {
                UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "HW_onEvent event:" + event + ", error:" + e);
            }
        } else {
            UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "HW_onEvent event:" + event + " not recognized");
        }
    }

    @Override
    public void onToken(final Context context, final String token, final Bundle extras) {
        super.onToken(context, token, extras);
        UnityLog.logInfo(TAG, String.format("huawei onToken: token(%s), extras(%s)", token, extras));
        if (PushConfig.isDebug()) {
            try {
                // Reading the device id is debug-only logging. Any exception from it is printed
                // and does not stop the toast or the token handling.
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                UnityLog.logInfo(TAG, "huawei IMEI: " + manager.getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, String.format("huawei registered: token(%s), extras(%s)", token, extras), Toast.LENGTH_SHORT, Gravity.TOP);
                }
            });
        }
        String belongId = extras.getString("belongId");
        // The client is looked up by its class name. When no HuaweiPushClient is registered, the
        // token and belongId are only logged, not stored or reported.
        HuaweiPushClient client = (HuaweiPushClient) UnityPush.getPushClientsByName(HuaweiPushClient.class.getName());
        if (null != client) {
            client.setBelongId(belongId);
            client.setToken(token);
            client.reportPush();
            // Passes 2, the same value this class gives setServerType on its notification-click
            // builder.
            DeviceTokenRequest.requestDeviceToken(2, token);
        }
        UnityLog.logInfo(TAG, String.format("belongId(%s), token(%s)", belongId, token));
    }

    @Override
    public boolean onPushMsg(final Context context, byte[] msgs, Bundle extras) {
        try {
            // Blocks the receiving thread for one second before the message is decoded. An
            // interrupt is printed and processing continues.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // The payload bytes are decoded as UTF-8 and must form a JSON object with a string
            // content field. topic and unityPushId are then read out of content.
            final String msg = new String(msgs, "UTF-8");
            UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "huawei onPushMsg: " + msg);
            if (PushConfig.isDebug()) {
                UnityPushContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, "huawei passthrough arrived: " + msg, Toast.LENGTH_SHORT, Gravity.TOP);
                    }
                });
            }
            JSONObject msgJo = new JSONObject(msg);
            String content = msgJo.getString("content");
            UnityPushMsg.Builder builder = UnityPushMsg.newBuilder();
            builder.setServerType(2)
                    .setTopic(ComUtil.getJSONStringField(content, "topic"))
                    .setUnityPushId(ComUtil.getJSONStringField(content, "unityPushId"))
                    .setPassThroughMsg(null)
                    .setExtStr(content)
                    .setServerType(PushConfig.getServerPushType());
            UnityRepeater.sendNotification(context, builder);
        } catch (Exception e) {
            e.printStackTrace();
            UnityLog.logError(TAG, "onPushMsg error: " + e);
        }
        // false is returned on both the success path and the error path.
        return false;
    }

    /**
     * This overload and onPushState keep the superclass behaviour unchanged.
     */
    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }
}
