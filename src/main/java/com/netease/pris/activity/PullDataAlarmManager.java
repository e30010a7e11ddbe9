/*
 * Schedules a repeating broadcast with the action "pull_data_intent" through AlarmManager and
 * holds the latest AppNewMessage. The single instance is built lazily from
 * ContextUtil.getContext(). startPullData broadcasts once right away, cancels any earlier alarm
 * and resets the message, then schedules again. stopPullData only cancels and resets.
 */
package com.netease.pris.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.pris.social.data.AppNewMessage;

public class PullDataAlarmManager {
    private Context context;
    private AlarmManager alarmManager;
    private static PullDataAlarmManager instance;
    private AppNewMessage newMessage;

    private PullDataAlarmManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        newMessage = new AppNewMessage();
    }

    public static PullDataAlarmManager getInstance() {
        if (instance == null) {
            instance = new PullDataAlarmManager(ContextUtil.getContext());
        }
        return instance;
    }

    private Intent createPullDataIntent() {
        Intent intent = new Intent();
        intent.setAction("pull_data_intent");
        return intent;
    }

    private void sendPullDataBroadcast() {
        if (context != null) {
            context.sendBroadcast(createPullDataIntent());
        }
    }

    public void startPullData() {
        sendPullDataBroadcast();
        stopPullData();
        Intent intent = createPullDataIntent();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        int circulateTime = PrefConfig.getUnreadInterval();
        // The first trigger is now, then the alarm repeats every getUnreadInterval() seconds
        // converted to milliseconds; for example, 60 gives 60000 ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), circulateTime * 1000, pendingIntent);

    }

    public void stopPullData() {
        Intent intent = createPullDataIntent();
        // Same action and request code 0 as in startPullData, so the PendingIntent matches and
        // cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(pendingIntent);

        setNewMessage(null);
    }

    /**
     * null is replaced by an empty AppNewMessage, so getNewMessage never returns null.
     */
    public void setNewMessage(AppNewMessage message) {
        if (message == null) {
            newMessage = new AppNewMessage();
        } else {
            newMessage = message;
        }
    }

    public AppNewMessage getNewMessage() {
        return newMessage;
    }


}
