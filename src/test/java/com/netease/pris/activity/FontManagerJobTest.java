package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.config.PrefConfig;
import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.provider.SQLiteOpenHelperEx;
import com.netease.pris.task.MainGridUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 15: the font manager lists the stand-in's fonts; one is downloaded (its MD5 checked), then
 * applied: the app's font is the saved file and its row shows it in use.
 */
@RunWith(RobolectricTestRunner.class)
public class FontManagerJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    /**
     * A phone starts this visit with no fonts stored; the app's database helper outlives an earlier test in
     * this JVM with its font list, which the screen would list at once and list again as this visit's answer
     * comes in, taking a tap in between off its row.
     */
    @Before
    public void noFontsStoredYet() {
        SQLiteOpenHelperEx.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("fonts", null, null);
    }

    @Test
    public void aListedFontIsDownloadedAndApplied() {
        // the first visit fetches the stand-in's list and lists its fonts
        FontManagerActivity screen = Robolectric.buildActivity(FontManagerActivity.class).setup().get();
        View shown = screen.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> row(shown, "山城宋体 6K") != null));

        row(shown, "山城宋体 6K").findViewById(R.id.action_button).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() ->
                screen.getString(R.string.font_is_to_use_text).contentEquals(button(shown))));
        row(shown, "山城宋体 6K").findViewById(R.id.action_button).performClick();

        File saved = new File(PrefConfig.getAppFontName());
        assertEquals(6144, saved.length());
        assertTrue(Screen.waitFor(() -> row(shown, "山城宋体 6K").findViewById(R.id.already_use).isShown()));
    }

    @Test
    public void cancellingPendingWorkStopsEveryQueuedFont() {
        FontManagerActivity screen = Robolectric.buildActivity(FontManagerActivity.class).setup().get();
        View shown = screen.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> row(shown, "江南楷体 4K") != null
                && row(shown, "山城宋体 6K") != null));

        // both fonts are queued, then pending work is cancelled while the queue runs, as the
        // network-use dialog's cancel button does
        row(shown, "江南楷体 4K").findViewById(R.id.action_button).performClick();
        row(shown, "山城宋体 6K").findViewById(R.id.action_button).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!PRISAPI.getInstance().isFontReady() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        MainGridUtil.cancelPendingTasks();

        assertTrue(Screen.waitFor(() -> !PRISAPI.getInstance().isFontReady()));
        ShadowLooper.idleMainLooper();
        assertFalse(screen.getString(R.string.font_is_to_use_text).contentEquals(button(shown)));
    }

    private static CharSequence button(View shown) {
        View row = row(shown, "山城宋体 6K");
        return row == null ? "" : ((android.widget.Button) row.findViewById(R.id.action_button)).getText();
    }

    private static View row(View shown, String description) {
        ListView list = findList(shown);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (Screen.shows(list.getChildAt(i), description)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
