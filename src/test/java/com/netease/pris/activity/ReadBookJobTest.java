package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.view.BookPageView;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.readbook.communication.ReadBookRouterUtil;
import com.netease.readbook.manager.PrisPermissionHelper;
import com.netease.readbook.model.BookEntity;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reader jobs: the stand-in's EPUB book opened by id as a store book is fetched and shows its first page, drawn at the
 * chosen size in day and night colours; pages turn; the place is kept; the menu's night switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadBookJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    public static String pageText(BookPageView view) {
        PrisPageInfo page = view.getPageFactory().getCurrentPage2();
        StringBuilder sb = new StringBuilder();
        for (PrisTextLine line : page.getLines()) {
            sb.append(line.chapter.getParagraph(line.chapterStart).getTextRange(line.paragraphIndex, line.startUnit));
        }
        return sb.toString();
    }

    /** A tap as the user gives it, through the window. */
    public static void tap(ReadBookActivity activity, float x, float y) {
        View root = activity.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A store book opened by id as the app opens it (the read-book service): the reader that starts once its info is fetched. */
    public static Intent openById(String id) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PrisPermissionHelper.permissions);
        ModuleServiceManager.getInstance().getReadBookService().openBook(app, id);
        Intent[] started = new Intent[1];
        assertTrue(Screen.waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ReadBookActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The stand-in's epub01, opened by id as a store book, until its first page (fetched by the reader) shows. */
    public static ActivityController<ReadBookActivity> openEpub01() throws Exception {
        return open(openById("epub01"));
    }

    /** An EPUB file on the device opened through the reader's route until its first page shows. */
    public static ActivityController<ReadBookActivity> openEpub(File file, String bookId, String title) throws Exception {
        BookEntity book = new BookEntity();
        book.setBookId(bookId);
        book.setTitle(title); // as the app's routes hand it the book's info
        book.setMime(MimeType.EPUB.toString());
        book.setBookType(-1);
        book.setLocalPath(file.getPath());
        ReadBookRouterUtil.openReadBook(RuntimeEnvironment.getApplication(), bookId, book, MimeType.EPUB, MimeType.EPUB, BookExtType.SPECIAL, null, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), started.getComponent().getClassName());
        return open(started);
    }

    private static ActivityController<ReadBookActivity> open(Intent started) {
        ActivityController<ReadBookActivity> reader = Robolectric.buildActivity(ReadBookActivity.class, started).setup();
        BookPageView view = reader.get().findViewById(com.netease.pris.R.id.pv_book_content);
        assertTrue(Screen.waitFor(() -> view.isReady() && !pageText(view).isEmpty()));
        return reader;
    }

    /** The stand-in's chapter pages of a store book (its catalogue's files), in reading order (by name). */
    public static List<File> chapterFiles(String bookId) {
        File[] files = new File("stubs/server/catalogue/books", bookId).listFiles((dir, name) -> name.endsWith(".xhtml"));
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    /** The chapter pages' texts, in reading order. */
    private static List<String> chapters(String bookId) throws Exception {
        List<String> chapters = new ArrayList<>();
        for (File f : chapterFiles(bookId)) {
            chapters.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return chapters;
    }

    /**
     * Closes the reader as the user does (back key) and destroys it, so it leaves the app's activity list.
     * Not paused unless the caller pauses it: a pause keeps the page's place as the book's state, which outlives the test
     * in this JVM (as the provider's rows do), and the other tests open the book at its start.
     */
    static void close(ActivityController<ReadBookActivity> reader) {
        reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reader.get().isFinishing());
        reader.destroy();
    }

    @Test
    public void opensStandInBookAndTurnsPages() throws Exception {
        ActivityController<ReadBookActivity> reader = openEpub01();
        // the headings of the book's first two chapter files, as the stand-in serves them
        List<String> headings = new ArrayList<>();
        for (String x : chapters("epub01")) {
            headings.add(x.substring(x.indexOf("<h2>") + 4, x.indexOf("</h2>")));
        }

        ReadBookActivity activity = reader.get();
        BookPageView view = activity.findViewById(com.netease.pris.R.id.pv_book_content);
        String first = pageText(view);
        assertTrue(first, first.startsWith(headings.get(0)));

        // a first open shows the reading guide over the page; a tap hides it
        tap(activity, view.getWidth() / 2f, view.getHeight() / 2f);
        // the reader's page-turn setting, third tab: pages turn without animation
        activity.findViewById(com.netease.pris.R.id.read_book_tab_right_button).performClick();
        assertTrue(Screen.waitFor(view::canFlipNext));
        tap(activity, view.getWidth() * 0.9f, view.getHeight() / 2f);   // right third: next page
        assertTrue(Screen.waitFor(() -> !pageText(view).equals(first)));
        assertTrue(pageText(view), pageText(view).startsWith(headings.get(1)));
        tap(activity, view.getWidth() * 0.1f, view.getHeight() / 2f);   // left third: previous page
        assertTrue(Screen.waitFor(() -> pageText(view).equals(first)));

        // a tap on the page's centre opens the reader's menu; its catalog shows the table of contents, whose second entry opens chapter 2
        tap(activity, view.getWidth() / 2f, view.getHeight() / 2f);
        GridView menu = activity.findViewById(com.netease.pris.R.id.TextViewItem);
        assertTrue(Screen.waitFor(() -> menu.isShown() && menu.getChildCount() > 0));
        menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0));
        ListView toc = activity.findViewById(com.netease.pris.R.id.lv_toc);
        assertTrue(Screen.waitFor(() -> toc.isShown() && toc.getChildCount() > 1));
        int entry = toc.getHeaderViewsCount() + 1;
        toc.performItemClick(toc.getChildAt(entry), entry, toc.getItemIdAtPosition(entry));
        View contents = activity.findViewById(com.netease.pris.R.id.bookTocView);
        assertTrue(Screen.waitFor(() -> pageText(view).startsWith(headings.get(1)) && !contents.isShown()));

        // the menu's bookmark button keeps a bookmark at the page, read back from the database
        // (the provider's rows outlive a test in this JVM: other tests' marks of the same book may be there)
        BookMark[] before = ManagerBook.getBookmarks(activity, PRISService.getInstance().getAccountId(), "epub01");
        tap(activity, view.getWidth() / 2f, view.getHeight() / 2f);   // the contents gone, a tap on the centre: the menu
        View bookmark = activity.findViewById(com.netease.pris.R.id.read_book_bookmark_button);
        assertTrue(Screen.waitFor(() -> bookmark.isShown() && bookmark.getHeight() > 0));
        Screen.tap(bookmark);   // the top bar's bookmark button, where it shows
        List<BookMark> marks = new ArrayList<>(java.util.Arrays.asList(ManagerBook.getBookmarks(activity, PRISService.getInstance().getAccountId(), "epub01")));
        marks.removeIf(m -> before != null && java.util.Arrays.stream(before).anyMatch(o -> o.markId == m.markId));
        assertEquals(1, marks.size());
        assertEquals(view.getCurrentChapterId(), marks.get(0).chapterId);
        close(reader.pause());   // left, as the system pauses it

        // opened again, the book shows the page it was left at; turned back and left, it opens at its start again
        ActivityController<ReadBookActivity> again = openEpub01();
        BookPageView reopened = again.get().findViewById(com.netease.pris.R.id.pv_book_content);
        assertTrue(pageText(reopened), pageText(reopened).startsWith(headings.get(1)));
        tap(again.get(), reopened.getWidth() * 0.1f, reopened.getHeight() / 2f);
        assertTrue(Screen.waitFor(() -> pageText(reopened).equals(first)));
        close(again.pause());
    }

    /** A new install's first bookmark ever (native graphics, as a phone draws) is kept and the bookmark guide shows over the page with its picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstBookmarkEverShowsTheGuide() throws Exception {
        ActivityController<ReadBookActivity> reader = openEpub01();
        ReadBookActivity activity = reader.get();
        View page = activity.findViewById(com.netease.pris.R.id.pv_book_content);
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the first open's reading guide goes
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the page's centre: the menu
        BookMark[] before = ManagerBook.getBookmarks(activity, PRISService.getInstance().getAccountId(), "epub01");
        View bookmark = activity.findViewById(com.netease.pris.R.id.read_book_bookmark_button);
        assertTrue(Screen.waitFor(() -> bookmark.isShown() && bookmark.getHeight() > 0));
        List<Rect> controls = new ArrayList<>();   // the top menu's controls lie side by side, none over another
        for (int id : new int[] {com.netease.pris.R.id.read_book_back_button, com.netease.pris.R.id.read_book_comment_button,
                com.netease.pris.R.id.read_book_bookmark_button, com.netease.pris.R.id.read_book_bookmark_add_button, com.netease.pris.R.id.read_book_add_shelf_button}) {
            Rect r = new Rect();
            assertTrue(activity.findViewById(id).getGlobalVisibleRect(r));
            controls.forEach(o -> assertFalse(r + " over " + o, Rect.intersects(r, o)));
            controls.add(r);
        }
        Screen.tap(bookmark);
        BookMark[] after = ManagerBook.getBookmarks(activity, PRISService.getInstance().getAccountId(), "epub01");
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        ViewGroup content = activity.findViewById(com.netease.pris.R.id.layout_book_con);
        ImageView guide = (ImageView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertTrue(guide.isShown() && guide.getDrawable().getIntrinsicHeight() > 0);
        close(reader);
    }

    /**
     * The pixels of a colour on the page as it is drawn (count, and the height of the first run of rows holding any: the
     * first line's glyphs). The page view is drawn, not the window: here the window's drawing time never moves on, so
     * the menus' closing animations would stay drawn at their first frame over the page.
     */
    private static int[] ink(ReadBookActivity activity, int color) {
        View page = activity.findViewById(com.netease.pris.R.id.pv_book_content);
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        int count = 0, top = -1, height = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            int row = 0;
            for (int x = 0; x < shot.getWidth(); x++) {
                row += shot.getPixel(x, y) == color ? 1 : 0;
            }
            count += row;
            top = top < 0 && row > 0 ? y : top;
            height = top >= 0 && height == y - top && row > 0 ? height + 1 : height;
        }
        return new int[] {count, height};
    }

    /**
     * As the user sees a store book opened by id (its chapters fetched by the reader): the first page's text drawn in the
     * default background's text colour at a readable size; the setup panel's bigger-font button draws it larger, its
     * smaller-font button below the default smaller; the menu's night switch draws the page in the night colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageShowsTextAtTheChosenSizeInDayAndNightColours() throws Exception {
        ActivityController<ReadBookActivity> reader = openEpub01();
        ReadBookActivity activity = reader.get();
        android.content.res.Resources res = activity.getResources();
        View page = activity.findViewById(com.netease.pris.R.id.pv_book_content);
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the first open's reading guide goes
        int day = res.getColor(com.netease.pris.R.color.reader_sdk_book_theme_4_text_color);
        int dayPage = res.getColor(com.netease.pris.R.color.reader_sdk_book_curl_theme_4_color);
        int[] before = ink(activity, day);
        assertTrue(before[1] + " px", before[1] >= 12 * res.getDisplayMetrics().scaledDensity);
        assertTrue(ink(activity, dayPage)[0] > 0);

        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the page's centre: the menu
        GridView menu = activity.findViewById(com.netease.pris.R.id.TextViewItem);
        View setup = activity.findViewById(com.netease.pris.R.id.read_book_anchor_view);
        assertTrue(Screen.waitFor(() -> menu.isShown() && menu.getChildCount() > 2));
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));   // setup
        activity.findViewById(com.netease.pris.R.id.read_book_big_font_button).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Screen.waitFor(() -> setup.getAnimation() == null));   // the setup panel has faded out (200 ms)
        assertTrue(Screen.waitFor(() -> ink(activity, day)[1] > before[1] && ink(activity, day)[0] > before[0]));
        // each level has a size of its own: back at the default, then one smaller press draws smaller
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the page's centre: the menu
        assertTrue(Screen.waitFor(() -> menu.isShown()));
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
        for (int press = 0; press < 2; press++) {
            activity.findViewById(com.netease.pris.R.id.read_book_small_font_button).performClick();
            assertTrue(Screen.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));   // the relayout's dialog closes
        }
        assertTrue(ink(activity, day)[1] < before[1] && ink(activity, day)[0] < before[0]);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Screen.waitFor(() -> setup.getAnimation() == null));   // the setup panel has faded out (200 ms)

        int night = res.getColor(com.netease.pris.R.color.reader_sdk_book_content_textcolor_black);
        int nightPage = res.getColor(com.netease.pris.R.color.reader_sdk_book_curl_theme_night_color);
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the page's centre: the menu
        assertTrue(Screen.waitFor(() -> menu.isShown()));
        menu.performItemClick(menu.getChildAt(2), 2, menu.getItemIdAtPosition(2));   // night switch
        assertTrue(Screen.waitFor(() -> ink(activity, night)[0] > 0 && ink(activity, dayPage)[0] == 0 && ink(activity, nightPage)[0] > 0));
        close(reader);
    }

    /** The listen button reads the book aloud with the platform's TextToSpeech, paragraph by paragraph from the page shown; the speech bar's close button stops it. */
    @Test
    public void readAloudSpeaksTheBookAndStops() throws Exception {
        ActivityController<ReadBookActivity> reader = openEpub01();
        ReadBookActivity activity = reader.get();
        BookPageView view = activity.findViewById(com.netease.pris.R.id.pv_book_content);
        // the chapters' headings and paragraphs, in reading order, as the stand-in serves them
        List<String> paragraphs = new ArrayList<>();
        for (String x : chapters("epub01")) {
            Matcher m = Pattern.compile("<(h2|p)>(.*?)</").matcher(x);
            while (m.find()) {
                paragraphs.add(m.group(2));
            }
        }
        View listen = activity.findViewById(com.netease.pris.R.id.read_book_comment_bar);
        listen.performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the platform's engine is ready
        assertTrue(view.isSpeaking());
        assertEquals(Collections.singletonList(paragraphs.get(0)), tts.getSpokenTextList());
        assertTrue(pageText(view).startsWith(paragraphs.get(0)));
        // stopped: the engine is let go and the end of the segment under way reads nothing more
        activity.findViewById(com.netease.pris.R.id.read_book_close_tone_row).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(view.isSpeaking());
        assertTrue(tts.isShutdown());
        assertEquals(1, tts.getSpokenTextList().size());

        // listening again reads on from the paragraph it stopped in, turning the pages, to the book's end
        listen.performClick();
        ShadowTextToSpeech again = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        again.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(Screen.waitFor(() -> !view.isSpeaking()));
        assertEquals(paragraphs, again.getSpokenTextList());
        close(reader);
    }

    /** At night the setup panel's third page colour is chosen: the reader keeps that colour and turns to day. */
    @Test
    public void pageColourChosenAtNightIsKept() throws Exception {
        ActivityController<ReadBookActivity> reader = openEpub01();
        ReadBookActivity activity = reader.get();
        View page = activity.findViewById(com.netease.pris.R.id.pv_book_content);
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the first open's reading guide goes
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the page's centre: the menu
        GridView menu = activity.findViewById(com.netease.pris.R.id.TextViewItem);
        assertTrue(Screen.waitFor(() -> menu.isShown() && menu.getChildCount() > 2));
        menu.performItemClick(menu.getChildAt(2), 2, menu.getItemIdAtPosition(2));   // night switch
        ShadowLooper.idleMainLooper();
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));   // setup
        activity.findViewById(com.netease.pris.R.id.read_book_page_label).performClick();   // the third page colour
        ShadowLooper.idleMainLooper();
        assertEquals(2, PRISActivityBookSetting.getBackground(activity));
        assertFalse(PRISActivitySetting.isNightMode(activity));
        View setup = activity.findViewById(com.netease.pris.R.id.read_book_anchor_view);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Screen.waitFor(() -> setup.getAnimation() == null));   // the setup panel has faded out (200 ms)
        close(reader);
    }

    /** The menu's night switch re-skins the open reader's menu with the _black colours and drawables; a second press restores the day ones; the top bar's back button leaves the book. */
    @Test
    public void menuNightSwitchReskinsTheMenu() throws Exception {
        ActivityController<ReadBookActivity> reader = openEpub01();
        ReadBookActivity activity = reader.get();
        android.content.res.Resources res = activity.getResources();
        View topBar = activity.findViewById(com.netease.pris.R.id.read_book_top_bar);
        TextView moreText = activity.findViewById(com.netease.pris.R.id.read_book_menu_item1_label);
        ImageView back = activity.findViewById(com.netease.pris.R.id.read_book_back_button);
        View page = activity.findViewById(com.netease.pris.R.id.pv_book_content);
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the first open's reading guide goes
        tap(activity, page.getWidth() / 2f, page.getHeight() / 2f);   // the page's centre: the menu
        GridView menu = activity.findViewById(com.netease.pris.R.id.TextViewItem);
        assertTrue(Screen.waitFor(() -> menu.isShown() && menu.getChildCount() > 2));
        for (boolean night : new boolean[] {true, false}) {
            menu.performItemClick(menu.getChildAt(2), 2, menu.getItemIdAtPosition(2));   // night / day switch
            ShadowLooper.idleMainLooper();
            assertEquals(night, PRISActivitySetting.isNightMode(activity));
            assertEquals(res.getColor(night ? com.netease.pris.R.color.color_ededed_black : com.netease.pris.R.color.color_ededed),
                    ((ColorDrawable) topBar.getBackground()).getColor());
            assertEquals(res.getColor(night ? com.netease.pris.R.color.book_sub_menu_txt_color_black : com.netease.pris.R.color.book_sub_menu_txt_color),
                    moreText.getCurrentTextColor());
            assertEquals(night ? com.netease.pris.R.drawable.book_setup_ic_back_black : com.netease.pris.R.drawable.book_setup_ic_back,
                    shadowOf(back.getDrawable()).getCreatedFromResId());
            ImageView catalog = menu.getChildAt(0).findViewById(com.netease.pris.R.id.icon);   // the menu grid's icons follow too
            assertEquals(night ? com.netease.pris.R.drawable.book_setup_ic_catalog_black : com.netease.pris.R.drawable.book_setup_ic_catalog,
                    shadowOf(catalog.getDrawable()).getCreatedFromResId());
        }
        // the top bar's back button, tapped where it shows, leaves the book
        assertTrue(Screen.waitFor(() -> back.isShown() && back.getHeight() > 0));
        Screen.tap(back);
        assertTrue(activity.isFinishing());
        reader.destroy();
    }
}
