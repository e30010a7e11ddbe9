// Stand-in for the HMS push receiver base: turns the stand-in service's broadcasts into callbacks.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.huawei.android.push.intent.RECEIVE";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getBundleExtra("hms_extras");
        if (extras == null) {
            extras = new Bundle();
        }
        if (intent.hasExtra("hms_token")) {
            onToken(context, intent.getStringExtra("hms_token"), extras);
        } else if (intent.hasExtra("hms_msg")) {
            onPushMsg(context, intent.getByteArrayExtra("hms_msg"), extras);
        } else if (intent.hasExtra("hms_event")) {
            onEvent(context, Event.valueOf(intent.getStringExtra("hms_event")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
