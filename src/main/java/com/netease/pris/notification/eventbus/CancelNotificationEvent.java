package com.netease.pris.notification.eventbus;

public class CancelNotificationEvent {
    public int notifyId;
    public CancelNotificationEvent(int notifyId) {
         this.notifyId = notifyId;
    }
}
