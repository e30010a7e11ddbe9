package com.netease.pris.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerReadHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.Screen;

/** Reading history from the shelf's entry: the books the reader recorded; clearing (confirmed) empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadHistoryJobTest {

    @Test
    public void recordedBooksAreListedAndClearEmptiesTheList() {
        Application app = RuntimeEnvironment.getApplication();
        // what the reader records when a book is opened (ReadBookActivity)
        ManagerReadHistory.addReadHistory(new Subscribe("epub01", "江上春行"));
        ManagerReadHistory.addReadHistory(new Subscribe("txt01", "山城夜话"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfRouterUtil.openReaderHistory(from);
        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        ReaderHistoryActivity history = Robolectric.buildActivity(ReaderHistoryActivity.class, sent).setup().get();
        View root = history.getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "江上春行") && Screen.shows(root, "山城夜话")));

        history.findViewById(R.id.history_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick(); // the confirmation
        assertTrue(Screen.waitFor(() -> !Screen.shows(root, "江上春行") && !Screen.shows(root, "山城夜话")));
        assertTrue(history.findViewById(R.id.no_datas).isShown());
    }
}
