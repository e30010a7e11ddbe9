// Stand-in for the Flyme push SDK's receiver base: turns the stand-in service's broadcasts into callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object status = intent.getSerializableExtra("mz_status");
        if (status instanceof RegisterStatus) {
            onRegisterStatus(context, (RegisterStatus) status);
            onRegister(context, ((RegisterStatus) status).getPushId());
        } else if (status instanceof UnRegisterStatus) {
            onUnRegisterStatus(context, (UnRegisterStatus) status);
            onUnRegister(context, ((UnRegisterStatus) status).isUnRegisterSuccess());
        } else if (status instanceof SubAliasStatus) {
            onSubAliasStatus(context, (SubAliasStatus) status);
        } else if (status instanceof SubTagsStatus) {
            onSubTagsStatus(context, (SubTagsStatus) status);
        } else if (status instanceof PushSwitchStatus) {
            onPushStatus(context, (PushSwitchStatus) status);
        } else if (intent.hasExtra("mz_message")) {
            onMessage(context, intent.getStringExtra("mz_message"));
            onMessage(context, intent);
        } else if (intent.hasExtra("mz_clicked")) {
            onNotificationClicked(context, intent.getStringExtra("mz_title"), intent.getStringExtra("mz_content"),
                    intent.getStringExtra("mz_clicked"));
        } else if (intent.hasExtra("mz_arrived")) {
            onNotificationArrived(context, intent.getStringExtra("mz_title"), intent.getStringExtra("mz_content"),
                    intent.getStringExtra("mz_arrived"));
        }
    }

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, Intent intent) {
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onUnRegister(Context context, boolean success) {
    }

    public void onPushStatus(Context context, PushSwitchStatus status) {
    }

    public void onRegisterStatus(Context context, RegisterStatus status) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus status) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus status) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotifyMessageArrived(Context context, String message) {
    }
}
