package com.netease.pris.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.netease.pris.push.im.helper.PalTimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import host.Screen;

/**
 * Core app job 62: the IM push's heartbeat timer (PalTimerManager over AndroidHeartBeatService) arms one wake-up
 * alarm per callback; a fired alarm runs that callback alone, re-arms it after the interval the callback returns,
 * and drops it when the callback returns 0.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatAlarmTest {

    /** Ticks with the intervals given, then stops (0). */
    static class Ticker implements HeartbeatService.Callback {
        final AtomicInteger ticks = new AtomicInteger();
        final long[] intervals;
        volatile long lastTick;

        Ticker(long... intervals) {
            this.intervals = intervals;
        }

        @Override
        public long onHeartbeatTick() {
            lastTick = SystemClock.elapsedRealtime();
            int n = ticks.getAndIncrement();
            return n < intervals.length ? intervals[n] : 0;
        }
    }

    @Test
    public void eachAlarmRunsItsCallbackAndIsReArmedByItsAnswer() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        Ticker push = new Ticker(240_000L), other = new Ticker();
        PalTimerManager.getInstance().scheduleCallback(push, 120_000L);
        PalTimerManager.getInstance().scheduleCallback(other, 300_000L);
        long now = SystemClock.elapsedRealtime();

        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, first.getType());
        assertEquals(now + 120_000L, first.getTriggerAtMs());
        alarms.fireAlarm(first);
        assertTrue(Screen.waitFor(() -> push.ticks.get() == 1 && triggers(alarms).get(0) != now + 120_000L));
        assertEquals(0, other.ticks.get());
        long rearmed = triggers(alarms).get(0) - push.lastTick; // the clock may move on by a looper step meanwhile
        assertTrue(String.valueOf(rearmed), rearmed >= 240_000L && rearmed <= 240_100L);
        assertEquals(now + 300_000L, (long) triggers(alarms).get(1));

        alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // the second tick answers 0: no more alarm for it
        assertTrue(Screen.waitFor(() -> push.ticks.get() == 2 && triggers(alarms).size() == 1));
        assertEquals(java.util.Collections.singletonList(now + 300_000L), triggers(alarms));
        PalTimerManager.getInstance().removeCallback(other);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static List<Long> triggers(ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream().map(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)
                .sorted().collect(java.util.stream.Collectors.toList());
    }
}
