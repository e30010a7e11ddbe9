/*
 * Subclasses the OPPO push service and overrides its three processMessage variants, for app, SPT
 * data and command messages; each override only hands the message to the parent's handling.
 */
package com.netease.push.oppo;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

/**
 * oppo消息接收器
 */
public class OppoMessageReceiver extends PushService {

    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);
    }

    @Override
    public void processMessage(Context context, SptDataMessage message) {
        super.processMessage(context, message);
    }

    @Override
    public void processMessage(Context context, CommandMessage command) {
        super.processMessage(context, command);
    }
}
