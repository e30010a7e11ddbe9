package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.pris.R;
import com.netease.pris.database.ManagerSearch;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 18: a search started with a keyword lists the stand-in's books by that author and keeps the
 * keyword in the search history; an empty box searches the stand-in's hint word (its most clicked book) instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aKeywordListsItsBooksAndIsKeptAndAnEmptyBoxTakesTheHintWord() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.startWithKeyword(host, "林远舟");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View shown = screen.getWindow().getDecorView();

        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(shown, "江上春行")));
        assertFalse(Screen.shows(shown, "山城夜话"));
        try (Cursor kept = ManagerSearch.querySearchHistory(host, PRISService.getInstance().getAccountId(), null, 0)) {
            assertTrue(kept.moveToFirst());
            assertEquals("林远舟", kept.getString(kept.getColumnIndexOrThrow("content")));
        }

        EditText box = screen.findViewById(R.id.custom_search_content);
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(shown, "山城夜话（典藏版）")));
        assertEquals("山城夜话", box.getText().toString());
        assertFalse(Screen.shows(shown, "江上春行"));
    }

    @Test
    public void trimmingOneAccountsHistoryKeepsAnotherAccountsWords() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ManagerSearch.addSearchWord(host, "reader-a", "林远舟", null, 0);
        Thread.sleep(5);
        for (int i = 0; i < 201; i++) {
            ManagerSearch.addSearchWord(host, "reader-b", "word" + i, null, 0);
        }
        try (Cursor kept = ManagerSearch.querySearchHistory(host, "reader-a", null, 0)) {
            assertEquals(1, kept.getCount());
        }
    }
}
