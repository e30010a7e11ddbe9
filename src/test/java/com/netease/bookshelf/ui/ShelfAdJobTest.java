package com.netease.bookshelf.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivityFlasScreen;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The shelf's ad, from the app's start on: shown at the top of the home's shelf, and its show counted at the ad server.
 * A class of its own: its process starts the ad manager at the consent, as a device's first start does (another
 * test's shelf in the same process would have asked for the ad before).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShelfAdJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void shelfShowsItsAdAndCountsTheShow() {
        // the app's start as the user meets it: the permissions allowed, the consent agreed, on to the home's shelf
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(com.netease.library.util.PrisPermissionHelper.permissions);
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(PRISActivityFlasScreen.class).setup();
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        while (!(shown.get() instanceof MainGridActivity)) {
            assertTrue(server.requests().toString(), Screen.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null));
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            shown = Robolectric.buildActivity(activityClass(next), next).setup();
        }
        View root = shown.get().getWindow().getDecorView();
        // catalogue/ads.json's shelf ad (category 33, which the shelf asks)
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "书架推荐：山城夜话")));
        // the user leaves the app and comes back to the shelf: the show reaches the ad server with the counter's next round
        shown.pause().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> server.catalogue().adCounts("ad5")[0] > 0));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
