/*
 * Loads every stored alarm row for the current account in the background and re-arms each one with
 * the system alarm clock.
 */
package com.netease.alarm;

import android.database.Cursor;

import com.netease.framework.task.Transaction;

public class AlarmInitTransaction extends Transaction {

	public AlarmInitTransaction() {
		super(0);
	}

	@Override
	public void execute() {
		Cursor c = ManagerAlarmDB.queryAlarms();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					AlarmService.schedule(new AlarmSchedule(c));
				} while (c.moveToNext());
			}
			// Closed only when the query returned a cursor; a null cursor skips the whole loop.
			c.close();
		}
	}

}
