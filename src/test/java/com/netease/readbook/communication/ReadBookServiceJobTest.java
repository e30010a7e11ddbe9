package com.netease.readbook.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydanex.commonreader.view.BookPageView;
import com.netease.library.ui.payment.BookBuyActivity;
import com.netease.library.ui.payment.BookBuyJobTest;
import com.netease.library.ui.payment.RechargeActivity;
import com.netease.pris.R;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadBookJobTest;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.service.readbook.ReadBookService;
import com.netease.readbook.model.BookEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Reader job 6: the read-book module service opens a stand-in book by id in the reader and keeps its record; the book
 * isn't on the device, so the reader fetches its catalogue and chapters and shows its first chapter (an EPUB's, a TXT
 * book's), or the pay page of a chapter to be bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadBookServiceJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void opensBookByIdKeepsItsRecordAndFetchesItsFirstChapter() throws Exception {
        String title = null;
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/server/catalogue/books.json")).getAsJsonArray()) {
            if ("epub01".equals(e.getAsJsonObject().get("id").getAsString())) {
                title = e.getAsJsonObject().get("title").getAsString();
            }
        }
        ReadBookService service = ModuleServiceManager.getInstance().getReadBookService();
        Intent started = ReadBookJobTest.openById("epub01");
        BookEntity book = started.getParcelableExtra("book_entity");
        assertEquals("epub01", book.getBookId());
        assertEquals(title, book.getTitle());
        // the fetched record is kept: the service reads it back by id
        assertEquals(title, service.getLocalBookInfo("epub01").getBookName());

        // the reader shows the first chapter, fetched with the app's chapter download
        BookPageView view = Robolectric.buildActivity(ReadBookActivity.class, started).setup().get().findViewById(R.id.pv_book_content);
        String page = new String(Files.readAllBytes(Paths.get("stubs/server/catalogue/books/epub01/ch1.xhtml")), StandardCharsets.UTF_8);
        String heading = page.substring(page.indexOf("<h2>") + 4, page.indexOf("</h2>"));
        assertTrue(server.requests().toString(), Screen.waitFor(() -> view.isReady() && ReadBookJobTest.pageText(view).startsWith(heading)));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /book/download2.atom?id=epub01&aid=ch1&")));
    }

    @Test
    public void txtBookOpenedByIdShowsItsFirstChapter() throws Exception {
        // the stand-in's chapters of a TXT book: its text split at its chapter lines
        List<String> text = Files.readAllLines(Paths.get("stubs/server/catalogue/books/txt01.txt"), StandardCharsets.UTF_8);
        BookPageView view = Robolectric.buildActivity(ReadBookActivity.class, ReadBookJobTest.openById("txt01")).setup().get().findViewById(R.id.pv_book_content);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> view.isReady() && ReadBookJobTest.pageText(view).startsWith(text.get(0) + text.get(1))));
        assertEquals(text.get(0), view.getCurrentChapterTitle());
    }

    @Test
    public void unboughtBookOpenedByIdShowsThePayPageWhoseBuyFindsTheBalanceShort() throws Exception {
        BookBuyJobTest.signIn(); // buying is the account's; its balance is 0
        // paid01 (240) isn't bought and none of its chapters is free: its first chapter is the pay page
        ReadBookActivity reader = Robolectric.buildActivity(ReadBookActivity.class, ReadBookJobTest.openById("paid01")).setup().get();
        BookPageView view = reader.findViewById(R.id.pv_book_content);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> view.isReady() && view.getPageFactory().getCurrentPage2().getFirstChapterKind() == 1000));
        // the screen draws the page, which places its buy button
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // the user taps the page's buy button, which lies down the middle of the page
        Intent buy = null;
        for (int y = 0; buy == null && y < view.getHeight(); y += 10) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
            buy = shadowOf(reader).getNextStartedActivity();
        }
        // the book is sold whole: its purchase finds the balance short and opens the recharge page
        assertEquals(BookBuyActivity.class.getName(), buy.getComponent().getClassName());
        ShadowActivity page = shadowOf(Robolectric.buildActivity(BookBuyActivity.class, buy).setup().get());

        boolean[] recharge = new boolean[1];
        assertTrue(server.requests().toString(), Screen.waitFor(() -> {
            for (ShadowActivity.IntentForResult r; (r = page.getNextStartedActivityForResult()) != null; ) {
                recharge[0] |= RechargeActivity.class.getName().equals(r.intent.getComponent().getClassName());
            }
            return recharge[0];
        }));
    }
}
