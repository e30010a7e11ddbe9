/*
 * Builds the broadcast PendingIntent that carries a schedule as JSON. When the broadcast arrives,
 * it rebuilds the schedule from that JSON and hands it to a background AlarmTransaction.
 */
package com.netease.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.service.pris.PRISService;

public class AlarmReceiver extends BroadcastReceiver {

	public static PendingIntent createPendingIntent(Context context,AlarmSchedule schedule) {
		Intent alarm = new Intent(context, AlarmReceiver.class);
		alarm.putExtra("schedule", schedule.toString());

		int id;
		try {
			// The numeric id becomes the request code, so setting and cancelling the same schedule
			// resolve to one PendingIntent; a non-numeric id falls back to 0.
			id = Integer.parseInt(schedule.getId());
		} catch (Exception e) {
			id = 0;
		}
		
		return PendingIntent.getBroadcast(context, id, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {
			if (intent != null) {

				String scheduleString = intent.getStringExtra("schedule");
				AlarmSchedule bean = new AlarmSchedule(scheduleString);
				
				PRISService service = PRISService.getInstance();
				service.submit(new AlarmTransaction(bean, ctx));
			}
		} catch (Exception e) {
		}
	}

}
