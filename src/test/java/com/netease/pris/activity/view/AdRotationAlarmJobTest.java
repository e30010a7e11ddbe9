package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.netease.http.cache.CacheManagerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The ad view arms the rotation alarm for the rest of the five minutes; its broadcast loads the saved ads. */
@RunWith(RobolectricTestRunner.class)
public class AdRotationAlarmJobTest {

    @Test
    public void adViewArmsTheAlarmAndTheBroadcastLoadsTheSavedAds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(CacheManagerEx.getPreferredRoot() + "ad/");
        dir.mkdirs();
        for (File old : dir.listFiles()) { // the folder outlives a test
            old.delete();
        }
        Files.write(new File(dir, "a.png").toPath(), new byte[] {1});
        Files.write(new File(dir, "b.png").toPath(), new byte[] {2});
        app.getSharedPreferences("ad_pref", Context.MODE_PRIVATE).edit().putInt("key_curpos", 1).commit();
        // the ads were last closed two minutes ago: three minutes remain
        long closed = System.currentTimeMillis() - 120000L;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("system_setting_ad_closetime", closed).commit();

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AdView view = new AdView(screen);
        screen.setContentView(view);
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long in = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        // less the real time that passed while the view was built (the close time is wall-clock)
        assertTrue(String.valueOf(in), in >= 300000L - (System.currentTimeMillis() - closed) && in <= 180000L);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertNull(view.adList);

        // the alarm's broadcast reaches the view's listener: the two saved ads, from the saved position
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(10, view.adList.size());
        assertEquals(2, view.adList.get(0).size());
        assertEquals(1, view.listIndex);
    }

    /** The rule the alarm rests on: ads closed five minutes ago or more load at once, with no alarm. */
    @Test
    public void adsClosedLongerAgoThanTheIntervalLoadAtOnceWithoutAnAlarm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(CacheManagerEx.getPreferredRoot() + "ad/");
        dir.mkdirs();
        for (File old : dir.listFiles()) { // the folder outlives a test
            old.delete();
        }
        Files.write(new File(dir, "a.png").toPath(), new byte[] {1});
        // never closed (time 0): more than five minutes ago
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AdView view = new AdView(screen);
        screen.setContentView(view);
        ShadowLooper.idleMainLooper();

        assertNull(Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(10, view.adList.size());
        assertEquals(1, view.adList.get(0).size());
    }
}
