package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.pris.R;
import com.netease.pris.communication.communication.ModuleServiceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** The book page opened by id as the app does: the stand-in's book shown, added to the shelf, its comments and catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookInfoJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void bookPageShowsTheBookAddsItAndOpensCommentsAndCatalogue() {
        Application app = RuntimeEnvironment.getApplication();
        BookShelfRouterUtil.openBookInfo(app, "epub01", false); // as the shelf opens a book's page
        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        BookInfoActivity page = Robolectric.buildActivity(BookInfoActivity.class, sent).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "江上春行")));
        assertTrue(Screen.shows(root, "林远舟"));
        assertFalse(Screen.shows(root, page.getString(R.string.overdue_text))); // on sale: no "book removed" panel
        // the stand-in's comments on epub01
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "第二章的渡口写得真好。")));

        page.findViewById(R.id.info_bt_subordownload).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook("epub01")));
        assertFalse(page.findViewById(R.id.info_bt_subordownload).isEnabled());

        page.findViewById(R.id.layout_catalog).performClick();
        // epub01's catalogue holds two chapters
        Intent catalogue = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CatalogMoreActivity.class.getName(), catalogue.getComponent().getClassName());
        CatalogMoreActivity toc = Robolectric.buildActivity(CatalogMoreActivity.class, catalogue).setup().get();
        assertTrue(server.requests().toString(),
                Screen.waitFor(() -> Screen.shows(toc.getWindow().getDecorView(), "共2章")));
    }
}
