package com.netease.pris.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.netease.pris.R;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Core app job 38: my books lists the books the account owns, with their count; the unpaid ones are not among them. */
@RunWith(RobolectricTestRunner.class)
public class MyAllBookJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void listsTheAccountsBooksWithTheirCount() {
        assertTrue(StandIn.signIn());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyAllBookActivity.start(from, null);
        Activity mine = Robolectric.buildActivity(MyAllBookActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        View root = mine.getWindow().getDecorView();

        // the account received epub01 and has bought nothing (paid01 stays unpaid)
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "江上春行")));
        assertTrue(Screen.shows(root, mine.getString(R.string.my_book_list_title) + mine.getString(R.string.my_book_list_title_count, 1)));
        assertFalse(Screen.shows(root, "山城夜话（典藏版）"));
    }
}
