package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.view.BookPageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.pris.R;
import com.netease.pris.activity.view.BookTocViewJobTest;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.config.PRISConfig;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

/** My notes: the account's noted books from the stand-in, one book's highlights and notes, exported as text; a note deleted stays deleted; the book downloaded from its notes; a note made in the reader is sent and listed; a note tapped opens the reader where it stands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyNoteJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void notedBooksListedABooksNotesShownExportedAndDeleted() throws Exception {
        signIn();
        ReadBookJobTest.close(ReadBookJobTest.openEpub01()); // read as a store book, chapter by chapter: its notes' rows name their chapters
        Intent book = epub01Notes("2");
        NoteDetailActivity notes = Robolectric.buildActivity(NoteDetailActivity.class, book).setup().get();
        View page = notes.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(page, "船从上游的雾里开出来") && Screen.shows(page, "章节   第一章 开船")
                && Screen.shows(page, "渡口的老人只说了一句话")));
        // h1's time in catalogue/notes.json, shown as an earlier year's date is
        assertTrue(Screen.shows(page, new SimpleDateFormat("yyyy-M-d HH:mm").format(new Date(1709452800000L))));

        notes.findViewById(R.id.my_note_export).performClick();
        Intent send = Shadows.shadowOf(notes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("江上春行") && text.contains("船从上游的雾里开出来") && text.contains("开头的雾写得好")
                && text.contains("渡口的老人只说了一句话"));

        // the second note deleted (its row's delete, then the dialog's yes): gone, and still gone when the book's notes reopen
        ListView list = notes.findViewById(R.id.listView_note);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.shows(list.getChildAt(i), "渡口的老人只说了一句话")) {
                ImageView delete = list.getChildAt(i).findViewById(R.id.imageView_delete);
                assertTrue(delete.getDrawable() != null); // the row's delete shows its icon
                delete.performClick();
            }
        }
        // the confirmation shows its question and two buttons, with no progress bar under them
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.pb_progress).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertTrue(Screen.waitFor(() -> !Screen.shows(page, "渡口的老人只说了一句话")));
        assertTrue(server.requests().toString(), Screen.waitFor(() -> server.requests().toString().contains("/books/uploadBookCloudInfo.atom?bookId=epub01 -> 200")));
        notes.finish();
        NoteDetailActivity reopened = Robolectric.buildActivity(NoteDetailActivity.class, book).setup().get();
        View again = reopened.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(again, "船从上游的雾里开出来")));
        assertFalse(Screen.shows(again, "渡口的老人只说了一句话"));

        // the book is not on the shelf: 下载 puts it there and fetches its first section, then offers 阅读
        TextView read = reopened.findViewById(R.id.read_book);
        assertEquals(reopened.getString(R.string.my_note_download), read.getText().toString());
        read.performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> reopened.getString(R.string.my_note_read).contentEquals(read.getText())));
    }

    /**
     * Signed in, epub01 on the shelf and read once: the back end's note in chapter 2 (catalogue/notes.json), tapped in the
     * book's notes, opens the reader on chapter 2 with the note on the page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the page drawn as on the device
    public void noteTappedOpensReaderWhereItStands() throws Exception {
        signInWithEpub01Shelved();
        ReadBookJobTest.close(ReadBookJobTest.openEpub01());
        ListView list = Robolectric.buildActivity(NoteDetailActivity.class, epub01Notes("2")).setup().get().findViewById(R.id.listView_note);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(list, "渡口的老人只说了一句话")));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.shows(list.getChildAt(i), "渡口的老人只说了一句话")) {
                Screen.tap(list.getChildAt(i));
            }
        }
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(Screen.waitFor(() -> app.peekNextStartedActivity() != null));
        BookPageView view = Robolectric.buildActivity(ReadBookActivity.class, app.getNextStartedActivity()).setup().get().findViewById(R.id.pv_book_content);
        assertTrue(Screen.waitFor(() -> view.isReady() && ReadBookJobTest.pageText(view).contains("第一个渡口只有一棵老樟树")));
        BookNote note = view.getPageFactory().getCurrentPage2().getNotes().stream().filter(n -> "渡口的老人只说了一句话".equals(n.text)).findFirst().get();
        // and shaded where the page draws it: the line where the note ends has the engine's bluish highlight
        PrisTextLine end = null;
        for (PrisTextLine line : view.getPageFactory().getCurrentPage2().getLines()) {
            end = line.chapterStart == note.endLine && line.paragraphIndex <= note.endOffset ? line : end;
        }
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int y = (int) (end.top + end.bottom / 2);   // (a line's top as the page lays it out, and its height)
        boolean shaded = false;
        for (int x = 0; x < shot.getWidth(); x++) {
            shaded |= Color.blue(shot.getPixel(x, y)) - Color.red(shot.getPixel(x, y)) > 30;
        }
        assertTrue(shaded);
    }

    /** Signed in, with the service addresses fetched as at the app's start. */
    private void signIn() {
        assertTrue(StandIn.signIn());
        PRISService.getInstance().loadServiceUrl(null); // the service addresses, as at the app's start
        assertTrue(Screen.waitFor(() -> PRISConfig.getBooksUrl().startsWith(server.url())));
    }

    /** Signed in, and epub01 put on the shelf from its book page. */
    private void signInWithEpub01Shelved() {
        signIn();
        BookInfoJobTest.open("epub01").findViewById(R.id.info_bt_subordownload).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook("epub01")));
    }

    /** My notes opened as the app opens it: epub01's row, with its count of notes, opens the book's notes (their intent). */
    private Intent epub01Notes(String count) {
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        MyNoteActivity.launch(me, 2);
        MyNoteActivity books = Robolectric.buildActivity(MyNoteActivity.class,
                Shadows.shadowOf(me).getNextStartedActivity()).setup().get();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(books.getWindow().getDecorView(), "江上春行")));
        ListView rows = ((PullToRefreshListView) books.findViewById(R.id.listView_my_note)).getRefreshableView();
        assertTrue(Screen.shows(rows.getChildAt(1), count));
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        return Shadows.shadowOf(books).getNextStartedActivity();
    }

    /**
     * Signed in, epub01 put on the shelf from its page and a line of it noted in the reader (a long press, the note menu, a
     * remark): left, the reader sends the note to the cloud; my notes count it with the book's others, and the book's
     * notes screen lists it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the page's lines measured as drawn, so a touch finds its word
    public void noteMadeInReaderIsSentAndListed() throws Exception {
        signInWithEpub01Shelved();
        ActivityController<ReadBookActivity> reader = ReadBookJobTest.openEpub01();
        String remark = "remark " + System.nanoTime();   // (the provider's rows outlive a test in this JVM)
        BookTocViewJobTest.keepNote(reader.get(), remark);
        ReadBookJobTest.close(reader.pause());
        assertTrue(server.requests().toString(), Screen.waitFor(() -> server.requests().toString().contains("POST /books/uploadBookCloudInfo.atom?bookId=epub01 -> 200")));
        // the back end keeps it as its own notes: by its chapter's id, with its place in the chapter and its share of it
        JsonObject kept = null;
        for (JsonElement e : JsonParser.parseReader(new InputStreamReader(new URL(server.url() + "/books/getBookCloudInfo.atom?bookId=epub01&range=highlight")
                .openStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("highlight")) {
            kept = remark.equals(e.getAsJsonObject().get("remark").getAsString()) ? e.getAsJsonObject() : kept;
        }
        assertTrue(kept.toString(), "ch1".equals(kept.get("secId").getAsString()) && kept.get("endPos").getAsInt() > 0 && kept.get("percent").getAsFloat() > 0);

        View page = Robolectric.buildActivity(NoteDetailActivity.class, epub01Notes("3")).setup().get().getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(page, remark) && Screen.shows(page, "船从上游的雾里开出来")));
        // our note went up with its chapter's id and place, as the back end's own: its row names its chapter as theirs do
        ListView list = page.findViewById(R.id.listView_note);
        boolean labeled = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            labeled |= Screen.shows(list.getChildAt(i), remark) && Screen.shows(list.getChildAt(i), "章节   第一章 开船");
        }
        assertTrue(labeled);
    }

}
