package com.netease.social.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user's published books: the list the stand-in holds for the user (published.json), shown row by row. */
@RunWith(RobolectricTestRunner.class)
public class PublicBookListActivityTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void listShowsTheBooksTheUserPublished() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PublicBookListActivity.start(from, "20002", 2);
        PublicBookListActivity screen = Robolectric.buildActivity(PublicBookListActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.public_book_list);
        ListAdapter rows = list.getAdapter();
        // 20002 published epub01 and txt01; the footer row is not a book
        assertTrue(server.requests().toString(), Screen.waitFor(() -> rows.getCount() == 3));
        assertEquals("江上春行", name(rows.getView(0, null, list)));
        assertEquals("山城夜话", name(rows.getView(1, null, list)));
        assertEquals(View.GONE, screen.findViewById(R.id.tip_layout).getVisibility());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }
}
