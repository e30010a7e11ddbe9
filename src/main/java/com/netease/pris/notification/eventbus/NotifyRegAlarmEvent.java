package com.netease.pris.notification.eventbus;

public class NotifyRegAlarmEvent {
    public int alarmType;
    public long triggerTime;
    public NotifyRegAlarmEvent(int alarmType, long triggerTime) {
         this.alarmType = alarmType;
         this.triggerTime = triggerTime;
    }
}
