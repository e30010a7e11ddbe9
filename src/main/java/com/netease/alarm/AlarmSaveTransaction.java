/*
 * Persists one schedule in the background: if it is flagged deleted its row is removed, and
 * otherwise it is inserted.
 */
package com.netease.alarm;

import com.netease.framework.task.Transaction;

public class AlarmSaveTransaction extends Transaction {

	private AlarmSchedule schedule;
	protected AlarmSaveTransaction(AlarmSchedule schedule) {
		super(0);
		this.schedule = schedule;
	}
	
	@Override
	public void execute() {
		if (schedule.isDeleted()) {
			ManagerAlarmDB.delete2(schedule);
		} else {
			ManagerAlarmDB.insert2(schedule);
		}
	}

}
