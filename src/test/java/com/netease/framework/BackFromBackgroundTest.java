package com.netease.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.netease.config.PrefConfig;
import com.netease.pris.activity.NewWifiTransferBookActivity;
import com.netease.pris.activity.PrisStartActivity;
import com.netease.pris.ad.PrisAdManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 68, back from the background: PrisActivityLifeCycle (which the Application registers) opens
 * PrisStartActivity, marked start_from_background and in a new task, on the first screen resumed after the app's UI
 * was hidden longer than the cover ad's interval (PrefConfig, from the service feed), with a cover ad loaded; back
 * sooner, nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BackFromBackgroundTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void backAfterTheIntervalOpensTheStartScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PrisAdManager.init(app); // as the start does once the user agreed
        assertTrue(Screen.waitFor(() -> PrisAdManager.getAdItemByCategory(1) != null));
        PrefConfig.setCoverAdShowInterval(2); // seconds, as the service feed's adIntervalOnAwaken sets it
        ActivityController<NewWifiTransferBookActivity> screen =
                Robolectric.buildActivity(NewWifiTransferBookActivity.class).setup();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        awayAndBack(app, screen, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        awayAndBack(app, screen, 2000);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(PrisStartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("start_from_background", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The screen goes to the background (the system tells the app its UI is hidden) and is resumed after away ms. */
    private static void awayAndBack(Application app, ActivityController<?> screen, long away) {
        screen.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        long hidden = System.currentTimeMillis();
        Screen.waitFor(() -> System.currentTimeMillis() - hidden > away);
        screen.restart().start().resume();
    }
}
