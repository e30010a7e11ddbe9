package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Core app job 52: after a book, the page recommends the other books of its category and shows its comment count. */
@RunWith(RobolectricTestRunner.class)
public class BookRecommendJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void recommendsTheCategorysOtherBooksWithTheCommentCount() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BookRecommendActivity.startForSubscribe(from, new Subscribe("epub01", "江上春行"), false);
        Activity page = Robolectric.buildActivity(BookRecommendActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();

        // epub01 is in 文学 (c1) with audio01 (听风录); the 悬疑 books are not recommended
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "听风录")));
        assertFalse(Screen.shows(root, "山城夜话"));
        // the catalogue holds two comments on epub01
        assertEquals("2", ((TextView) root.findViewById(R.id.br_comment_count)).getText().toString());
    }
}
