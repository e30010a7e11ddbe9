package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.pris.R;
import com.netease.pris.activity.BookRemarkActivity;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadBookJobTest;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.view.BookPageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Reader job 12: a bookmark made in the reader is listed in the TOC panel's bookmark tab; removed, the tab is empty. A kept note is listed in the note tab and opens its place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookTocViewJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    private static void menu(ReadBookActivity reader) {
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bookmarkListedInPanelThenRemoved() throws Exception {
        ReadBookActivity reader = ReadBookJobTest.openEpub01().get();
        // the title of the chapter on screen (the book's first), as the stand-in's catalogue (its TOC) names it
        String title = null;
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/server/catalogue/books.json")).getAsJsonArray()) {
            if ("epub01".equals(e.getAsJsonObject().get("id").getAsString())) {
                title = e.getAsJsonObject().getAsJsonArray("chapters").get(0).getAsJsonObject().get("title").getAsString();
            }
        }

        menu(reader);
        reader.findViewById(R.id.read_book_bookmark_button).performClick();
        ShadowLooper.idleMainLooper();
        // the menu's catalog opens the panel; its bookmark tab lists the bookmark under its chapter's title
        menu(reader);
        GridView grid = reader.findViewById(R.id.TextViewItem);
        assertTrue(Screen.waitFor(() -> grid.getChildCount() > 0));
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        View toc = reader.findViewById(R.id.lv_toc);
        assertTrue(Screen.waitFor(toc::isShown));
        reader.findViewById(R.id.rb_bookmark).performClick();
        ListView marks = reader.findViewById(R.id.lv_bookmark);
        assertTrue(Screen.waitFor(() -> marks.isShown() && marks.getChildCount() > 0));
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals(title, ((TextView) marks.getChildAt(0).findViewById(R.id.tv_chapter_title)).getText().toString());

        // the reader's remove button takes the page's bookmark away; the tab, shown again, is empty
        reader.findViewById(R.id.read_book_bookmark_add_button).performClick();
        ShadowLooper.idleMainLooper();
        reader.findViewById(R.id.rb_toc).performClick();
        reader.findViewById(R.id.rb_bookmark).performClick();
        View empty = reader.findViewById(R.id.v_bookmark_empty);
        assertTrue(Screen.waitFor(() -> empty.getVisibility() == View.VISIBLE && marks.getVisibility() == View.GONE));
    }

    /** A note kept for the book (as the cloud sync keeps one) is listed in the panel's note tab with its chapter and text; tapped, the reader opens its page. */
    @Test
    public void noteListedInPanelOpensItsPlace() throws Exception {
        ReadBookActivity reader = ReadBookJobTest.openEpub01().get();
        BookPageView view = reader.findViewById(R.id.pv_book_content);
        // the book's second chapter, its heading and last paragraph, as the stand-in serves them
        File page = ReadBookJobTest.chapterFiles("epub01").get(1);
        String id = page.getName().substring(0, page.getName().lastIndexOf('.'));   // a store book's chapter id, as its catalogue and cloud name it (its page is named after it)
        String x = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        String text = x.substring(x.lastIndexOf("<p>") + 3, x.lastIndexOf("</p>"));
        String title = x.substring(x.indexOf("<h2>") + 4, x.indexOf("</h2>"));
        int paragraph = x.split("<(h2|p)>").length - 2;   // the chapter's paragraphs: its heading, then its <p>s
        assertTrue(!ReadBookJobTest.pageText(view).contains(text));
        BookTag note = new BookTag();
        note.selectText = text;
        note.beginChapterId = note.endChapterId = id;
        note.beginChapterIndex = note.endChapterIndex = 1;
        note.beginParagraph = note.endParagraph = paragraph;
        note.endWord = text.length();
        note.action = "update";
        ManagerBook.insertTag(reader, PRISService.getInstance().getAccountId(), "epub01", note);

        menu(reader);
        GridView grid = reader.findViewById(R.id.TextViewItem);
        assertTrue(Screen.waitFor(() -> grid.getChildCount() > 0));
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        assertTrue(Screen.waitFor(reader.findViewById(R.id.lv_toc)::isShown));
        reader.findViewById(R.id.rb_note).performClick();
        ListView notes = reader.findViewById(R.id.lv_note);
        assertTrue(Screen.waitFor(() -> notes.isShown() && notes.getAdapter().getCount() > 0));
        // (the provider's rows outlive a test in this JVM: other tests' notes of the same book may be listed too)
        int row = 0;
        while (!text.equals(((BookTag) notes.getAdapter().getItem(row)).selectText)) {
            row++;
        }
        View item = notes.getAdapter().getView(row, null, notes);
        assertEquals(text, ((TextView) item.findViewById(R.id.tv_note_caption)).getText().toString());
        assertEquals(title, ((TextView) item.findViewById(R.id.tv_note_chapter_title)).getText().toString());
        notes.performItemClick(item, row, row);
        assertTrue(Screen.waitFor(() -> ReadBookJobTest.pageText(view).contains(text)));
    }

    /**
     * As the user touches the open reader's window: a long press on the first word of the page's first line, the chapter's
     * heading (inside the page's left and top paddings), the finger moved to the line's end and lifted; then the note
     * button of the menu shown at the selection, and the remark written in the remark screen, whose result goes back to
     * the reader. Returns the line noted.
     */
    public static PrisTextLine keepNote(ReadBookActivity reader, String remark) {
        BookPageView view = reader.findViewById(R.id.pv_book_content);
        PrisTextLine line = view.getPageFactory().getCurrentPage2().getFirstLine();
        String text = line.chapter.getParagraph(line.chapterStart).getTextRange(line.paragraphIndex, line.startUnit);
        ReadBookJobTest.tap(reader, view.getWidth() / 2f, view.getHeight() / 2f);   // the first open's reading guide goes
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + reader.getResources().getDimension(R.dimen.reader_sdk_book_pageview_leftpadding) + line.left + 1;
        float y = at[1] + reader.getResources().getDimension(R.dimen.reader_sdk_book_pageview_toppadding) + line.bottom / 2;
        View window = reader.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 1, TimeUnit.MILLISECONDS);
        for (float to : new float[] {at[0] + view.getWidth() / 2f, at[0] + view.getWidth() - 1}) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + view.getWidth() - 1, y, 0));
        ShadowLooper.idleMainLooper();
        View noteButton = reader.findViewById(R.id.button_note);
        assertTrue(noteButton != null && Screen.shows(noteButton, reader.getString(R.string.book_popup_menu_note)));
        noteButton.performClick();
        // the remark is written in the remark screen, whose result goes back to the reader
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        BookRemarkActivity remarkScreen = Robolectric.buildActivity(BookRemarkActivity.class, asked.intent).setup().get();
        assertEquals(text, ((TextView) remarkScreen.findViewById(R.id.textView_remark_content)).getText().toString());
        ((EditText) remarkScreen.findViewById(R.id.editText_remark)).setText(remark);
        remarkScreen.findViewById(R.id.btn_finish).performClick();
        shadowOf(reader).receiveResult(asked.intent, shadowOf(remarkScreen).getResultCode(), shadowOf(remarkScreen).getResultIntent());
        return line;
    }

    /** Reader jobs 1/16: a line selected in the open reader (a long press on its first word, the finger moved to its end and lifted) and kept with a remark from the note menu is kept for the book where the panel reads notes; reopened, the page shows it again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the page's lines measured as drawn, so a touch finds its word
    public void noteMadeInReaderIsKeptAndShownAgain() throws Exception {
        ActivityController<ReadBookActivity> first = ReadBookJobTest.openEpub01();
        ReadBookActivity reader = first.get();
        BookPageView view = reader.findViewById(R.id.pv_book_content);
        String remark = "remark " + System.nanoTime();   // (the provider's rows outlive a test in this JVM)
        PrisTextLine line = keepNote(reader, remark);
        String text = line.chapter.getParagraph(line.chapterStart).getTextRange(line.paragraphIndex, line.startUnit);

        String chapter = view.getCurrentChapterId();
        BookTag kept = null;
        for (BookTag tag : ManagerBook.getActiveTags(reader, PRISService.getInstance().getAccountId(), "epub01")) {
            kept = remark.equals(tag.markText) ? tag : kept;
        }
        assertEquals(text, kept.selectText);
        assertEquals(chapter, kept.beginChapterId);
        assertEquals(line.chapterStart, kept.beginParagraph);

        reader.finish();
        first.destroy();
        BookPageView again = ReadBookJobTest.openEpub01().get().findViewById(R.id.pv_book_content);
        BookNote shown = null;
        for (BookNote note : again.getPageFactory().getCurrentPage2().getNotes()) {
            shown = remark.equals(note.remark) ? note : shown;
        }
        assertEquals(text, shown.text);
        assertEquals(line.chapterStart, shown.startLine);
        // and shaded where it stands: a bluish pixel (the engine's highlight over the warm page; text and page are not)
        Bitmap shot = Bitmap.createBitmap(again.getWidth(), again.getHeight(), Bitmap.Config.ARGB_8888);
        again.draw(new Canvas(shot));
        boolean shaded = false;
        for (int row = 0; row < shot.getHeight() && !shaded; row++) {
            for (int column = 0; column < shot.getWidth() && !shaded; column++) {
                shaded = Color.blue(shot.getPixel(column, row)) - Color.red(shot.getPixel(column, row)) > 30;
            }
        }
        assertTrue(shaded);
    }
}
