package com.netease.pris.notification.eventbus;

public class DealSpaceAlarmExceptionEvent {
}
