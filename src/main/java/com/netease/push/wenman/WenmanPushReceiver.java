/*
 * Turns WMPushMessageReceiver callbacks into the core push model and hands the results to
 * UnityRepeater. Incoming messages become UnityPushMsg notifications, and command results become
 * UnityPushCommand events. A message's JSON content is the single source of its unityPushId, topic
 * and extra string. A command's cmd string picks the event type, and a result code of 0 becomes
 * 200 while any other value becomes 400. In debug mode, toasts are posted through
 * UnityPushContext.postDelayed rather than shown directly.
 */
package com.netease.push.wenman;

import android.content.Context;
import android.view.Gravity;

import com.netease.push.core.PushConfig;
import com.netease.push.core.UnityRepeater;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.DeviceTokenRequest;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.ToastUtil;
import com.netease.wenman.pushservice.core.WMPushConstant;
import com.netease.wenman.pushservice.receiver.WMPushCommand;
import com.netease.wenman.pushservice.receiver.WMPushMessage;
import com.netease.wenman.pushservice.receiver.WMPushMessageReceiver;

import java.util.HashMap;
import java.util.Map;

public class WenmanPushReceiver extends WMPushMessageReceiver {

    public static final String TAG = "WenmanPushReceiver";

    @Override
    public void onReceiveMessage(final Context context, WMPushMessage message) {

        UnityLog.logInfo(TAG, "onReceiveMessage: " + message);

        UnityPushMsg.Builder builder = UnityPushMsg.newBuilder();

        // unityPushId is read from the content JSON. For example, content
        // {"unityPushId":"42","topic":"news"} gives "42" here, topic "news" below, and an ext map
        // of {unityPushId=42}.
        String unityPushId = ComUtil.getJSONStringField(message.getContent(), "unityPushId");
        // The arrival toast appears only when the push type is MIXED and debug is on. The content
        // is copied into a final local so the anonymous Runnable can capture it.
        if (PushConfig.getPushType() == PushConfig.PushType.MIXED && PushConfig.isDebug()) {
            final String content = message.getContent();
            UnityPushContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "wenman passthrough arrived: " + content, 0, Gravity.TOP);
                }
            });
        }

        // No message id and no pass-through text are set. The raw content becomes the extra
        // string, so later consumers can still read any other fields in it.
        builder.setMsgId(null)
                .setUnityPushId(unityPushId)
                .setTopic(ComUtil.getJSONStringField(message.getContent(), "topic"))
                .setPassThroughMsg(null)
                .setExtStr(message.getContent());

        // The ext map carries only unityPushId, even when the content has more fields.
        Map<String, String> maps = new HashMap<>();
        maps.put("unityPushId", unityPushId);

        builder.setExtMap(maps);

        // The server type comes from PushConfig, not from the message.
        builder.setServerType(PushConfig.getServerPushType());

        UnityRepeater.sendNotification(context, builder);

    }


    @Override
    public void onReceiveCommand(final Context context, final WMPushCommand command) {

        UnityLog.logInfo(TAG, "onReceiveCommand: " + command);

        // The platform is set before the cmd is checked. An unknown cmd therefore still reaches
        // sendCommandResult with only the platform filled in, whereas XiaomiPushReceiver sends
        // nothing for commands it does not handle.
        UnityPushCommand.Builder builder = UnityPushCommand.newBuilder().setPlatform("WenMan");
        // Type codes are shared with XiaomiPushReceiver: 2021 register, 2022 unregister, 2027 and
        // 2028 set and unset account.
        if ("register".equals(command.getCmd())) {
            builder.setType(2021);
            // Result code 0 is the only success. The device-token request below fires only in that
            // case, using the device id from ComUtil, and the toast text is filled from
            // getReason().
            if (command.getResultCode() == 0) {
                builder.setResultCode(200)
                        .setToast(context.getString(R.string.unitypush_register_success, command.getReason()));

                DeviceTokenRequest.requestDeviceToken(7, ComUtil.getDeviceId(), 1);

            } else {
                builder.setResultCode(400)
                        .setToast(context.getString(R.string.unitypush_register_fail, command.getReason()));
            }

            UnityLog.logInfo(TAG, "onReceiveCommand: " + command);
            // The debug toast shows the whole command and is posted for success and failure alike.
            if (PushConfig.isDebug()) {
                UnityPushContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, "wenman registered: " + command, 0, Gravity.TOP);
                    }
                });
            }
        } else if ("unregister".equals(command.getCmd())) {
            builder.setType(2022);
            if (command.getResultCode() == 0) {
                builder.setResultCode(200)
                        .setToast(context.getString(R.string.unitypush_unregister_success, command.getReason()));
            } else {
                builder.setResultCode(400)
                        .setToast(context.getString(R.string.unitypush_unregister_fail, command.getReason()));
            }
        } else if ("set_user_id".equals(command.getCmd())) {
            // For set_user_id the account shown in the toast comes from getResult(), not from
            // getReason() as in the register and unregister branches.
            String account = command.getResult();
            int resultCode = command.getResultCode();
            WMPushConstant pushConstant = WMPushConstant.INSTANCE;
            builder.setType(2027);
            if (resultCode == 0) {
                builder.setResultCode(200)
                        .setToast(context.getString(R.string.unitypush_set_account_success, account));
            } else {
                builder.setResultCode(400)
                        .setToast(context.getString(R.string.unitypush_set_account_fail, account));
            }
        } else {
            WMPushConstant pushConstant = WMPushConstant.INSTANCE;
            // Only unset_user_id is matched here. Any other cmd leaves the builder with no type
            // and no result code before it is sent.
            if ("unset_user_id".equals(command.getCmd())) {
                builder.setType(2028);
                String account = command.getResult();
                if (command.getResultCode() == 0) {
                    builder.setResultCode(200)
                            .setToast(context.getString(R.string.unitypush_unset_account_success, account));
                } else {
                    builder.setResultCode(400)
                            .setToast(context.getString(R.string.unitypush_unset_account_fail, account));
                }
            }
        }

        UnityRepeater.sendCommandResult(context, builder);

    }
}
