package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.util.AndroidUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 3: on a returning user's start (not the first run, same version, gender chosen) the start screen
 * shows the stand-in's cover ad with its subtitle, then opens the home screen and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCoverAdJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aReturningStartShowsTheCoverAdThenHome() {
        Application app = RuntimeEnvironment.getApplication();
        PrefConfig.setFirstLogin(false);
        PrefConfig.setSoftwareVersion(AndroidUtil.getVersionName(app));
        PrefConfig.setGenderSelectResult("1");
        PrisAdManager.init(app); // as the start does once the user agreed, and then asks for the cover ad
        PrisAppLike.Instance().startCoverTask();
        assertTrue(Screen.waitFor(() -> PrisAdManager.getAdItemByCategory(1) != null));
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        PrisStartActivity.startSplashForResult(splash, true, false);
        PrisStartActivity start = Robolectric.buildActivity(PrisStartActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the cover ad's picture with its subtitle (the clock standing: without a picture in 2 s the start goes on
        // without the ad), then the home screen once its show time has run down
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(start.getWindow().getDecorView(), "春日好书五折"), 0));
        assertTrue(start.findViewById(R.id.main_image).isShown());
        assertTrue(Screen.waitFor(start::isFinishing));
        assertEquals(MainGridActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
