package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 6: a home-screen shortcut to a book on the shelf opens the home screen with that book; one to a
 * book that is no longer on the shelf says so and opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShortcutJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aShortcutOpensItsShelfBookAndRefusesAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the shelf as the home's shelf tab loads it from the back end (catalogue/shelf.json holds epub01)
        ActivityController<MainGridActivity> home = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(app, 1000)).setup();
        assertTrue(server.requests().toString(),
                Screen.waitFor(() -> Screen.shows(home.get().getWindow().getDecorView(), "江上春行")));
        home.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();

        // the intent that BookShortcutHelp hands the launcher, which another app (the launcher) starts
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName(app.getPackageName(),
                "com.netease.pris.activity.BookShortcutActivity")).putExtra("bookId", "epub01").putExtra("isLocalBook", false);
        assertTrue(app.getPackageManager().getActivityInfo(shortcut.getComponent(), PackageManager.GET_META_DATA).exported);
        Robolectric.buildActivity(BookShortcutActivity.class, shortcut).setup();
        assertTrue(Screen.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainGridActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("epub01", ((Subscribe) opened.getParcelableExtra("extra_book")).getId());

        BookShortcutActivity gone = Robolectric.buildActivity(BookShortcutActivity.class,
                new Intent(shortcut).putExtra("bookId", "/sdcard/Books/海.txt").putExtra("isLocalBook", true)).setup().get();
        assertEquals(app.getString(R.string.the_book_is_not_in_bookshelf), ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
