/*
 * Bridges events posted on the default greenrobot EventBus to app notifications and alarm
 * scheduling. Constructing an instance subscribes it, and each onEvent overload then receives only
 * the event class named in its parameter. Most handlers forward that event's public fields to a
 * NotifyUtils call, some adding the application context from ContextUtil. The event classes in
 * this package are plain field holders filled by their constructors. The instance stays
 * subscribed, and referenced by the bus, until unregister is called.
 */
package com.netease.pris.notification;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.NotifyUtils;
import com.netease.alarm.AlarmSchedule;
import com.netease.alarm.AlarmService;
import com.netease.pris.notification.eventbus.CancelNotificationEvent;
import com.netease.pris.notification.eventbus.DealSpaceAlarmExceptionEvent;
import com.netease.pris.notification.eventbus.NotifiProcessForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.NotifiSuccessForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.NotifyAppUpdateEvent;
import com.netease.pris.notification.eventbus.NotifyNetErrorForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.NotifyRegAlarmEvent;
import com.netease.pris.notification.eventbus.NotifySomeFailForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.NotifySpaceLackForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.ShowBookNewEvent;
import com.netease.pris.notification.eventbus.ShowDownloadApkNotificationEvent;
import com.netease.pris.notification.eventbus.ShowDownloadBoundApkNotificationEvent;
import com.netease.pris.notification.eventbus.ShowDownloadFontNotificationEvent;
import com.netease.pris.notification.eventbus.ShowPushMessageEvent;
import com.netease.pris.notification.eventbus.ShowSNSMessageEvent;
import com.netease.pris.notification.eventbus.ShowWelfareReadTimeEvent;

import de.greenrobot.event.EventBus;

public class NotificationEventReceiver{

    /**
     * Registration happens once per instance. EventBus matches the public methods named onEvent by
     * parameter type and, with this naming, runs them on the thread that posted the event.
     */
    public NotificationEventReceiver() {
        EventBus.getDefault().register(this);
    }
    
    public void onEvent(ShowPushMessageEvent event) {
    }

    /**
     * The schedule id is the alarm type as text, so schedules of the same type share one id: type
     * 3 gives id "3". The trigger time is passed through unchanged.
     */
    public void onEvent(NotifyRegAlarmEvent event) {
        AlarmSchedule schedule = new AlarmSchedule();
        schedule.setId(String.valueOf(event.alarmType));
        schedule.setType(event.alarmType);
        schedule.setTime(event.triggerTime);
        AlarmService.save(schedule);
    }
 
    public void onEvent(ShowDownloadBoundApkNotificationEvent event)
    {
        NotifyUtils.showDownloadNotification(event.notifyId, event.title, event.icon);
    }
    
    public void onEvent(CancelNotificationEvent event)
    {
        // The notification is identified only by the id carried in the event, so it must equal the
        // id used when it was shown, such as the notifyId of a bound apk download event.
        NotifyUtils.cancelNotification(ContextUtil.getContext(), event.notifyId);
    }
    
    public void onEvent(ShowBookNewEvent event) {
        NotifyUtils.showNewBookNotification(ContextUtil.getContext(), event.chapterInfo);
    }

    public void onEvent(ShowDownloadApkNotificationEvent event)
    {
        NotifyUtils.updateDownloadProgress(event.apkId);
    }
    
    
    public void onEvent(NotifyAppUpdateEvent event)
    {
        NotifyUtils.showUpdateNotification(ContextUtil.getContext(), event.extras);
    }
    
    public void onEvent(ShowDownloadFontNotificationEvent event)
    {
        NotifyUtils.showFontDownloadResult(event.fontName, event.fontId, event.state);
    }
    
    public void onEvent(NotifySomeFailForSynchronizeBookEvent event)
    {
        NotifyUtils.showSyncFailedNotification(event.failedBooks);
    }
    
    public void onEvent(NotifiSuccessForSynchronizeBookEvent event)
    {
        NotifyUtils.showSyncFinishNotification(event.bookCount);
    }

    public void onEvent(NotifySpaceLackForSynchronizeBookEvent event) {
        NotifyUtils.showSyncSpaceFailNotification(event.neededSize, event.freeSize);
    }

    public void onEvent(NotifyNetErrorForSynchronizeBookEvent event) {
        NotifyUtils.showSyncNetErrorNotification();
    }
    
    public void onEvent(NotifiProcessForSynchronizeBookEvent event) {
        NotifyUtils.showSyncProgressNotification(event.progress);
    }
    
    public void onEvent(ShowSNSMessageEvent event) {
        NotifyUtils.showMessageNotification(ContextUtil.getContext(), event.message, event.totalUnread);
    }
    
    public void onEvent(DealSpaceAlarmExceptionEvent event) {
        NotifyUtils.showLowSpaceNotification();
    }
    
    public void onEvent(ShowWelfareReadTimeEvent event) {
        NotifyUtils.showMainGridNotification(ContextUtil.getContext(), event.readTime);
    }

    
    /**
     * Until this is called, the default bus keeps delivering events to this instance and holding
     * it. To subscribe again a new instance is needed, because registration happens only in the
     * constructor.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
    
}
