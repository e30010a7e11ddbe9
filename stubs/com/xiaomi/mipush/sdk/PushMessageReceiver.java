// Stand-in for the MiPush SDK's receiver base: turns the stand-in service's broadcasts into callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String KIND = "mipush_kind";
    static final String MESSAGE = "mipush_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(KIND);
        Object payload = intent.getSerializableExtra(MESSAGE);
        if ("register".equals(kind)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
        } else if ("command".equals(kind)) {
            onCommandResult(context, (MiPushCommandMessage) payload);
        } else if ("passthrough".equals(kind)) {
            onReceivePassThroughMessage(context, (MiPushMessage) payload);
        } else if ("arrived".equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) payload);
        } else if ("clicked".equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) payload);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
