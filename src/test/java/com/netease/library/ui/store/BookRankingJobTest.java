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

/** The rankings: the first rank list (by clicks) shows the catalogue's books, most clicked first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookRankingJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void rankListShowsBooksByClicks() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookRankingActivity.start(host, "/store/rank.json");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity ranking = Robolectric.buildActivity(BookRankingActivity.class, intent).setup().get();
        View root = ranking.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "江上春行")));
        assertTrue(server.requests().toString().contains("/store/rankList.json?by=clickCount -> 200"));
        // clickCount: txt01 8730, epub01 5210, audio01 3120, paid01 1990
        List<String> titles = new ArrayList<>();
        collect(root, titles, Arrays.asList("山城夜话", "江上春行", "听风录", "山城夜话（典藏版）"));
        // the screen has room for the first three
        assertEquals(Arrays.asList("山城夜话", "江上春行", "听风录"), titles);
    }

    private static void collect(View v, List<String> into, List<String> wanted) {
        if (v instanceof TextView && v.isShown() && wanted.contains(((TextView) v).getText().toString())) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into, wanted);
            }
        }
    }
}
