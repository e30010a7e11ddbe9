// Stand-in for the vivo push SDK's receiver base: turns the stand-in service's broadcasts into callbacks.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("vivo_reg_id")) {
            onReceiveRegId(context, intent.getStringExtra("vivo_reg_id"));
        } else if (intent.hasExtra("vivo_clicked")) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra("vivo_clicked"));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
