package com.netease.library.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rankings: the first rank list (by clicks) shows the catalogue's books, most clicked first; the second (new books), newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookRankingJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void rankListShowsBooksByClicks() {
        View root = open();
        assertTrue(server.requests().toString().contains("/store/rankList.json?by=clickCount -> 200"));
        // clickCount: txt01 8730, epub01 5210, audio01 3120, paid01 1990; the screen has room for the first three
        assertEquals(Arrays.asList("山城夜话", "江上春行", "听风录"), onScreen(root));
    }

    @Test
    public void secondListShowsTheNewestBooks() {
        View root = open();
        View[] tab = new View[1];
        find(root, "新书榜", tab);
        View entry = tab[0]; // the side list's second entry
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        // updated: paid01 2024-07-01, audio01 06-20, txt01 05-11, epub01 03-02
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Arrays.asList("山城夜话（典藏版）", "听风录", "山城夜话").equals(onScreen(root))));
        assertTrue(server.requests().toString().contains("/store/rankList.json?by=updated -> 200"));
    }

    /** The rankings as the store's "more" opens them, once the first list shows. */
    private View open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookRankingActivity.start(host, "/store/rank.json");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity ranking = Robolectric.buildActivity(BookRankingActivity.class, intent).setup().get();
        View root = ranking.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "江上春行")));
        return root;
    }

    /** The catalogue's titles on the screen, top to bottom. */
    private static List<String> onScreen(View root) {
        List<String> titles = new ArrayList<>();
        collect(root, titles, Arrays.asList("山城夜话", "江上春行", "听风录", "山城夜话（典藏版）"));
        return titles;
    }

    private static void find(View v, String text, View[] into) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            into[0] = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, into);
            }
        }
    }

    private static void collect(View v, List<String> into, List<String> wanted) {
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())
                && wanted.contains(((TextView) v).getText().toString())) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into, wanted);
            }
        }
    }
}
