package com.netease.pris.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.netease.pris.msgcenter.MsgCenterLaunchWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push job 16: the push watcher's alarms (every 15 minutes, waking; once after 15 s) reach the manifest's
 * PushServiceWatcher, which starts the message-center watcher while PushManagerService is not running; both are
 * cancelled together.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWatcherAlarmTest {

    @Test
    public void watcherAlarmsStartTheMessageCenterWatcherAndCancelTogether() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long now = SystemClock.elapsedRealtime();
        PushServiceWatcher.scheduleRepeatingAlarm(app);
        PushServiceWatcher.scheduleInstantAlarm(app);
        assertEquals(2, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm instant = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, instant.getType());
        assertEquals(now + 15_000L, instant.getTriggerAtMs());
        alarms.fireAlarm(instant);
        ShadowLooper.idleMainLooper();
        assertEquals(MsgCenterLaunchWatcher.class.getName(), lastBroadcast(app).getComponent().getClassName());

        ShadowAlarmManager.ScheduledAlarm repeating = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, repeating.getType());
        assertEquals(now + AlarmManager.INTERVAL_FIFTEEN_MINUTES, repeating.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, repeating.getIntervalMs());
        int sent = shadowOf(app).getBroadcastIntents().size();
        alarms.fireAlarm(repeating);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getBroadcastIntents().size() > sent + 1); // the alarm, then the watcher
        assertEquals(MsgCenterLaunchWatcher.class.getName(), lastBroadcast(app).getComponent().getClassName());

        PushServiceWatcher.scheduleInstantAlarm(app);
        PushServiceWatcher.cancelAllAlarms(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static Intent lastBroadcast(Application app) {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
