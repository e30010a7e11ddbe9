/*
 * Receives Meizu push SDK callbacks. Most of them are only logged. Registration, unregistration
 * and alias results become UnityPushCommand results sent through UnityRepeater.sendCommandResult.
 * Notification clicks that carry a JSON payload become UnityPushMsg objects sent through
 * UnityRepeater.sendNotificationClick. A successful registration also uploads the push id with
 * DeviceTokenRequest and caches it. The static currentAlias carries the last successful alias from
 * one alias callback to the next within the process. In debug configuration, diagnostic toasts are
 * posted through UnityPushContext.postDelayed.
 */
package com.netease.push.meizu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.netease.push.core.PushConfig;
import com.netease.push.core.UnityRepeater;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.cache.UnityPushCache;
import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.DeviceTokenRequest;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeizuPushReceiver extends MzPushMessageReceiver {

    private static final String TAG = MeizuPushReceiver.class.getSimpleName();

    @Override
    public void onMessage(Context context, String message) {
        super.onMessage(context, message);
        // Plain string messages are only logged after the base class handles them.
        UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "onMessage: " + message);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
    }

    @Override
    public void onRegister(Context context, String s) {
        UnityLog.logInfo(TAG, "onRegister: " + s);
    }

    @Override
    public void onUnRegister(Context context, boolean b) {
        UnityLog.logInfo(TAG, "onUnRegister: " + b);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        UnityLog.logInfo(TAG, "onPushStatus: " + pushSwitchStatus);
    }

    @Override
    public void onRegisterStatus(final Context context, final RegisterStatus status) {
        UnityLog.logInfo(TAG, "onRegisterStatus: " + status);
        UnityPushCommand.Builder builder = UnityPushCommand.newBuilder().setType(2021);
        // The failure branch needs both a non-"200" code and an empty push id. For example, code
        // "110" with push id "abc" still takes the success branch and sends token "abc".
        if (!"200".equals(status.getCode()) && TextUtils.isEmpty(status.getPushId())) {
            builder.setResultCode(400)
                    .setToast(context.getString(R.string.unitypush_register_fail, status.getMessage()));
        } else {
            builder.setToken(status.getPushId())
                    .setResultCode(200)
                    .setToast(context.getString(R.string.unitypush_register_success, status.getCode()));
            // 发送token
            DeviceTokenRequest.requestDeviceToken(6, status.getPushId());
            if (PushConfig.isDebug()) {
                UnityPushContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, "meizu registered: " + String.valueOf(status),
                                Toast.LENGTH_SHORT, Gravity.TOP);
                    }
                });
            }
            // 缓存token
            UnityPushCache.putString(context, MeizuPushClient.class.getName(), status.getPushId());
        }
        // A result with type 2021 is sent on both branches.
        UnityRepeater.sendCommandResult(context, builder);
    }

    //设置取消反注册回调
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
        UnityLog.logInfo(TAG, "onUnRegisterStatus: " + status);
        UnityPushCommand.Builder builder = UnityPushCommand.newBuilder().setType(2022);
        // The result code is 200 or 400, depending only on isUnRegisterSuccess; the push id plays
        // no part.
        if (status.isUnRegisterSuccess()) {
            builder.setResultCode(200)
                    .setToast(context.getString(R.string.unitypush_register_success, "true"));
        } else {
            builder.setResultCode(400)
                    .setToast(context.getString(R.string.unitypush_register_fail, "false"));

        }
        UnityRepeater.sendCommandResult(context, builder);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        UnityLog.logInfo(TAG, "onSubTagsStatus: " + subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus status) {
        UnityLog.logInfo(TAG, "onSubAliasStatus: " + status);
        // Compares the new alias with currentAlias. For example: null to "u1" is a change, "u1" to
        // "u1" is not, "u1" to an empty alias is a change, and empty to empty is not.
        boolean isChanged = (!TextUtils.isEmpty(status.getAlias()) && !status.getAlias().equals(currentAlias)) || (TextUtils.isEmpty(status.getAlias()) && !TextUtils.isEmpty(currentAlias));
        boolean isSuccess = "200".equals(status.getCode());
        UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
        if (!isSuccess) {
            // A failure keeps the change or no-change type, uses code 400 and has no toast.
            builder.setType(isChanged ? 2025 : 2026)
                    .setResultCode(400);
        } else if (isChanged) {
            builder.setType(2025)
                    .setResultCode(200)
                    .setToast(context.getString(R.string.unitypush_set_alias_success, status.getAlias()));
        } else {
            // A successful call that leaves the alias unchanged is reported as type 2026 without a
            // toast.
            builder.setType(2026)
                    .setResultCode(200);
        }

        UnityRepeater.sendCommandResult(context, builder);

        // The alias is stored only after a success and after the result is sent, so isChanged
        // always compares against the previous good alias. A failed attempt leaves it alone, so a
        // retry still counts as a change.
        if (isSuccess) {
            currentAlias = status.getAlias();
        }
    }

    /**
     * Last alias reported in this process; it is not persisted.
     */
    private static String currentAlias;

    //接受通知点击的函数
    @Override
    public void onNotificationClicked(final Context context, String title, String content, String selfDefineContentString) {
        super.onNotificationClicked(context, title, content, selfDefineContentString);
        UnityLog.logInfo(TAG, "onNotificationClicked: title=" + title + ", content=" + content + ", selfDefineContentString=" + selfDefineContentString);
        if (PushConfig.isDebug()) {
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "onNotificationClicked", Toast.LENGTH_SHORT, Gravity.TOP);
                }
            });
        }

        UnityLog.logError(TAG, "onNotificationClicked: " + selfDefineContentString);

        // An empty payload forwards nothing; the click is only logged.
        if (!TextUtils.isEmpty(selfDefineContentString)) {
            UnityPushMsg.Builder builder = UnityPushMsg.newBuilder();
            // The message id is left empty, and title and content come straight from the SDK
            // arguments.
            builder.setMsgId("").setServerType(6).setTitle(title).setContent(content);
            try {
                JSONObject object = new JSONObject(selfDefineContentString);
                // getString throws if "click" or "content" is missing, which sends control to the
                // outer catch with nothing forwarded.
                String clickJson = object.getString("click");
                String contentJson = object.getString("content");

                if (!TextUtils.isEmpty(clickJson)) {
                    Gson gson = new Gson();
                    Map<String, String> ext = null;
                    //剥离参数
                    try {
                        // The click string is parsed as a flat string-to-string map. If parsing
                        // fails, the error is printed and ext stays null, so the click is dropped
                        // quietly.
                        ext = gson.fromJson(clickJson, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (ext != null) {
                        builder.setExtMap(ext);
                        // unityPushId is set only when the click map holds that key; every click
                        // entry is still kept in the ext map.
                        if (ext.containsKey("unityPushId")) {
                            builder.setUnityPushId(ext.get("unityPushId"));
                        }
                        //设置主题
                        builder.setTopic(ComUtil.getJSONStringField(contentJson, "topic")).setExtStr(contentJson);
                        //中转广播
                        UnityRepeater.sendNotificationClick(context, builder);
                    }

                }
            } catch (Exception e) {
                // A malformed payload or missing keys end here without a click broadcast.
                e.printStackTrace();
            }
        }

    }


    //接受通知到达的函数
    @Override
    public void onNotificationArrived(final Context context, String s, String content, final String message) {
        // Arrivals are only logged, with a debug toast; nothing is forwarded through
        // UnityRepeater.
        super.onNotificationArrived(context, s, content, message);
        UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "onNotificationArrived message: " + message);
        if (PushConfig.isDebug()) {
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "meizu notification arrived: " + message,
                            Toast.LENGTH_SHORT, Gravity.TOP);
                }
            });
        }
    }

    @Override
    public void onNotificationDeleted(Context context, String s, String s1, String s2) {
        // Deletions are handled only by the base class.
        super.onNotificationDeleted(context, s, s1, s2);
    }

    @Override
    public void onNotifyMessageArrived(Context context, String s) {
        // Delegates to the base class with no extra handling.
        super.onNotifyMessageArrived(context, s);
    }
}
