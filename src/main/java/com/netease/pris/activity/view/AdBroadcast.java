package com.netease.pris.activity.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;

/**
 * Wraps one AlarmManager alarm whose broadcast comes back to this receiver and calls the current
 * listener.
 */
public class AdBroadcast extends BroadcastReceiver {

	// the Intent action to use for the heartbeat in the system AlarmManager
	private static final String ACTION_HEARTBEAT = "com.android.im.intent.action.HEARTBEAT";

	private static final Uri HEARTBEAT_URI = Uri
			.parse("content://im/heartbeat");

	private static final String MIME_TYPE = "vnd.android.im/heartbeat";

	/**
	 * Kept per receiver, so each instance tracks its own registration.
	 */
	private boolean registered = false;

	// system alarm manager
	private final AlarmManager alarmManager;

	// the PendingIntent used for the heartbeat alarm
	private PendingIntent pendingIntent;

	// Context of the caller
	private final Context context;

	// Listener that will be called on each alarm tick
	private AdRefreshListener listener;

	// constructor
	public AdBroadcast(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	public synchronized void unregister() {
		listener = null;
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
		cancelAlarm(pendingIntent);
	}

	synchronized void cancelAlarm(PendingIntent intent) {
		alarmManager.cancel(intent);
	}

	synchronized void scheduleAlarm(PendingIntent intent, long delay) {
		// Elapsed realtime is not moved by wall-clock changes, and the WAKEUP type fires even
		// while the device sleeps.
		long triggerTime = SystemClock.elapsedRealtime() + delay;
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
				intent);
	}

	public synchronized void start(AdRefreshListener listener,
			long interval) {

		// release old alarm event
		cancelAlarm(pendingIntent);

		Uri uri = ContentUris.withAppendedId(HEARTBEAT_URI, 0);
		Intent i = new Intent(ACTION_HEARTBEAT).setDataAndType(uri, MIME_TYPE);
		// The action, data, type and request code are identical each time, so this yields an equal
		// PendingIntent.
		pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);

		// Schedule new alarm
		if (!registered) {
			context.registerReceiver(this, IntentFilter.create(ACTION_HEARTBEAT, MIME_TYPE));
			registered = true;
		}
		this.listener = listener;

		scheduleAlarm(pendingIntent, interval);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// unregister nulls the listener, so a broadcast that arrives afterwards is ignored.
		if (listener != null) {
			listener.onRefresh();
		}
	}

}
