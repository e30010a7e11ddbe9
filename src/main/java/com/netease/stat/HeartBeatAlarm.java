/*
 * Broadcast receiver that, on each broadcast, queues a heartbeat event and submits the current
 * user's buffered events.
 */
package com.netease.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeartBeatAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StatisticService.sendHeartbeat();
    }

}
