/*
 * Translates PushMessageReceiver callbacks into the core push model. Pass-through messages and
 * notification arrivals become UnityPushMsg objects sent through UnityRepeater. Clicks are
 * forwarded only when they carry a "click" JSON payload. Command results become UnityPushCommand
 * events with type codes 2021 to 2028 and a result of 200 or 400. On a successful registration,
 * the registration id is cached for XiaomiPushClient.unRegister and a device-token request is
 * sent. The fields keep the last values seen by this receiver instance.
 */
package com.netease.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.push.core.PushConfig;
import com.netease.push.core.UnityRepeater;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.cache.UnityPushCache;
import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.DeviceTokenRequest;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.RomUtils;
import com.netease.push.core.utils.ToastUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaomiPushReceiver extends PushMessageReceiver {

    private static final String TAG = XiaomiPushReceiver.class.getSimpleName();

    /**
     * These hold the arguments of the last successful commands. mRegId is also overwritten by
     * every onReceiveRegisterResult call, whatever that call's command is.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;

    private String mStartTime;
    private String mEndTime;


    @Override
    public void onReceivePassThroughMessage(final Context context, final MiPushMessage message) {

        UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "onReceivePassThroughMessage message: " + message);
        // Debug toasts are posted for every pass-through message, before the push-type check
        // decides whether it is forwarded.
        if (PushConfig.isDebug()) {
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "xiaomi passthrough content: " + message.c(), 0, Gravity.TOP);
                }
            });
        }

        // Pass-through messages are only forwarded for the COMMON push type
        if (PushConfig.getPushType() != PushConfig.PushType.COMMON) {
            UnityLog.logInfo(TAG, "push message is already arrived by xiaomi push notification");
        } else {

            UnityPushMsg.Builder builder = UnityPushMsg.newBuilder();
            // The message id is turned into a string by concatenation. The digest saved here is
            // what XiaomiPushClient.trackMsgClicked later parses to report the click.
            builder.setMsgId(message.a() + "")
                    .setUnityPushId(ComUtil.getJSONStringField(message.c(), "unityPushId"))
                    .setServerType(3)
                    .setTitle(null)
                    .setContent(null)
                    .setTopic(ComUtil.getJSONStringField(message.c(), "topic"))
                    .setPassThroughMsg(message.c())
                    .setExtStr(message.i())
                    .setDigestXiaomi(XiaomiTracker.toJson(message));

            // setExtMap is called only when the SDK supplies a map, so it is never passed null on
            // this path.
            if (message.m() != null) {
                builder.setExtMap(message.m());
            }

            UnityRepeater.sendMessage(context, builder);

        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {

        UnityLog.logInfo(TAG, "onReceiveNotificationMessageClicked message: " + message);
        if (PushConfig.isDebug()) {
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "xiaomi notification clicked", 0, Gravity.TOP);
                }
            });
        }

        // A click with no map, or with a map lacking the "click" key, is logged as an error and
        // dropped before any builder work.
        if (message == null || message.m() == null || !message.m().containsKey("click")) {
            UnityLog.logError(TAG, "onNotificationMessageClicked null");
            return;
        }


        UnityLog.logInfo(TAG, "onNotificationMessageClicked message:" + message);

        UnityPushMsg.Builder builder = UnityPushMsg.newBuilder();
        builder.setMsgId(message.a())
                .setServerType(1)
                .setTitle(message.j())
                .setContent(message.i())
                .setTopic(ComUtil.getJSONStringField(message.c(), "topic"))
                .setPassThroughMsg(null)
                .setExtStr(message.c())
                .setExtMap(message.m());

        // The click value must be a JSON object of strings. For example,
        // {"unityPushId":"42","page":"home"} becomes the ext map, replacing message.m() set above,
        // and sets unityPushId to "42".
        String extra = message.m().get("click");
        if (!TextUtils.isEmpty(extra)) {
            Gson gson = new Gson();
            Map<String, String> dataMap = null;
            // A parse failure is printed and leaves dataMap null, so no click event is sent. An
            // empty click value also sends nothing.
            try {
                dataMap = gson.fromJson(extra, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dataMap != null) {
                builder.setExtMap(dataMap);
                if (dataMap.containsKey("unityPushId")) {
                    builder.setUnityPushId(dataMap.get("unityPushId"));
                }
                UnityRepeater.sendNotificationClick(context, builder);
            }
        }


    }

    @Override
    public void onNotificationMessageArrived(final Context context, final MiPushMessage message) {

        UnityLog.logInfo(UnityLog.Module.ReceivePush, TAG, "onNotificationMessageArrived message: " + message);

        if (PushConfig.isDebug()) {
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "xiaomi notification arrived: " + message, 0, Gravity.TOP);
                }
            });
        }

        UnityPushMsg.Builder builder = UnityPushMsg.newBuilder();
        // Every arrival is forwarded whatever the push type, whereas pass-through messages are
        // forwarded only for COMMON. unityPushId and topic come from the JSON in message.c().
        builder.setMsgId(message.a())
                .setUnityPushId(ComUtil.getJSONStringField(message.c(), "unityPushId"))
                .setServerType(1)
                .setTitle(message.j())
                .setContent(message.i())
                .setTopic(ComUtil.getJSONStringField(message.c(), "topic"))
                .setPassThroughMsg(null)
                .setExtMap(message.m())
                .setExtStr(message.c())
                .setServerType(PushConfig.getServerPushType());

        UnityRepeater.sendNotification(context, builder);

    }

    @Override
    public void onCommandResult(final Context context, final MiPushCommandMessage message) {

        UnityLog.logInfo(TAG, "onCommandResult message: " + message);

        // Missing or short argument lists give null arguments instead of throwing. For example, a
        // one-item list sets cmdArg1 and leaves cmdArg2 null.
        String command = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // -1 marks a command this method does not handle. Such results are only logged, and no
        // event is sent.
        int type = -1;
        UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
        builder.setPlatform("Xiaomi");
        if ("register".equals(command)) {
            type = 2021;
            builder.setType(type);

            // Success means message.c() returned 0, and in that case the registration id is the
            // first argument.
            if (message.c() == 0) {
                mRegId = cmdArg1;
                builder.setToken(mRegId)
                        .setResultCode(200)
                        .setToast(context.getString(R.string.unitypush_register_success, message.c() + ""));

                // Caching under this key is what lets XiaomiPushClient.unRegister act later. The
                // first argument of the token request depends on RomUtils.isXiaomi().
                UnityPushCache.putString(context, "com.netease.push.xiaomi.XiaomiPushClient", mRegId);
                DeviceTokenRequest.requestDeviceToken(RomUtils.isXiaomi() ? 1 : 3, mRegId);

            } else {
                builder.setResultCode(400)
                        .setToast(context.getString(R.string.unitypush_register_fail, message.c() + ""));
            }


            UnityLog.logInfo(TAG, "onRegisterPush message: " + message);
            if (PushConfig.isDebug()) {
                UnityPushContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, "xiaomi registered: " + message, 0, Gravity.TOP);
                    }
                });
            }

        } else if ("unregister".equals(command)) {
            type = 2022;
            builder.setType(type);

            if (message.c() == 0) {
                builder.setResultCode(200)
                        .setToast(context.getString(R.string.unitypush_unregister_success, message.c() + ""));
            } else {
                builder.setResultCode(400)
                        .setToast(context.getString(R.string.unitypush_unregister_fail, message.c() + ""));
            }

        } else if ("set-alias".equals(command)) {
            // In the alias, account and topic branches, a success stores cmdArg1 in the matching
            // field and echoes it as the extra string. A failure builds the toast from
            // message.d(), and set-account uses message.d() directly as the toast.
            type = 2025;
            builder.setType(type);

            if (message.c() == 0) {
                mAlias = cmdArg1;
                builder.setResultCode(200)
                        .setExtStr(mAlias)
                        .setToast(context.getString(R.string.unitypush_set_alias_success, mAlias));
            } else {
                builder.setResultCode(400)
                        .setToast(context.getString(R.string.unitypush_set_alias_fail, message.d()));
            }
        } else if ("unset-alias".equals(command)) {
            type = 2026;
            builder.setType(type);

            if (message.c() == 0) {
                mAlias = cmdArg1;
                builder.setResultCode(200)
                        .setExtStr(mAlias)
                        .setToast(context.getString(R.string.unitypush_unset_alias_success, mAlias));
            } else {
                builder.setResultCode(400)
                        .setExtStr(null)
                        .setToast(context.getString(R.string.unitypush_unset_alias_fail, message.d()));
            }
        } else if ("set-account".equals(command)) {
            type = 2027;
            builder.setType(type);

            if (message.c() == 0) {
                mAccount = cmdArg1;
                builder.setResultCode(200)
                        .setExtStr(mAccount)
                        .setToast(context.getString(R.string.unitypush_set_account_success, mAccount));
            } else {
                builder.setResultCode(400)
                        .setExtStr(null)
                        .setToast(message.d());
            }
        } else if ("unset-account".equals(command)) {
            type = 2028;
            builder.setType(type);

            if (message.c() == 0) {
                mAccount = cmdArg1;
                builder.setResultCode(200)
                        .setExtStr(mAccount)
                        .setToast(context.getString(R.string.unitypush_unset_account_success, mAccount));
            } else {
                builder.setResultCode(400)
                        .setExtStr(null)
                        .setToast(context.getString(R.string.unitypush_unset_account_fail, message.d()));
            }

        } else if ("subscribe-topic".equals(command)) {
            type = 2023;
            builder.setType(type);

            if (message.c() == 0) {
                mTopic = cmdArg1;
                builder.setResultCode(200)
                        .setExtStr(mTopic)
                        .setToast(context.getString(R.string.unitypush_subscribe_topic_success, mTopic));
            } else {
                builder.setResultCode(400)
                        .setExtStr(null)
                        .setToast(context.getString(R.string.unitypush_subscribe_topic_fail, message.d()));
            }
        } else if ("unsubscibe-topic".equals(command)) {
            type = 2024;
            builder.setType(type);

            if (message.c() == 0) {
                mTopic = cmdArg1;
                builder.setResultCode(200)
                        .setExtStr(mTopic)
                        .setToast(context.getString(R.string.unitypush_unsubscribe_topic_success, mTopic));
            } else {
                builder.setResultCode(400)
                        .setExtStr(null)
                        .setToast(context.getString(R.string.unitypush_unsubscribe_topic_fail, message.d()));
            }
        }

        if (type != -1) {
            UnityRepeater.sendCommandResult(context, builder);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        UnityLog.logInfo(TAG, "onReceiveRegisterResult message: " + message);

        List<String> arguments = message.b();
        // mRegId is taken from the first argument before the command is checked, so it changes
        // even when no event follows.
        mRegId = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
        builder.setPlatform("Xiaomi")
                .setType(2021)
                .setToken(mRegId)
                .setExtStr(null);

        // Only a "register" command produces an event. Caching and the token request below run
        // only on success.
        if ("register".equals(message.a())) {
            // A success caches the id under the same key as onCommandResult does, so either path
            // enables XiaomiPushClient.unRegister.
            if (message.c() == 0) {
                builder.setResultCode(200)
                        .setToast(context.getString(R.string.unitypush_register_success, message.c() + ""));

                UnityPushCache.putString(context, "com.netease.push.xiaomi.XiaomiPushClient", mRegId);
                // This call passes two more arguments to requestDeviceToken than the register
                // branch of onCommandResult does.
                DeviceTokenRequest.requestDeviceToken(RomUtils.isXiaomi() ? 1 : 3, mRegId, 1000L, 0);
            } else {
                builder.setResultCode(400)
                        .setToast(context.getString(R.string.unitypush_register_fail, message.c() + ""));
            }

            UnityRepeater.sendCommandResult(context, builder);
        }
    }


}
