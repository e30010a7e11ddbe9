/*
 * Drives repeating callbacks through AlarmManager and a receiver that is registered while alarms
 * exist, kept as one shared instance. schedule gives each callback one Alarm whose PendingIntent
 * broadcasts an intent carrying a per-alarm request id in its content URI. The receiver is
 * registered when the first alarm is added and unregistered by cancelAlarm when the last is
 * removed. onReceive maps the id back to its Alarm, takes the partial wake lock and queues a
 * Worker on a single background thread. The Worker runs the callback, then reschedules or cancels
 * the alarm and releases the lock.
 */
package com.netease.pris.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.netease.Log.NTLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidHeartBeatService extends BroadcastReceiver implements HeartbeatService {

	private static AndroidHeartBeatService instance;

	private static final Uri heartbeatUri = Uri.parse("content://pris/heartbeat");
	private static boolean receiverRegistered = false;
	/**
	 * One worker thread, so ticks from different alarms run one at a time in arrival order.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Static counter behind nextRequestId; it rises by one for each new alarm.
	 */
	private static int nextRequestId = 0;

	private final Context context;
	private final AlarmManager alarmManager;
	/**
	 * Maps request id to Alarm; guarded by this instance's lock because schedule, cancel,
	 * onReceive and the worker thread all touch it.
	 */
	private final SparseArray<Alarm> alarms;
	PowerManager.WakeLock wakeLock;

	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static AndroidHeartBeatService getInstance(Context context) {
		if (instance == null) {
			instance = new AndroidHeartBeatService(context);
		}
		return instance;
	}

	private AndroidHeartBeatService(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"PRIS_HEARTBEAT");

		alarms = new SparseArray<Alarm>();
	}

	public synchronized void schedule(Callback callback, long afterMillis) {
		// Callbacks are matched by identity, so scheduling a callback that already has an alarm
		// only moves its trigger time.
		Alarm alarm = findAlarm(callback);
		if (alarm == null) {
			alarm = new Alarm();
			int requestId = nextRequestId();
			alarm.callback = callback;
			Uri uri = ContentUris.withAppendedId(heartbeatUri, requestId);
			Intent intent = new Intent("com.netease.pris.intent.action.HEARTBEAT").setDataAndType(uri,
					"vnd.netease.pris/heartbeat");
			// Request code 0 is shared by all alarms; their intents differ in the data URI, which
			// keeps each PendingIntent distinct.
			alarm.operation = PendingIntent.getBroadcast(context, 0, intent, 0);

			// Registering before the first alarm exists pairs with the unregister in cancelAlarm
			// when the map empties.
			if (alarms.size() == 0 && !receiverRegistered) {
				NTLog.e("AndroidHeartBeatService", "registerReceiver Heartbeat");
				try {
					Intent in = context.registerReceiver(this,
							IntentFilter.create("com.netease.pris.intent.action.HEARTBEAT",
									"vnd.netease.pris/heartbeat"));
					if (in == null) {
						NTLog.warn("AndroidHeartBeatService", "startHeartbeat registerReceiver Heartbeat intent==null");
					}
					receiverRegistered = true;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

			alarms.append(requestId, alarm);
		}
		scheduleAlarm(alarm, afterMillis);
	}

	public synchronized void cancel(Callback callback) {
		Alarm alarm = findAlarm(callback);
		if (alarm != null) {
			cancelAlarm(alarm);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The last path segment of the data URI is the request id appended in schedule.
			int requestId = (int) ContentUris.parseId(intent.getData());
			Alarm alarm;
			synchronized (this) {
				alarm = alarms.get(requestId);
			}
			// An id with no alarm, such as one cancelled after its broadcast was sent, is ignored
			// without taking the wake lock.
			if (alarm != null) {
				// Held from here so the device cannot sleep before the worker runs.
				if (wakeLock != null) {
					wakeLock.acquire();
				}
				executor.execute(new Worker(alarm));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Alarm findAlarm(Callback callback) {
		for (int i = 0; i < alarms.size(); i++) {
			Alarm alarm = alarms.valueAt(i);
			if (alarm.callback == callback) {
				return alarm;
			}
		}
		return null;
	}

	synchronized void scheduleAlarm(Alarm alarm, long afterMillis) {
		long realtime = SystemClock.elapsedRealtime() + afterMillis;
		// AlarmManager.set replaces any earlier alarm for the same PendingIntent; afterMillis
		// 60000 fires one minute of elapsed time from now, counting deep sleep, and wakes the
		// device.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, realtime, alarm.operation);
	}

	synchronized void cancelAlarm(Alarm alarm) {
		alarmManager.cancel(alarm.operation);
		// Looked up by value because only the Alarm object is at hand; a missing entry is
		// tolerated, so a repeated cancel only cancels with AlarmManager again.
		int index = alarms.indexOfValue(alarm);
		if (index >= 0) {
			int requestId = alarms.keyAt(index);
			alarms.delete(requestId);
		}

		if (alarms.size() == 0 && receiverRegistered) {
			NTLog.e("AndroidHeartBeatService", "unregisterReceiver Heartbeat");
			try {
				context.unregisterReceiver(this);
				receiverRegistered = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static synchronized, so it locks the class rather than the instance and stays atomic
	 * whichever instance lock the caller holds.
	 */
	private static synchronized int nextRequestId() {
		return nextRequestId++;
	}

	private class Worker implements Runnable {

		private final Alarm alarm;

		public Worker(Alarm alarm) {
			this.alarm = alarm;
		}

		@Override
		public void run() {
			
			// The wake lock taken in onReceive keeps the CPU awake until the callback finishes.

			try {
				// The returned value becomes the delay in milliseconds until the next tick.
				long interval = alarm.callback.onHeartbeatTick();
				// Cancel when value <= 0.
				if (interval <= 0) {
					cancelAlarm(alarm);
				} else {
					scheduleAlarm(alarm, interval);
				}
			} catch (Exception e) {
				// If the callback throws, nothing is rescheduled and the alarm stays in the map;
				// the finally block still releases the wake lock taken in onReceive.
				return;
			} finally {
				if (wakeLock != null) {
					wakeLock.release();
				}
			}
		}

	};

	/**
	 * Pairs a callback with the PendingIntent that AlarmManager fires for it.
	 */
	static class Alarm {
		public Callback callback;
		public PendingIntent operation;
	}

}
