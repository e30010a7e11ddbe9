/*
 * Turns push results into Parcelable entities and hands them to TransmitDataManager under an
 * action string. Each public method builds a fresh entity from its builder and makes the action by
 * adding a fixed suffix to the application's package name. For a package "com.example.app",
 * sendMessage uses "com.example.app.ACTION_RECEIVE_MESSAGE". Command results, messages,
 * notification clicks and notifications each get their own action.
 */
package com.netease.push.core;

import android.content.Context;
import android.os.Parcelable;

import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.receiver.TransmitDataManager;

/**
 * 转发指令结果与推送消息数据的类
 */
public class UnityRepeater {

    /**
     * 传递指令回调结果
     *
     * @param context            context
     * @param commandResultBuilder commandResultBuilder
     */
    public static void sendCommandResult(Context context, UnityPushCommand.Builder commandResultBuilder) {
        // The package name comes from the application context, so the action is the same whichever
        // Context the caller passes.
        String action = context.getApplicationContext().getPackageName() + ".ACTION_RECEIVE_COMMAND_RESULT";
        // The builder is turned into a new entity on each call, so each transmission carries its
        // own object.
        UnityPushCommand commandResult = new UnityPushCommand(commandResultBuilder);
        transmit(context, action, commandResult);
    }

    /**
     * 传递收到的消息
     *
     * @param context        context
     * @param unityMsgBuilder unityMsgBuilder
     */
    public static void sendMessage(Context context, UnityPushMsg.Builder unityMsgBuilder) {
        String action = context.getApplicationContext().getPackageName() + ".ACTION_RECEIVE_MESSAGE";
        UnityPushMsg unityMsg = new UnityPushMsg(unityMsgBuilder);
        transmit(context, action, unityMsg);
    }

    /**
     * 传递通知被点击的事件
     *
     * @param context        context
     * @param unityMsgBuilder unityMsgBuilder
     */
    public static void sendNotificationClick(Context context, UnityPushMsg.Builder unityMsgBuilder) {
        String action = context.getApplicationContext().getPackageName() + ".ACTION_RECEIVE_NOTIFICATION_CLICK";
        UnityPushMsg unityMsg = new UnityPushMsg(unityMsgBuilder);
        transmit(context, action, unityMsg);
    }

    /**
     * 传递收到需要展示通知的事件
     *
     * @param context        context
     * @param unityMsgBuilder unityMsgBuilder
     */
    public static void sendNotification(Context context, UnityPushMsg.Builder unityMsgBuilder) {
        String action = context.getApplicationContext().getPackageName() + ".ACTION_RECEIVE_NOTIFICATION";
        UnityPushMsg unityMsg = new UnityPushMsg(unityMsgBuilder);
        transmit(context, action, unityMsg);
    }

    /**
     * All four senders funnel through this one method, so a change to the delivery path happens in
     * one place.
     */
    private static void transmit(Context context, String action, Parcelable data) {
        TransmitDataManager.sendData(context, action, data);
    }
}
