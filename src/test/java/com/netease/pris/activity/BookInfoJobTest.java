package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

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
import org.robolectric.shadows.ShadowDialog;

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
        assertTrue(Screen.shows(root, page.getString(R.string.info_book_total_chapter, "2"))); // epub01's two chapters
        assertFalse(Screen.shows(root, page.getString(R.string.overdue_text))); // on sale: no "book removed" panel
        // the stand-in's comments on epub01
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "第二章的渡口写得真好。")));
        // the page reads top to bottom: the book's title on the first screen, above the comments
        int[] title = new int[2], comments = new int[2];
        page.findViewById(R.id.book_title).getLocationOnScreen(title);
        page.findViewById(R.id.recycler_view_comment).getLocationOnScreen(comments);
        assertTrue(title[1] + " " + comments[1], title[1] < comments[1] && title[1] < root.getHeight());

        page.findViewById(R.id.info_bt_subordownload).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook("epub01")));
        assertFalse(page.findViewById(R.id.info_bt_subordownload).isEnabled());

        // a tap on the catalogue row's words, scrolled into view as a user scrolls
        android.widget.TextView catalogueRow = Screen.shown(root, page.getString(R.string.info_book_catalog));
        catalogueRow.requestRectangleOnScreen(new android.graphics.Rect(0, 0, catalogueRow.getWidth(), catalogueRow.getHeight()), true);
        Screen.tap(catalogueRow);
        // epub01's catalogue holds two chapters
        Intent catalogue = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CatalogMoreActivity.class.getName(), catalogue.getComponent().getClassName());
        CatalogMoreActivity toc = Robolectric.buildActivity(CatalogMoreActivity.class, catalogue).setup().get();
        assertTrue(server.requests().toString(),
                Screen.waitFor(() -> Screen.shows(toc.getWindow().getDecorView(), "共2章")));
    }

    @Test
    public void txtStoreBookPageAddsItToTheShelfAndItOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's user has allowed the permissions that the app asks for
        Shadows.shadowOf(app).grantPermissions(com.netease.readbook.manager.PrisPermissionHelper.permissions);
        BookInfoActivity page = open("txt01");
        page.findViewById(R.id.info_bt_subordownload).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook("txt01")));
        assertEquals(null, ShadowDialog.getLatestDialog()); // no "format not supported"

        page.findViewById(R.id.info_btread).performClick();
        Intent[] reader = new Intent[1];
        assertTrue(server.requests().toString(), Screen.waitFor(() -> reader[0] != null || (reader[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ReadBookActivity.class.getName(), reader[0].getComponent().getClassName());
        assertEquals("txt01", ((com.netease.readbook.model.BookEntity) reader[0].getParcelableExtra("book_entity")).getBookId());
        // the reader shows its first chapter: its title and first line, as the stand-in keeps txt01
        java.util.List<String> text = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/catalogue/books/txt01.txt"));
        com.cydanex.commonreader.view.BookPageView view = Robolectric.buildActivity(ReadBookActivity.class, reader[0]).setup().get().findViewById(R.id.pv_book_content);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> view.isReady() && ReadBookJobTest.pageText(view).startsWith(text.get(0) + text.get(1))));
    }

    @Test
    public void unboughtBookPageOffersTheCart() {
        // paid01 costs 300 (240 reduced) and the account hasn't bought it
        BookInfoActivity page = open("paid01");
        Button cart = page.findViewById(R.id.head_buy_cart_operate);
        assertTrue(Screen.waitFor(cart::isShown));
        assertEquals(page.getString(R.string.info_buy_cart_add), cart.getText().toString());
        assertTrue(cart.isEnabled());
        assertFalse(Screen.shows(page.getWindow().getDecorView(), page.getString(R.string.info_book_bought)));
    }

    /** A book's page as the shelf opens it, once its title shows. */
    static BookInfoActivity open(String id) {
        Application app = RuntimeEnvironment.getApplication();
        BookShelfRouterUtil.openBookInfo(app, id, false);
        BookInfoActivity page = Robolectric.buildActivity(BookInfoActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(Screen.waitFor(() -> page.findViewById(R.id.book_title).isShown()
                && ((android.widget.TextView) page.findViewById(R.id.book_title)).length() > 0));
        return page;
    }
}
