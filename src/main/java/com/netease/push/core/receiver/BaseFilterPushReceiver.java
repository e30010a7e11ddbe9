/*
 * Dispatches app-internal push broadcasts by action, each action name being the app's package name
 * plus a fixed suffix, to command, notification, notification-click and pass-through message
 * handlers. The payload Parcelable is read from the intent, and the action decides which entity
 * type it is cast to. A pass-through message is dropped when push is disabled. Otherwise it is
 * recorded with MessageTracker before MsgFileCache filters duplicates, so duplicates are still
 * counted. Subclasses supply onCommandResult and onReceiveMessage, and may override the two
 * notification hooks.
 */
package com.netease.push.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.netease.push.core.PushConfig;
import com.netease.push.core.base.IPushReceiver;
import com.netease.push.core.cache.MsgFileCache;
import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.tracker.MessageEvent;
import com.netease.push.core.tracker.MessageTracker;

import java.util.Iterator;
import java.util.Map;

/**
 * 推送接收者基类
 *
 */
public abstract class BaseFilterPushReceiver extends BroadcastReceiver implements IPushReceiver {

    public static final String TAG = BaseFilterPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The payload comes from the "unity_push_data" extra that TransmitDataManager.sendData
        // attaches. A broadcast without it stops here for every action.
        Parcelable parcel = TransmitDataManager.<Parcelable>extractData(intent);
        UnityLog.logInfo(TAG, String.format("action:%s, parcel:%s", action, String.valueOf(parcel)));
        if (parcel == null) {
            UnityLog.logError(TAG, "onReceive parcel null");
            return;
        }

        // Each branch casts the parcel to the type its action implies, so a sender must pair each
        // action with the matching entity: UnityPushCommand for command results and UnityPushMsg
        // for the rest.
        if (withPackageName(context, ".ACTION_RECEIVE_COMMAND_RESULT").equals(action)) {
            /**
             * 接收到命令结果的通知
             */
            onCommandResult(context, (UnityPushCommand) parcel);
        } else if (withPackageName(context, ".ACTION_RECEIVE_NOTIFICATION").equals(action)) {
            /**
             * 接收到通知栏消息
             */
            onReceiveNotification(context, (UnityPushMsg) parcel);
        } else if (withPackageName(context, ".ACTION_RECEIVE_NOTIFICATION_CLICK").equals(action)) {
            /**
             * 通知栏消息被点击
             */
            onReceiveNotificationClick(context, (UnityPushMsg) parcel);
        } else if (withPackageName(context, ".ACTION_RECEIVE_MESSAGE").equals(action)) {
            /**
             * 接收到透传消息
             */
            UnityPushMsg msg = (UnityPushMsg) parcel;
            // The disabled check comes before tracking and deduplication, so a message dropped
            // here is neither counted nor cached.
            if (PushConfig.isPushDisabled()) {
                UnityLog.logError(UnityLog.Module.ReceivePush, TAG, String.format("Receive message from %d but push is DISABLED, if disable push, only HZ push works, both Xiaomi and UMeng push stop", msg.getServerType()));
                return;
            }

            MessageEvent event = new MessageEvent();
            event.setMsgId(msg.getMsgId()).setUnityPushId(msg.getUnityPushId()).setServerType(msg.getServerType()).setStatisType(1);
            MessageTracker.trackEvent(event);

            // Tracking runs before this check, so an event is queued even when the message turns
            // out to be a duplicate and is discarded.
            boolean isFiltered = MsgFileCache.isDuplicateMsg(context, msg);
            UnityLog.logError(UnityLog.Module.ReceivePush, TAG, String.format("message from %d is filtered? %s", msg.getServerType(), isFiltered));
            if (!isFiltered) {
                UnityLog.logError(UnityLog.Module.ReceivePush, TAG, String.format("message from %d is so LUCKY to reach the user finally!", msg.getServerType()));
                onReceiveMessage(context, msg);
            } else {
                UnityLog.logError(UnityLog.Module.ReceivePush, TAG, String.format("message from %d is discarded!", msg.getServerType()));
            }
        }
    }

    /**
     * Appends the suffix to the application package name; for a package "a.b" and
     * ".ACTION_RECEIVE_MESSAGE" the result is "a.b.ACTION_RECEIVE_MESSAGE".
     */
    private String withPackageName(Context context, String action) {
        return context.getApplicationContext().getPackageName() + action;
    }

    /**
     * The default implementation only records a tracking event with statisType 1, the same record
     * made for pass-through messages.
     */
    public void onReceiveNotification(Context context, UnityPushMsg unityPushMsg) {

        MessageEvent event = new MessageEvent();
        event.setMsgId(unityPushMsg.getMsgId()).setUnityPushId(unityPushMsg.getUnityPushId()).setServerType(unityPushMsg.getServerType()).setStatisType(1);
        MessageTracker.trackEvent(event);
    }

    public void onReceiveNotificationClick(Context context, UnityPushMsg unityPushMsg) {
        // Nothing happens unless a target activity class is configured in PushConfig.
        if (PushConfig.getToActivityClass() != null) {
            Map<String, String> kvPair = unityPushMsg.getExtMap();
            Bundle bundle = new Bundle();
            // Every ext map entry is copied into the bundle as a string extra, so the opened
            // activity reads the push's key/value pairs directly from its intent extras.
            Iterator<Map.Entry<String, String>> iterator = kvPair.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }
            Intent intent = new Intent(context, PushConfig.getToActivityClass());
            // A receiver's context is not an activity, so the new-task flag is needed for
            // startActivity to launch from here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            try {
                // A failure to start the activity is printed and swallowed, so the broadcast
                // handling still completes.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
