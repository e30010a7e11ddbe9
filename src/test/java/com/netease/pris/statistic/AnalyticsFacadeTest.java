package com.netease.pris.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.cydanex.mobidroid.DAConfig;
import com.netease.eventstatis.EventStatisManager;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 67: once the trackers are open (after consent), a point the app passes to MAStatistic (leaving a
 * book's comments page: e1-16 with the book's id) is found in the point profile (assets/StatProfile.json), tracked
 * with its value under its key, and uploaded to the tracker's collector.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFacadeTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void pointIsTrackedWithItsValue() {
        Application app = RuntimeEnvironment.getApplication();
        DAConfig.getInstance().setServerUrl(server.url()); // the tracker SDK's collector address
        DAManager.init(app);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BookCommentActivity.start(from, "txt01");
        Activity comments = Robolectric.buildActivity(BookCommentActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        comments.findViewById(R.id.imageView1).performClick();
        MAStatistic.onActivityPause(); // as each screen's onPause does
        assertTrue(Screen.waitFor(() -> String.join("\n", server.catalogue().tracked()).contains("e1-16")));
        String sent = String.join("\n", server.catalogue().tracked());
        assertTrue(sent, sent.contains("\"arg0\":\"txt01\""));
    }

    /** Core app job 67: what is registered or set "once" keeps its first value when given again. */
    @Test
    public void onceValuesKeepTheirFirstValue() {
        DAConfig.getInstance().setServerUrl(server.url());
        DAManager.init(RuntimeEnvironment.getApplication());
        EventStatisManager.registerGlobalPropertiesOnce(Collections.singletonMap("entry", "shelf"));
        EventStatisManager.registerGlobalPropertiesOnce(Collections.singletonMap("entry", "store"));
        com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
        shadowOf(tracker.getSessionHandler().getLooper()).idle();
        assertEquals("shelf", tracker.currentSuperProperties().get("entry"));

        EventStatisManager.setUserPropertyOnce(Collections.singletonMap("firstBook", "txt01"));
        tracker.upload();
        assertTrue(Screen.waitFor(() -> String.join("\n", server.catalogue().tracked()).contains("firstBook")));
        String sent = String.join("\n", server.catalogue().tracked());
        assertTrue(sent, sent.contains("profile_set_once"));
    }
}
