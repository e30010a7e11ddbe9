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

/** A book list by URL: a category's books as the server lists them, in the asked order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookListJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void listShowsTheBooksOfTheUrl() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookListActivity.start(host, "/source/v2/searchBook.json?catId=c2&sort=clickCount");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "山城夜话")));
        assertTrue(server.requests().toString().contains("/source/v2/searchBook.json?catId=c2&sort=clickCount -> 200"));
        // c2 holds txt01 (8730 clicks) and paid01 (1990); c1's books are not in it
        List<String> titles = new ArrayList<>();
        collect(root, titles, Arrays.asList("山城夜话", "江上春行", "听风录", "山城夜话（典藏版）"));
        assertEquals(Arrays.asList("山城夜话", "山城夜话（典藏版）"), titles);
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
