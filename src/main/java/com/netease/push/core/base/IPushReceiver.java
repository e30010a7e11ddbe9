/*
 * Optional callback contract with one method for received push messages and one for command
 * results, each given a Context.
 */
package com.netease.push.core.base;

import android.content.Context;

import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;

/**
 * 可以选择实现的回调方法，支持在接收消息和接收指令时处理回调。
 */
public interface IPushReceiver {

    void onReceiveMessage(Context context, UnityPushMsg message);

    void onCommandResult(Context context, UnityPushCommand commandResult);

}
