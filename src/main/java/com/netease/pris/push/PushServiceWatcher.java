/*
 * Schedules and cancels the alarms that look after the push service, and receives them. Both
 * alarms target this receiver with distinct actions, so the same request code 0 still yields two
 * separate PendingIntents. When either alarm fires while PushManagerService has no live instance,
 * the receiver starts the message-centre launch watcher. The repeating alarm wakes the device
 * every 15 minutes; the instant one fires once about 15 seconds after it is scheduled.
 */
package com.netease.pris.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.pris.msgcenter.MsgCenterLaunchWatcher;

public class PushServiceWatcher extends BroadcastReceiver {

	private static final String tag = PushServiceWatcher.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
        // Actions other than the two alarm actions, including an empty one, are ignored.
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if ("com.netease.pris.ACTION.ALARM.REPEATING".equals(action)
                    || "com.netease.pris.ACTION.ALARM.INSTANT".equals(action)) {

                PushManagerService service = PushManagerService.getInstance();
				NTLog.info(tag, "onReceive action is: " + action);
                // Only a missing service instance triggers the watcher; a running service gets no
                // action here.
                if (service == null) {
                    MsgCenterLaunchWatcher.startWatcher(context);
                }
            }
        }
	}

	public static void scheduleRepeatingAlarm(Context context) {
        // Uses the application context, so the PendingIntent does not depend on the caller's
        // lifetime.
        Context c = context.getApplicationContext();
        Intent intent = new Intent(c, PushServiceWatcher.class);
        intent.setAction("com.netease.pris.ACTION.ALARM.REPEATING");
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // FLAG_UPDATE_CURRENT keeps one PendingIntent per action, and AlarmManager replaces an
            // alarm set with the same PendingIntent, so calling this again reschedules rather than
            // adding a second alarm.
            PendingIntent pi = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pi != null) {
                // First fires 15 minutes from now, then every 15 minutes. ELAPSED_REALTIME_WAKEUP
                // wakes the device to deliver it.
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                        AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                        pi);
            }
        }
	}

    public static void cancelRepeatingAlarm(Context context) {
        cancelAlarm(context, "com.netease.pris.ACTION.ALARM.REPEATING");
    }

	public static void scheduleInstantAlarm(Context context) {
        Intent intent = new Intent(context, PushServiceWatcher.class);
        intent.setAction("com.netease.pris.ACTION.ALARM.INSTANT");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(am != null){
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if(pi != null) {
                NTLog.info(tag, "StartInstantAlarm for pushservice");
                // ELAPSED_REALTIME does not wake the device; a sleeping device gets the alarm on
                // its next wake.
                am.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 15 * 1000,
                        pi);
            }
        }
	}

    public static void cancelInstantAlarm(Context context) {
        cancelAlarm(context, "com.netease.pris.ACTION.ALARM.INSTANT");
    }

    public static void cancelAllAlarms(Context context) {
        cancelRepeatingAlarm(context);
        cancelInstantAlarm(context);
    }


    /**
     * Rebuilds the same component, action, request code and flags so AlarmManager.cancel matches
     * the scheduled PendingIntent.
     */
    private static void cancelAlarm(Context context, String action) {
        // getBroadcast creates the PendingIntent if none exists, so cancelling an alarm that was
        // never set finds nothing to remove.
        Context c = context.getApplicationContext();
        Intent intent = new Intent(c, PushServiceWatcher.class);
        intent.setAction(action);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            PendingIntent pi = PendingIntent.getBroadcast(
                    c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pi != null) {
                am.cancel(pi);
            }
        }
    }
}
