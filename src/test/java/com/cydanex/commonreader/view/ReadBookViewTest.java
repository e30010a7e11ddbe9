package com.cydanex.commonreader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cydanex.commonreader.BookCatalogEntry;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IGetChapterContentListener;
import com.cydanex.commonreader.ReaderSdk;
import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.netease.bookparser.BookParser;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.NavPoint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** ReadBookView opens a book that the host parses, lays it out in pages and turns them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IParser parser;
    private ReadBookView view;
    private final List<BookCatalogEntry> catalog = new ArrayList<>();
    /** The chapters' style sheet, none when empty. */
    private String style = "";

    /** An EPUB of two chapters of numbered sentences, long enough for several pages each. */
    private File writeBook() throws Exception {
        File file = new File(folder.newFolder(), "long.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata/>"
                    + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            for (int c = 1; c <= 2; c++) {
                StringBuilder body = new StringBuilder("<h1>Chapter " + c + "</h1>");
                for (int p = 1; p <= 40; p++) {
                    body.append("<p>Sentence ").append(c).append('.').append(p)
                            .append(" of the book goes on for a while to fill a line or two.</p>");
                }
                put(zip, "OEBPS/c" + c + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + (style.isEmpty() ? "" : "<head><style>" + style + "</style></head>")
                        + "<body>" + body + "</body></html>");
            }
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** The host side: chapters come from the parser, text is measured with a Paint. */
    private final IBookReadHelp readHelp = new IBookReadHelp() {
        final Paint paint = new Paint();

        @Override
        public int loadChapter(String chapterId, IGetChapterContentListener listener) {
            if (chapterId.equals("pay")) {
                listener.onGetChapterContentError(chapterId, 1000);   // the host's pay page
                return 1000;
            }
            for (NavPoint point : parser.getSpinePoints()) {
                if (point.itemId.equals(chapterId)) {
                    listener.onGetChapterContent(chapterId, parser.loadChapter(point, null, null));
                    return 0;
                }
            }
            listener.onGetChapterContentError(chapterId, -1001);
            return -1001;
        }

        @Override
        public float[] measureText(String text) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            return new float[]{paint.measureText(text), fm.descent - fm.ascent};
        }

        @Override public int computeWidth(int value) { return value; }
        @Override public Bitmap renderText(String text, float width, float height) { return null; }
        @Override public String formatString(String format, Object... args) { return String.format(format, args); }
        @Override public void drawText(Canvas canvas, int x, int y, String text, int color) { }
        @Override public void drawParagraph(Canvas canvas, Paint paint, float textSize, int start, int end, float left, float top,
                                            float right, float bottom, int color, String text, String extra, boolean highlight) { }
        @Override public void addParagraph(PrisTextParagraph paragraph) { }
        @Override public boolean isHelperReady() { return false; }
        @Override public boolean isHit(int x, int y, int index) { return false; }
        @Override public boolean handleTouch(MotionEvent event, String tag, int index) { return false; }
        @Override public Bitmap loadImage(String path) { return null; }
        @Override public String getResString(String name, Object... args) { return name; }
        @Override public boolean isNightMode() { return false; }
        @Override public int getResId(String name, Object... args) { return -1; }
        @Override public boolean isLoading() { return false; }
        @Override public boolean isSupported() { return false; }
    };

    @Before
    public void setUp() throws Exception {
        ReaderSdk.init(RuntimeEnvironment.getApplication());
        BookParser.init(RuntimeEnvironment.getApplication());
        parser = BookParser.getFourthParser();
        parser.open(writeBook().getPath(), null, "long", false, false, false);
        catalog.add(new BookCatalogEntry("c1", "Chapter 1"));
        catalog.add(new BookCatalogEntry("c2", "Chapter 2"));
        newView();
    }

    private void newView() {
        view = new ReadBookView(RuntimeEnvironment.getApplication());
        view.setTextSize(32);
        view.setTextColor(0xFF000000);
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        // pages turn at once: an animation runs on the clock, which stands still in the test
        view.setPageAnimation(BookPageView.ANIMATION_NONE);
    }

    /** Runs the main looper until the condition holds; chapters are laid out on a worker. */
    private void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The text of the page on screen, line by line. */
    private String pageText() {
        BookPageView pages = (BookPageView) view.getChildAt(0);
        PrisPageInfo page = pages.getPageFactory().getCurrentPage2();
        StringBuilder sb = new StringBuilder();
        for (PrisTextLine line : page.getLines()) {
            sb.append(line.chapter.getParagraph(line.chapterStart).getTextRange(line.paragraphIndex, line.startUnit));
        }
        return sb.toString();
    }

    private void openBook() throws Exception {
        view.openBook(catalog, null, readHelp);
        waitFor(() -> view.isReady() && pageText().contains("Sentence 1.1 "));
    }

    @Test
    public void opensAndTurnsPages() throws Exception {
        openBook();
        String first = pageText();
        assertTrue(first, first.startsWith("Chapter 1"));
        assertFalse(first, first.contains("Sentence 1.40 "));
        assertTrue(view.canFlipNext());
        assertFalse(view.canFlipPrevious());

        view.nextPage();
        waitFor(() -> !pageText().equals(first));
        String second = pageText();
        assertFalse(second, second.contains("Sentence 1.1 "));
        assertTrue(second, second.contains("Sentence 1."));

        view.previousPage();
        waitFor(() -> pageText().equals(first));
        assertEquals("c1", view.getCurrentChapterId());
    }

    @Test
    public void opensABookWhoseStyleSheetBeginsWithALongComment() throws Exception {
        // a licence comment of a few thousand characters heads the book's style sheet
        style = "/* " + "This style sheet is part of the book and may be copied with it. ".repeat(50)
                + "*/ h1 { text-align: center }";
        parser.open(writeBook().getPath(), null, "long", false, false, false);
        openBook();
        assertTrue(pageText(), pageText().startsWith("Chapter 1"));
    }

    @Test
    public void jumpsToAChapter() throws Exception {
        openBook();
        view.jumpToChapterId("c2");
        waitFor(() -> pageText().startsWith("Chapter 2"));
        assertEquals("c2", view.getCurrentChapterId());
        assertTrue(pageText(), pageText().contains("Sentence 2.1 "));
    }

    private String chapterId() {
        try {
            return view.getCurrentChapterId();
        } catch (Exception e) {
            return null;
        }
    }

    /** The first line's paragraph of the page on screen. */
    private int firstParagraph() {
        return ((BookPageView) view.getChildAt(0)).getPageFactory().getCurrentPage2().getFirstLine().chapterStart;
    }

    @Test
    public void pagesAcrossChaptersAndOpensAtProgress() throws Exception {
        // the last page of chapter 1 turns on to chapter 2
        openBook();
        for (int i = 0; i < 40 && "c1".equals(view.getCurrentChapterId()); i++) {
            assertTrue(pageText(), view.canFlipNext());
            String before = pageText();
            view.nextPage();
            waitFor(() -> !pageText().equals(before));
        }
        assertEquals("c2", view.getCurrentChapterId());
        assertTrue(pageText(), pageText().startsWith("Chapter 2"));

        // a saved progress reopens at its paragraph while its chapter is still loading
        newView();
        view.openBook(catalog, new BookProgress("c2", 19, 0), readHelp);
        waitFor(() -> view.isReady() && pageText().contains("Sentence 2."));
        assertTrue(pageText(), firstParagraph() <= 19 && pageText().contains("Sentence 2.19 "));
    }

    @Test
    public void turnsBackOverAPayPage() throws Exception {
        catalog.add(1, new BookCatalogEntry("pay", "Chapter to buy"));
        openBook();
        view.jumpToChapterId("c2");
        waitFor(() -> pageText().startsWith("Chapter 2"));
        view.previousPage();
        waitFor(() -> "pay".equals(chapterId()));
        view.previousPage();
        waitFor(() -> "c1".equals(chapterId()));
        assertTrue(pageText(), pageText().contains("Sentence 1.40 "));
    }
}
