package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    public void aShortcutOpensItsShelfBookAndRefusesAnother() {
        Application app = RuntimeEnvironment.getApplication();
        // a local book put on the shelf as the import does (PRISTransactionBook)
        PRISAPI.getInstance().loadSubscription(new Subscribe("/sdcard/Books/江边.txt", "/sdcard/Books/江边.txt", "txt", "江边", null));
        assertTrue(Screen.waitFor(() -> ManagerTmpSubscribe.loadBookDetail("/sdcard/Books/江边.txt") != null));

        Intent shortcut = new Intent(app, BookShortcutActivity.class).putExtra("bookId", "/sdcard/Books/江边.txt")
                .putExtra("isLocalBook", true);
        Robolectric.buildActivity(BookShortcutActivity.class, shortcut).setup();
        assertTrue(Screen.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainGridActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("江边", ((Subscribe) home.getParcelableExtra("extra_book")).getTitle());

        BookShortcutActivity gone = Robolectric.buildActivity(BookShortcutActivity.class,
                new Intent(shortcut).putExtra("bookId", "/sdcard/Books/海.txt")).setup().get();
        assertEquals(app.getString(R.string.the_book_is_not_in_bookshelf), ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
