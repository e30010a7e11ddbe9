package com.netease.pris.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 19: the monthly-package search lists the stand-in's books for a typed word, and a word that
 * finds none is named in the package search's own empty message.
 */
@RunWith(RobolectricTestRunner.class)
public class BaoyueSearchJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aTypedWordListsItsBooksAndOneWithoutBooksIsNamed() {
        BaoyueSearchActivity screen = Robolectric.buildActivity(BaoyueSearchActivity.class).setup().get();
        View shown = screen.getWindow().getDecorView();
        EditText box = screen.findViewById(R.id.custom_search_content);

        box.setText("听风");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(shown, "听风录")));

        box.setText("海潮");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(shown, "没有找到与“海潮”相关的包月书籍")));
    }
}
