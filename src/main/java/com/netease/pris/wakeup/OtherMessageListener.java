/*
 * Passes the action of each received broadcast to WakeUpUtil.startTracking as the wake-up source.
 */
package com.netease.pris.wakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OtherMessageListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        WakeUpUtil.startTracking(context, actionName);
    }
}
