package com.netease.pris.book.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydanex.commonreader.BookCatalogEntry;
import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IGetChapterContentListener;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.view.BookPageView;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.parser.BookExtType;
import com.netease.http.cache.CacheManagerEx;
import com.netease.library.ui.payment.BookBuyActivity;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.activity.BuyChapterActivity;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.bookparser.ManagerBookParser;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's host side of the page engine: opens the book file of the BookModel's subscribe with the parser that
 * takes its types (content and resource MIME types, the file's extension), gives the page view the spine as its chapters
 * (a chapter's id is its file path in a book file; in a book read from its catalogue the entry's id, as the catalogue, the
 * cloud's notes and the notes screen name it), starting at the model's start position, and
 * answers the engine's chapter loads from the parser. A book not whole on the device is opened on its catalogue, fetched
 * into the book's folder, and its chapters are fetched as the engine asks for them (or shown as the pay page, 1000, while
 * they are to be bought: drawn as the reader's charge page, whose button buys the chapters or the book).
 */
public class BookManagerProvider implements IBookReadHelp {
    private final Activity activity;
    private final Paint paint = new Paint();
    private IParser parser;
    private BookPageView view;
    /** The catalogue request of a book not whole on the device; the chapter downloads under way (chapter id, listener). */
    private int catalogRequest = -1;
    private boolean online;
    private final Map<Integer, Object[]> fetching = new HashMap<>();
    /** Where the pay page drew its buy button. */
    private final RectF buyButton = new RectF();
    private final PRISCallback downloads = new PRISCallback() {
        @Override
        public void onObjectSynced(int id, Object object) {
            if (id == catalogRequest) {
                openBook(view);
            }
        }

        @Override
        public void onObjectSelected(int id, Object object) {
            Object[] chapter = fetching.remove(id);
            if (chapter != null) {
                load((String) chapter[0], (IGetChapterContentListener) chapter[1], false);
            }
        }

        @Override
        public void onObjectCountResumed(int id, int code, Object object) {
            Object[] chapter = fetching.remove(id);
            if (chapter != null) {
                ((IGetChapterContentListener) chapter[1]).onGetChapterContentError((String) chapter[0], -1001);
            }
        }
    };

    public BookManagerProvider(Activity activity) {
        this.activity = activity;
    }

    /** Drops the catalogue and chapter callback; the reader calls it when it is destroyed. */
    public void release() {
        PRISAPI.getInstance().removeCallback(downloads);
    }

    /** Opens the book into the view; false where no parser takes the book file. */
    public boolean openBook(BookPageView view) {
        BookModel model = BookModel.getInstance();
        String path = model.getSubscribeBookPath();
        String ext = path == null ? null : path.substring(path.lastIndexOf('.') + 1);
        ManagerBookParser.init(activity.getApplicationContext());
        if (path != null && !new File(path).exists() && catalogRequest == -1) {
            // not on the device: opened once its catalogue is fetched (onObjectSynced)
            this.view = view;
            PRISAPI.getInstance().addCallback(downloads);
            catalogRequest = PRISAPI.getInstance().loadCatalogSubscription(model.getSubscribe());
            return true;
        } else if (path != null && !new File(path).exists()) {
            // the catalogue fetched: the package that names it in the book's folder, where its chapters are kept, read as
            // the format its container holds (a store book's sub type)
            online = true;
            path = model.resolveText(model.getBookId(), CacheManagerEx.getHiddenUserDir(model.getBookId()));
            ext = BookExtType.ONLINE_EPUB;
        }
        parser = path == null ? null : ManagerBookParser.findParser(online ? model.getResourceMimeType() : model.getContentMimeType(), model.getResourceMimeType(), ext);
        if (parser == null || !parser.open(path, null, model.getBookId(), false, false, false)) {
            return false;
        }
        model.setBook(parser.getBook());
        // The TOC opens an entry by its chapter id once the chapter is downloaded: in a book file every chapter is
        // at hand, and an entry's chapter is the file its href points into; a catalogue's entry is its own chapter.
        for (NavPoint nav : model.getNavPoints() == null ? new ArrayList<NavPoint>() : model.getNavPoints()) {
            if (nav.chapterId == null && nav.href != null) {
                nav.chapterId = online ? nav.id : nav.href.indexOf('#') < 0 ? nav.href : nav.href.substring(0, nav.href.indexOf('#'));
                nav.downloadProgress = 100;
            }
        }
        List<BookCatalogEntry> catalog = new ArrayList<>();
        for (NavPoint point : chapters()) {
            // a spine entry has no title: its chapter's is the table of contents' entry of its file
            NavPoint nav = model.findNavPoint(point.href);
            catalog.add(new BookCatalogEntry(online ? point.id : point.href, nav != null ? nav.title : point.title));
        }
        BookStartPosition start = model.getCurrentPosition();
        BookProgress progress = start == null || start.getChapterId() == null ? null
                : new BookProgress(start.getChapterId(), start.getChapterIndex(), start.getParagraphIndex(), start.getWordIndex(), 0f, 0f);
        view.openBook(catalog, progress, this);
        return true;
    }

    /** A book's chapters: its spine, or for a book read from its catalogue the catalogue's entries. */
    private List<NavPoint> chapters() {
        return parser == null ? new ArrayList<NavPoint>() : online ? parser.getBook().getNavPoints() : parser.getSpinePoints();
    }

    @Override
    public int loadChapter(String chapterId, IGetChapterContentListener listener) {
        return load(chapterId, listener, online);
    }

    /** With fetch, a chapter not on the device is fetched by the app's chapter download, or is the pay page while it is to be bought. */
    private int load(final String chapterId, final IGetChapterContentListener listener, boolean fetch) {
        NavPoint point = point(chapterId);
        PrisTextChapter chapter = point == null ? null : parser.loadChapter(point, null, null);
        BookCatalog item = chapter != null || !fetch || point == null ? null : ManagerBook.getCatalogByChapter(activity,
                PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId(), point.id);
        if (item != null && !item.isFree() && !item.isPaid()) {
            // charged and not paid for, as the catalogue keeps it: the engine's pay page, told once the engine holds the chapter
            view.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetChapterContentError(chapterId, 1000);
                }
            });
            return 1000;
        } else if (item != null) {
            item.dir = CacheManagerEx.getHiddenUserDir(BookModel.getInstance().getBookId());
            fetching.put(PRISAPI.getInstance().submitCatalogList(new ArrayList<BookCatalog>(Collections.singletonList(item)),
                    BookModel.getInstance().getSubscribe(), false), new Object[] {chapterId, listener});
            return 0;
        }
        if (chapter == null) {
            listener.onGetChapterContentError(chapterId, -1001);
            return -1001;
        }
        listener.onGetChapterContent(chapterId, chapter);
        return 0;
    }

    /** The chapter of a chapter id (its href, or a catalogue entry's id), or null. */
    private NavPoint point(String chapterId) {
        NavPoint point = null;
        for (NavPoint p : chapters()) {
            if ((online ? p.id : p.href).equals(chapterId)) {
                point = p;
            }
        }
        return point;
    }

    @Override
    public float[] measureText(String text) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return new float[]{paint.measureText(text), fm.descent - fm.ascent};
    }

    @Override
    public Bitmap loadImage(String path) {
        return parser == null ? null : parser.loadBitmap(path);
    }

    @Override
    public int computeWidth(int value) {
        return value;
    }

    @Override
    public Bitmap renderText(String text, float width, float height) {
        return null;
    }

    @Override
    public String formatString(String format, Object... args) {
        return String.format(format, args);
    }

    /** The engine's special page of a chapter (text: its id; color: its state; x, y: the page's size): the pay page, 1000. */
    @Override
    public void drawText(Canvas canvas, int x, int y, String text, int color) {
        NavPoint point = color == 1000 ? point(text) : null;
        if (point != null) {
            DrawSpecialPageHelp.drawChargePage(activity, canvas, point.title, x, y, false, buyButton, false, new RectF(), false,
                    new RectF(), null, false, new RectF(), null, null, null, false);
        }
    }

    @Override
    public void drawParagraph(Canvas canvas, Paint paint, float textSize, int start, int end, float left, float top,
                              float right, float bottom, int color, String text, String extra, boolean highlight) {
    }

    @Override
    public void addParagraph(PrisTextParagraph paragraph) {
    }

    @Override
    public boolean isHelperReady() {
        return parser != null;
    }

    @Override
    public boolean isHit(int x, int y, int index) {
        return false;
    }

    /**
     * A tap on the pay page's buy button (tag: the chapter's id; index: its state) buys what the button offers (the charge
     * page's rule): the chapters from this one on where chapters are sold, else the book.
     */
    @Override
    public boolean handleTouch(MotionEvent event, String tag, int index) {
        NavPoint point = index == 1000 ? point(tag) : null;
        if (point == null || event.getActionMasked() != MotionEvent.ACTION_UP || !buyButton.contains(event.getX(), event.getY())) {
            return false;
        }
        BookModel model = BookModel.getInstance();
        if (model.getBookVip() == 1 || (!model.isFinished() && model.getBookVip() == 0)) {
            BuyChapterActivity.start(activity, model.getSubscribe().getTitle(), model.getBookId(), point.id);
        } else {
            BookBuyActivity.start(activity, model.getSubscribe(), null);
        }
        return true;
    }

    @Override
    public String getResString(String name, Object... args) {
        int id = getResId(name);
        return id == 0 ? name : activity.getString(id, args);
    }

    @Override
    public boolean isNightMode() {
        return com.netease.pris.activity.PRISActivitySetting.isNightMode(activity);
    }

    @Override
    public int getResId(String name, Object... args) {
        return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isSupported() {
        return parser != null;
    }
}
