/*
 * Sets and cancels system alarms for schedules through a lazily created singleton that holds the
 * AlarmManager. init reloads stored alarms in the background. save queues the database write and
 * then changes the alarm on the calling thread, so the alarm can change before the row is written.
 */
package com.netease.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.service.pris.PRISService;

/**
 * 定时任务同步单例类
 *
 */
public class AlarmService {

	private static volatile AlarmService instance;

	private AlarmManager alarmManager;

	private AlarmService() {
		alarmManager = (AlarmManager) ContextUtil.getContext().getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Double-checked locking; the volatile field lets other threads see a fully built instance.
	 */
	private static AlarmService getInstance() {
		if (instance == null) {
			synchronized (AlarmService.class) {
				if (instance == null) {
					instance = new AlarmService();
				}
			}
		}
		return instance;
	}

	private AlarmManager getAlarmManager() {
		return alarmManager;
	}

	public static void init() {
		PRISService service = PRISService.getInstance();
		service.submit(new AlarmInitTransaction());
	}
	
	public static void save(AlarmSchedule schedule) {
		PRISService service = PRISService.getInstance();
		service.submit(new AlarmSaveTransaction(schedule));

		// 定时同步
		AlarmService.schedule(schedule);
	}

	protected static void schedule(AlarmSchedule schedule) {
		Context ctx = ContextUtil.getContext();

		// The PendingIntent built here matches the one set earlier through the same id-based
		// request code, which is what lets cancel find it.
		if (schedule.isDeleted()) {
			PendingIntent pi = AlarmReceiver.createPendingIntent(ctx, schedule);
			AlarmService.getInstance().getAlarmManager().cancel(pi);
			
		} else {
			PendingIntent pi = AlarmReceiver.createPendingIntent(ctx, schedule);
			// RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device.
			AlarmService.getInstance().getAlarmManager().set(AlarmManager.RTC_WAKEUP, schedule.getTime(), pi);
		}
	}
	
}
