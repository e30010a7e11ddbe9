package com.netease.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import host.Screen;

/**
 * Media+util job 14: a saved schedule is stored and armed as a wake-up alarm at its time; after a restart the
 * stored schedules are armed again; a fired reading-time alarm reaches the manifest's AlarmReceiver, which drops
 * its schedule and shows its notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledAlarmTest {

    @Test
    public void savedSchedulesAreArmedReArmedAndFired() {
        Application app = RuntimeEnvironment.getApplication();
        long at = System.currentTimeMillis() + 600_000L;
        AlarmService.save(schedule("30", at));
        AlarmService.save(schedule("45", at + 60_000L));
        assertTrue(Screen.waitFor(() -> stored() == 2));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) { // a restart loses them
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
        AlarmService.init();
        assertTrue(Screen.waitFor(() -> alarms.getScheduledAlarms().size() == 2));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertEquals(at, first.getTriggerAtMs());

        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms.fireAlarm(first);
        assertTrue(Screen.waitFor(() -> nm.size() == 1 && stored() == 1));
        assertEquals("福利阅读时间还剩 30，快去阅读吧",
                shadowOf(nm.getAllNotifications().get(0)).getContentText().toString());
        assertTrue(ManagerAlarmDB.delete2(schedule("45", at + 60_000L))); // the app's data outlives a test
    }

    private static AlarmSchedule schedule(String id, long time) {
        AlarmSchedule s = new AlarmSchedule();
        s.setId(id);
        s.setType(3);
        s.setTime(time);
        return s;
    }

    /** The alarms the app keeps in its table. */
    public static int stored() {
        Cursor c = ManagerAlarmDB.queryAlarms();
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
