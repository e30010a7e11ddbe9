/*
 * Turns chapters supplied by a parser into pages and draws them on a Canvas. Type 0 chapters
 * appear as one bitmap taken from the first paragraph's anchor: it is fitted to the page and can
 * be zoomed and panned. Every other chapter type is laid out as text lines and drawn as a special
 * page through DrawSpecialPageHelp. Three PageInfo objects (prevPage, currentPage, nextPage) hold
 * the visible page and its neighbours; a neighbour that equals currentPage has not been computed
 * yet, and the draw and turn methods fill it on demand. Chapters come from loadChapter, either on
 * the calling thread or through LoadChapterTask, and are kept in chapterCache keyed by nav point
 * id. openBook must run first because it creates the parser and fills currentPage.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.netease.Log.NTLog;
import com.netease.bookparser.book.model.NavPoint;
import com.cydanex.commonreader.book.util.CacheManager;
import com.netease.pris.base.R;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.book.ProtocolBookState;
import com.netease.service.pris.PRISService;
import com.netease.util.NumberUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartoonPageFactory
{
    /**
     * Loads and lays out one chapter off the main thread, then hands it back in onPostExecute.
     * loadChapter records each task in loadingTasks under the nav point id. A result is cached
     * only if the map still points at this very task, so a synchronous load or a cache clear made
     * in the meantime wins, and the stale result is cleared instead.
     */
    class LoadChapterTask extends AsyncTask<NavPoint, Integer, TextChapter>
    {
        /**
         * Kept from doInBackground so onChapterLoaded can look itself up under the same nav point
         * id.
         */
        private NavPoint point;

        /**
         * Any exception from the parser or from layout is logged and yields null, so the post step
         * treats a failed load like a missing chapter.
         */
        protected TextChapter loadChapterInBackground(NavPoint... points)
        {
            point = points[0];

            TextChapter chapter = null;
            try
            {
                if (points[0] != null)
                {
                    chapter = loadChapterData(points[0], true);
                    // Layout uses pageWidth and pageHeight as they are when the background work
                    // runs, so a chapter loaded here already matches the current page size.
                    layoutChapter(chapter);
                }
            }
            catch (Exception ex)
            {
                NTLog.d("CartoonPageFactory", "load chapter = " + point.id + " error:"+ex.getMessage());
            }

            return chapter;
        }

        protected void onChapterLoaded(TextChapter result)
        {
            // reset sets loadingTasks to null, so a load that finishes after reset drops its
            // result here.
            if (loadingTasks == null)
                return;

            // Identity check rather than containsKey: a synchronous load or clearCaches may have
            // removed or replaced this entry, and then this result must not overwrite the cache.
            if (loadingTasks.get(point.id) == this)
            {
                if (result != null)
                    cacheChapter(result);
                loadingTasks.remove(point.id);
            }
            else
            {
                if (result != null)
                {
                    // The result is not cached, so its content is cleared rather than kept alive
                    // by nobody.
                    result.clearContent();
                }
            }

            this.cancel(true);
        }

        @Override
        protected void onPreExecute()
        {}

        @Override
        protected TextChapter doInBackground(NavPoint... params)
        {
            return loadChapterInBackground(params);
        }

        /**
         * onPostExecute runs on the main thread, so onChapterLoaded calls from different tasks
         * never overlap each other.
         */
        @Override
        protected void onPostExecute(TextChapter result)
        {
            onChapterLoaded(result);
        }
    }

    private Context context;

    /**
     * Pending background loads keyed by nav point id. An entry blocks a second async load of the
     * same chapter and also marks which task's result may be cached.
     */
    private HashMap<String, LoadChapterTask> loadingTasks;

    private IParser parser;

    /**
     * Laid-out chapters keyed by chapter title, which loadChapterData sets to the nav point id;
     * cacheChapters replaces the whole content at once.
     */
    private CacheManager<String, TextChapter> chapterCache;

    /**
     * In-memory copy of the bookmarks loaded by initBookMarkCache. updateBookMark and saveProgress
     * keep it in step with the database, but only after their database call succeeds.
     */
    private BookMarkCacher bookMarkCache;

    /**
     * The page on screen. prevPage and nextPage start as copies of it; while a neighbour still
     * equals currentPage it is treated as not computed, and drawPrevPage or drawNextPage fill it.
     */
    private PageInfo currentPage;

    private PageInfo prevPage;

    private PageInfo nextPage;

    /**
     * Fit-to-page transform, rebuilt on every draw at zoom 1; drawMatrix starts from it and then
     * accumulates each zoom and pan step while zoomed.
     */
    private Matrix baseMatrix;

    private Matrix drawMatrix;

    /**
     * On-screen rectangle of the current page's bitmap under drawMatrix. It is refreshed after
     * every draw of currentPage and bounds how far a drag may pan.
     */
    private RectF bitmapBounds;

    /**
     * Pivot for zoom steps; drawPage resets it to the page centre whenever it redraws at zoom 1,
     * so a value set through setScaleCenter only takes effect once zoomed.
     */
    private PointF scaleCenter;

    /**
     * Start of the part of the drag not yet applied. drawPage pans by move minus down and then
     * moves down onto the move point, so each draw applies only the new part of the gesture.
     */
    private PointF touchDownPoint;

    private PointF touchMovePoint;

    /**
     * Hit rectangles for special pages; each hitTest method checks a touch point against the one
     * that belongs to the current chapter type.
     */
    private RectF pageTypeOneRect;

    private RectF pageTypeOneSubRect;

    private RectF pageTypeOneAltRect;

    private RectF pageTypeTwoRect;

    private RectF pageTypeTwoOrThreeRect;

    private RectF pageTypeSevenRect;

    private RectF pageTypeTwelveRect;

    private RectF pageTypeOneFooterRect;

    /**
     * Refreshed by updateNeedBuyText before each special page draw and passed to the charge page
     * drawer.
     */
    private String needBuyText = "";

    private int backgroundColor;

    /**
     * Added to fontHeight for every text line height; it stays 0 until setLineSpacing is called.
     */
    private float lineSpacing;

    /**
     * Ascent-to-descent height of textPaint at its current style, written by applyTextStyle and
     * read right after by layoutChapter.
     */
    private float fontHeight;

    /**
     * Base text size; applyTextStyle adds 2 or 4 to it for heading paragraph types.
     */
    private float fontSize;

    private int textColor;

    private float pageWidth;

    private float pageHeight;

    /**
     * A single pending zoom factor set by zoom and applied once by the next drawPage, which then
     * sets it back to 0; 0 means there is nothing to apply.
     */
    private float scaleDelta;

    /**
     * Product of all accepted zoom deltas, kept between 0.5 and 3 by zoom; a value equal to 1
     * makes drawPage throw away drawMatrix and refit the image.
     */
    private float zoomScale;

    /**
     * Passed to the charge page drawer together with pageTypeOneRect; set and read through
     * setSpecialFlagOne and isSpecialFlagOne.
     */
    private boolean specialFlagOne;

    private boolean specialFlagTwo;

    private boolean specialFlagThree;

    private boolean specialFlagFour;

    private boolean specialFlagFive;

    private boolean specialFlagSix;

    private boolean specialFlagSeven;

    private boolean specialFlagEight;

    private Paint fillPaint;

    /**
     * Shared by every text measurement. applyTextStyle changes its size and typeface per
     * paragraph, which is why layoutChapter is synchronized.
     */
    private Paint textPaint;

    /**
     * Allocates every page, matrix, point and rectangle up front, so drawing and hit tests meet no
     * null fields before reset. The parser stays null until openBook, and lineSpacing and fontSize
     * stay 0 until their setters run.
     */
    public CartoonPageFactory(Context context)
    {
        this.context = context;

        pageWidth = 0;
        pageHeight = 0;
        needBuyText = "";
        currentPage = new PageInfo();
        prevPage = new PageInfo();
        nextPage = new PageInfo();
        baseMatrix = new Matrix();
        drawMatrix = new Matrix();
        scaleDelta = 0;
        zoomScale = 1;
        bitmapBounds = new RectF();
        scaleCenter = new PointF();
        touchDownPoint = new PointF();
        touchMovePoint = new PointF();
        pageTypeOneRect = new RectF();
        pageTypeOneSubRect = new RectF();
        pageTypeOneAltRect = new RectF();
        pageTypeTwoRect = new RectF();
        pageTypeTwoOrThreeRect = new RectF();
        pageTypeSevenRect = new RectF();
        pageTypeTwelveRect = new RectF();
        pageTypeOneFooterRect = new RectF();
        specialFlagOne = false;
        specialFlagTwo = false;
        specialFlagThree = false;
        specialFlagFour = false;
        specialFlagFive = false;
        specialFlagSix = false;
        specialFlagSeven = false;
        specialFlagEight = false;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        chapterCache = new CacheManager<String, TextChapter>();

        loadingTasks = new HashMap<String, LoadChapterTask>();

        bookMarkCache = new BookMarkCacher();
    }

    /**
     * Releases the parser and clears the caches first, then drops every reference. Background
     * loads that finish afterwards find loadingTasks null in onChapterLoaded and discard their
     * result.
     */
    public void reset()
    {
        releaseParser();

        parser = null;
        pageWidth = 0;
        pageHeight = 0;
        scaleDelta = 0;
        zoomScale = 1;
        needBuyText = "";
        currentPage = null;
        prevPage = null;
        nextPage = null;
        baseMatrix = null;
        drawMatrix = null;
        bitmapBounds = null;
        pageTypeOneRect = null;
        pageTypeOneSubRect = null;
        pageTypeOneAltRect = null;
        pageTypeTwoRect = null;
        pageTypeTwoOrThreeRect = null;
        pageTypeSevenRect = null;
        pageTypeTwelveRect = null;
        pageTypeOneFooterRect = null;
        specialFlagOne = false;
        specialFlagTwo = false;
        specialFlagThree = false;
        specialFlagFour = false;
        specialFlagFive = false;
        specialFlagSix = false;
        specialFlagSeven = false;
        specialFlagEight = false;
        chapterCache = null;
        loadingTasks = null;
        bookMarkCache = null;
        context = null;
    }

    /**
     * Pending tasks are only removed from the map, not cancelled; when one finishes it no longer
     * finds itself registered, so it clears its chapter instead of caching it.
     */
    private void clearCaches()
    {
        chapterCache.clear();
        loadingTasks.clear();
        if (bookMarkCache != null)
        {
            bookMarkCache.clear();
        }
    }

    public void setBackgroundColor(int color)
    {
        backgroundColor = color;
    }

    /**
     * Returns whether the spacing changed, using NumberUtils.isEqual rather than ==. Lines already
     * laid out keep their old heights until their chapter is laid out again.
     */
    public boolean setLineSpacing(float spacing)
    {
        if (!NumberUtils.isEqual(lineSpacing, spacing))
        {
            lineSpacing = spacing;
            return true;
        }

        return false;
    }

    /**
     * Same contract as setLineSpacing: true only on a real change, and existing layouts are not
     * redone here.
     */
    public boolean setFontSize(float size)
    {
        if (!NumberUtils.isEqual(fontSize, size))
        {
            fontSize = size;
            return true;
        }

        return false;
    }

    /**
     * Both paints get the colour so text measured and filled later matches.
     */
    public void setTextColor(int color)
    {
        textColor = color;
        fillPaint.setColor(textColor);
        textPaint.setColor(textColor);
    }

    /**
     * Accepts the step only if the resulting scale stays within 0.5 to 3, for example 2.5 × 1.2 =
     * 3.0 is taken but 2.5 × 1.4 = 3.5 is refused. A refused step sets scaleDelta to 0, so the
     * next draw applies no zoom at all.
     */
    public void zoom(float delta)
    {
        float scale = zoomScale * delta;
        if (scale < 0.5f || scale > 3f)
        {
            scaleDelta = 0;
            return;
        }

        scaleDelta = delta;
        zoomScale = scale;
    }

    /**
     * Compared through NumberUtils.isEqual because zoomScale is a product of float deltas and may
     * not return to exactly 1.
     */
    public boolean isZoomed()
    {
        return !NumberUtils.isEqual(zoomScale, 1.0);
    }

    public boolean isZoomedOut()
    {
        return zoomScale < 1;
    }

    public void setScaleCenter(float x, float y)
    {
        scaleCenter.set(x, y);
    }

    /**
     * Only the scale is reset; the next drawPage sees zoom 1, rebuilds the fit matrix and
     * recentres scaleCenter, which discards all accumulated zoom and pan.
     */
    public void resetZoom()
    {
        zoomScale = 1;
    }

    /**
     * Sets both points, so the next draw sees no drag and applies a pending zoom step instead of
     * panning.
     */
    public void setTouchDown(float x, float y)
    {
        touchDownPoint.set(x, y);
        touchMovePoint.set(x, y);
    }

    public void setTouchMove(float x, float y)
    {
        touchMovePoint.set(x, y);
    }

    /**
     * Returns the cached chapter unless forceLoad is set or nothing is cached; a null point gives
     * null. With async it only starts LoadChapterTask, at most once per id, and returns null, so
     * the chapter reaches the cache later. Without async it loads, lays out and caches on this
     * thread. Any error is logged and gives null.
     */
    private TextChapter loadChapter(NavPoint point, boolean forceLoad, boolean async)
    {
        TextChapter chapter = null;

        if (point != null)
        {
            if (!forceLoad)
                chapter = getCachedChapter(point.id);

            if (chapter == null)
            {
                try
                {
                    if (async)
                    {
                        // A second async request for an id that already has a pending task is
                        // ignored rather than queued.
                        if (!loadingTasks.containsKey(point.id))
                        {
                            LoadChapterTask task = new LoadChapterTask();
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, point);
                            loadingTasks.put(point.id, task);
                        }
                    }
                    else
                    {
                        chapter = loadChapterData(point, true);

                        // layout
                        layoutChapter(chapter);

                        cacheChapter(chapter);
                        // Removing the pending entry makes any in-flight task for the same id
                        // discard its result in onChapterLoaded, so this synchronous copy stays in
                        // the cache.
                        loadingTasks.remove(point.id);
                    }
                }
                catch (Exception ex)
                {
                    NTLog.d("CartoonPageFactory", "loadChapter idref = " + point.id + " error : " + ex.getMessage());
                    ex.printStackTrace();
                    chapter = null;
                }
            }
        }

        return chapter;
    }

    /**
     * Ignores calls that do not change the size. Otherwise the current chapter is laid out again
     * and currentPage refilled from its old first line, so the reading position survives the
     * resize. Both neighbours are reset to copies of currentPage and are recomputed on the next
     * turn.
     */
    public void setPageSize(int width, int height)
    {
        if (NumberUtils.isEqual(pageWidth, width) && NumberUtils.isEqual(pageHeight, height))
            return;

        pageWidth = width;
        pageHeight = height;

        if (!currentPage.hasLines())
            return;

        List<TextChapter> chapters = new ArrayList<TextChapter>();

        TextChapter current = currentPage.getFirstChapter();

        layoutChapter(current);
        fillPage(current, currentPage, currentPage.getFirstLine().paragraphIndex,
                currentPage.getFirstLine().startIndex, pageHeight);

        prevPage.copyFrom(currentPage);
        nextPage.copyFrom(currentPage);

        chapters.add(current);

        // Async with forceLoad false returns only an already cached neighbour, which is then laid
        // out again for the new size. An uncached neighbour starts a background load that lays out
        // with the new size itself.
        TextChapter prev = loadChapter(parser.getPrevNavPoint(current.getChapterIndex()), false, true);
        if (prev != null)
        {
            layoutChapter(prev);

            chapters.add(prev);
        }

        TextChapter next = loadChapter(parser.getNextNavPoint(current.getChapterIndex()), false, true);
        if (next != null)
        {
            layoutChapter(next);

            chapters.add(next);
        }

        // cacheChapters clears the cache first, so after a resize only the current chapter and the
        // neighbours found above remain cached.
        cacheChapters(chapters);
    }

    /**
     * Stores the first line of the current page as the reading position. Returns null when there
     * is no page content or no book id. An existing row is updated; otherwise a new one is
     * inserted with bookUpdatedTime 0.
     */
    public BookState saveBookState()
    {
        if (!currentPage.hasLines() || BookModel.getInstance().getBookId() == null)
            return null;

        String accountId = PRISService.getInstance().getAccountId();
        String bookId = BookModel.getInstance().getBookId();

        boolean newState = false;
        BookState state = ManagerBook.getBookState(context, accountId, bookId);
        if (state == null)
        {
            state = new BookState();
            state.bookUpdatedTime = 0;
            newState = true;
        }

        state.chapterId = currentPage.getFirstChapter().getTitle();
        state.chapterIndex = currentPage.getFirstChapter().getChapterIndex();
        state.paragraph = currentPage.getFirstLine().paragraphIndex;
        state.word = currentPage.getFirstLine().startIndex;
        state.readTime = System.currentTimeMillis();
        // Chapter based only: chapter index 5 of 20 nav points gives 0.25, whatever the position
        // inside that chapter.
        state.readPercentage = (float) state.chapterIndex / parser.getNavPointCount();
        state.readPercent = state.readPercentage;

        if (newState)
        {
            ManagerBook.insertBookState(context, accountId, bookId, state);
        }
        else
        {
            ManagerBook.saveBookStateReset(context, accountId, bookId, state, true);
        }

        return state;
    }

    /**
     * Also empties the chapter cache, the pending-task map and the bookmark cache, even when no
     * parser was open.
     */
    public void releaseParser()
    {
        if (parser != null)
            parser.release();

        clearCaches();
    }

    /**
     * Creates the parser and opens the book from BookModel, with a decrypted key when the stored
     * state holds both cipher and nonce. It then restores the reading position and loads that
     * chapter synchronously into currentPage, and starts background reloads of both neighbours.
     * Returns true only if the start chapter loaded; any exception is logged and gives false.
     */
    public boolean openBook()
    {
        boolean result = false;

        try
        {

            parser = new CartoonParser();

            String bookPath = BookModel.getInstance().getSubscribeBookPath();

            NTLog.info("CartoonPageFactory", "book path = " + bookPath + " book name = "
                    + BookModel.getInstance().getTitle());

            BookState state = null;
            String key = null;
            state = ManagerBook.getBookState(context, PRISService.getInstance().getAccountId(),
                    BookModel.getInstance().getBookId());
            // The key stays null when there is no stored state or either cipher or nonce is
            // missing.
            if (state != null && state.cipher != null && state.nonce != null)
            {
                key = ManagerBook.decryptWithKey(state.cipher,
                        BookModel.getInstance().getBookId(), state.nonce);
            }

            parser.open(bookPath, key, BookModel.getInstance().getBookId(), false, false);

            BookModel.getInstance().setContentHrefAlt(parser.getContentHrefAlt());
            BookModel.getInstance().setBook(parser.getBook());

            String chapterName = null;
            int chapterIndex = 0;
            int pageIndex = 0;
            int pageOffset = 0;

            // A state held in BookModel takes priority over the stored one and is cleared after
            // use, so it is applied only once.
            if (BookModel.getInstance().getBookState() != null)
            {
                chapterName = BookModel.getInstance().getBookState().chapterId;
                chapterIndex = BookModel.getInstance().getBookState().chapterIndex;
                pageIndex = BookModel.getInstance().getBookState().paragraph;
                pageOffset = BookModel.getInstance().getBookState().word;
                BookModel.getInstance().clearBookState();
            }
            else if (state != null && state.chapterId != null && state.chapterId.length() > 0)
            {
                chapterName = state.chapterId;
                chapterIndex = state.chapterIndex;
                pageIndex = state.paragraph;
                pageOffset = state.word;
            }

            NavPoint point = null;

            // A negative index means the position is known only by chapter id, so the nav point is
            // looked up by that id.
            if (chapterIndex < 0)
                point = parser.findNavPoint(chapterName);
            else
                point = parser.getNavPoint(chapterIndex);

            // An unknown chapter falls back to the first nav point and its very start, since the
            // saved paragraph and word belong to another chapter.
            if (point == null)
            {
                point = parser.getNavPoint(0);
                pageIndex = 0;
                pageOffset = 0;
            }

            TextChapter chapter = loadChapter(point, true, false);

            if (chapter != null)
            {
                fillPage(chapter, currentPage, pageIndex, pageOffset, pageHeight);

                prevPage.copyFrom(currentPage);
                nextPage.copyFrom(currentPage);

                // forceLoad true bypasses the cache, so both neighbours are always reloaded; these
                // calls return null at once and the chapters reach the cache when their loads
                // finish.
                loadChapter(parser.getNextNavPoint(chapter.getChapterIndex()), true, true);
                loadChapter(parser.getPrevNavPoint(chapter.getChapterIndex()), true, true);

                result = true;
            }

            // Runs even when the start chapter failed to load, as long as nothing before it threw.
            initBookMarkCache();
        }
        catch (Exception ex)
        {
            NTLog.d("CartoonPageFactory", "openBook = " + ex.toString());
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the parsed chapter only when reading is allowed. That holds for non-VIP books and
     * for VIP chapters that need no purchase or whose book state has vip 2 with payment 1. It also
     * holds when a BaoYue entry is not exhausted; the free entry additionally requires a logged-in
     * account. Otherwise, or when the parser returns nothing, a placeholder is returned if
     * createPlaceholder is set.
     */
    private TextChapter loadChapterData(NavPoint point, boolean createPlaceholder)
            throws IOException
    {
        boolean canReadVip = true;
        boolean canReadBaoYue = false;
        if (BookModel.getInstance().isVip())
        {
            BookCatalog catalog = ManagerBook.getCatalogByChapter(context,
                    PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId(),
                    point.id);
            if (catalog != null)
            {
                // The catalog's payStatus is written into the shared NavPoint, so later
                // needsPurchase checks on it see the stored purchase.
                point.payStatus = catalog.payStatus;
            }

            BookState bookState = ManagerBook.getBookState(context,
                    PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
            if (!needsPurchase(point)
                    || (bookState != null && bookState.vip == 2 && bookState.payment == 1))
            {
                canReadVip = true;
            }
            else
            {
                canReadVip = false;
            }
        }

        // canReadBaoYue starts as the VIP result, so the BaoYue lookups below only run when VIP
        // access was refused.
        canReadBaoYue = canReadVip;
        if (!canReadBaoYue && BookModel.getInstance().hasBaoyueId())
        {
            BookBaoYue baoYue = ManagerBook.getBaoYue(context,
                    PRISService.getInstance().getAccountId(), BookModel.getInstance().getBaoyueId());
            if (baoYue != null && !baoYue.isExhausted())
            {
                canReadBaoYue = true;
            }
        }

        if (!canReadBaoYue && BookModel.getInstance().hasBaoyueFreeId())
        {
            BookBaoYue baoYue = ManagerBook.getBaoYue(context,
                    PRISService.getInstance().getAccountId(),
                    BookModel.getInstance().getBaoyueFreeId());
            if (baoYue != null && !baoYue.isExhausted())
            {
                canReadBaoYue = PRISService.getInstance().isLoggedIn();
            }
        }

        TextChapter chapter = null;

        if (canReadBaoYue)
        {
            chapter = parser.getChapter(point);
        }

        if (chapter == null && createPlaceholder)
            chapter = createPlaceholderChapter(point);

        // Title and index are always taken from the nav point, because the cache key and neighbour
        // lookups depend on them.
        if (chapter != null)
        {
            chapter.setTitle(point.id);
            chapter.setChapterIndex(point.index);
        }

        return chapter;
    }

    /**
     * Full decode, not bounds only, limited by the given maximum size; used for drawing and saving
     * a page.
     */
    private Bitmap decodeBitmap(String href, float maxWidth, float maxHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        return parser.loadBitmap(href, maxWidth, maxHeight, options);
    }

    /**
     * True for a chapter with vip 1 unless its payStatus is 2; loadChapterData and checkPayStatus
     * copy payStatus from the catalog before asking.
     */
    private boolean needsPurchase(NavPoint point)
    {
        return point.vip == 1 && point.payStatus != 2;
    }

    /**
     * Reads only the image bounds and scales them down to fit inside maxWidth × maxHeight with the
     * aspect ratio kept; smaller images keep their size. For 2000×1000 in 1000×1500, scale1 is 2
     * and scale2 about 0.67, so the width becomes 1000 and the height 500. The returned line
     * carries only width and height.
     */
    private TextLine measureImage(String href, float maxWidth, float maxHeight)
    {
        float scale1 = 0, scale2 = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        parser.loadBitmap(href, maxWidth, maxHeight, options);

        scale1 = options.outWidth / maxWidth;
        scale2 = options.outHeight / maxHeight;

        float bitmapWidth = options.outWidth;
        float bitmapHeight = options.outHeight;

        if (scale1 > 1 || scale2 > 1)
        {
            if (scale1 > scale2)
            {
                bitmapHeight /= scale1;
                bitmapWidth = maxWidth;
            }
            else
            {
                bitmapWidth /= scale2;
                bitmapHeight = maxHeight;
            }
        }

        return new TextLine(0, 0, 0, 0, 0, bitmapWidth, bitmapHeight, 0, 0, 0);
    }

    /**
     * Rebuilds every paragraph's lines for the current page size. Non-zero chapter types are
     * wrapped character by character into lines of the padded content width; type 0 chapters get a
     * single line sized to the first paragraph's image. Synchronized because textPaint and
     * fontHeight are shared with background loads.
     */
    private synchronized void layoutChapter(TextChapter chapter)
    {
        if (chapter != null)
        {
            if (chapter.getType() != 0)
            {
                // 16dp side padding and a 42dp top offset; contentWidth is the page width minus
                // padding on both sides.
                float paddingLeft = Util.dpToPx(context, 16);
                float paddingTop = Util.dpToPx(context, 42);

                float contentWidth = pageWidth - 2 * paddingLeft;

                TextParagraph paragraph = null;

                for (int i = 0; i < chapter.getParagraphCount(); i++)
                {
                    paragraph = chapter.getParagraph(i);

                    // Clearing first keeps repeated layouts, after a resize or reload, from
                    // appending duplicate lines.
                    paragraph.clearLines();

                    // Sets textPaint and fontHeight for this paragraph type; types not listed in
                    // the switch below get no lines.
                    applyTextStyle(paragraph.getType());

                    switch (paragraph.getType())
                    {
                        case 0:
                        case 15:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                            // An empty paragraph still gets one zero-width line, so it takes up
                            // one line of height on the page.
                            if (paragraph.getText() == null || paragraph.getText().length() <= 0)
                            {
                                TextLine line = new TextLine(0, 0, i, paddingLeft, paddingTop, 0,
                                        fontHeight + lineSpacing, 0, 0, 0);
                                line.setChapter(chapter);
                                paragraph.addLine(line);
                            }
                            else
                            {
                                // every line of a paragraph starts at the same left/top origin
                                float line_left = paddingLeft;
                                float line_top = paddingTop;
                                float line_width = 0;
                                float line_height = fontHeight + lineSpacing;

                                float[] widths = new float[paragraph.getText().length()];

                                textPaint.getTextWidths(paragraph.getText(), widths);

                                int wordStart = 0;
                                int wordEnd = 0;

                                // With contentWidth 100 and characters 30 wide, 30 + 30 + 30 = 90
                                // fits, but the fourth would reach 120. So the line covers
                                // characters 0 to 2 with width 90, and the fourth character opens
                                // the next line at width 30.
                                for (int m = 0; m < widths.length; m++)
                                {
                                    if (line_width + widths[m] > contentWidth)
                                    {
                                        // End indexes are inclusive, matching the startIndex <=
                                        // word <= endIndex test in fillPage.
                                        wordEnd = m - 1;

                                        TextLine line = new TextLine(wordStart, wordEnd, i,
                                                line_left, line_top, line_width, line_height, 0, 0,
                                                0);

                                        // Only a line that begins at character 0 is marked as the
                                        // paragraph's first line.
                                        if (wordStart == 0)
                                        {
                                            line.setFirstLine(true);
                                        }

                                        line.setChapter(chapter);

                                        paragraph.addLine(line);

                                        line_width = 0;
                                        wordStart = m;
                                        line_width += widths[m];
                                    }
                                    else
                                    {
                                        line_width += widths[m];
                                    }
                                }

                                // Flushes the characters left when the loop ends; the text is
                                // non-empty here, so at least one character is pending.
                                if (line_width > 0)
                                {
                                    wordEnd = widths.length - 1;

                                    TextLine line = new TextLine(wordStart, wordEnd, i, line_left,
                                            line_top, line_width, line_height, 0, 0, 0);

                                    if (wordStart == 0)
                                        line.setFirstLine(true);

                                    line.setChapter(chapter);

                                    paragraph.addLine(line);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
            else
            {
                // Image
                if (chapter.getParagraphCount() > 0)
                {
                    TextParagraph paragraph = chapter.getParagraph(0);

                    paragraph.clearLines();

                    // 取第一张图
                    TextLine line = measureImage(paragraph.getAnchor(), pageWidth, pageHeight);
                    // The line takes the paragraph's own index instead of the 0 set by
                    // measureImage, so fillPage and bookmarks point at the right paragraph.
                    line.paragraphIndex = paragraph.index;
                    line.setChapter(chapter);
                    paragraph.addLine(line);
                }
            }
        }
    }

    /**
     * Null chapters are skipped, so a failed load leaves no cache entry.
     */
    private void cacheChapter(TextChapter chapter)
    {
        if (chapter != null)
            chapterCache.put(chapter.getTitle(), chapter);
    }

    /**
     * A null id yields null without reaching the cache.
     */
    private TextChapter getCachedChapter(String key)
    {
        if (key == null)
        {
            return null;
        }
        return chapterCache.get(key);
    }

    /**
     * Replaces the whole cache with the given chapters; a null list leaves it empty.
     */
    private void cacheChapters(List<TextChapter> chapters)
    {
        chapterCache.clear();
        if (chapters != null)
        {
            for (TextChapter chapter : chapters)
            {
                cacheChapter(chapter);
            }
        }
    }

    /**
     * True when the current page has lines and its chapter type is not 0, that is it shows a
     * special page rather than an image; any exception counts as false.
     */
    public boolean hasContent()
    {
        boolean result = false;
        try
        {
            result = (currentPage.hasLines() && currentPage.getChapterType() != 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the current page's chapter type, or -1 when the page has no lines or reading it
     * throws.
     */
    public int getCurrentPageIndex()
    {
        try
        {
            if (currentPage.hasLines())
            {
                return currentPage.getChapterType();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Looks up the nav point by the current chapter index, passes it through loadNavPoint and
     * returns that result's id, or null.
     */
    public String getCurrentChapterId()
    {
        NavPoint point0 = parser.getNavPoint(currentPage.getFirstChapter().getChapterIndex());
        NavPoint point1 = parser.loadNavPoint(point0, new Object[0]);
        if (point1 != null)
        {
            return point1.id;
        }

        return null;
    }

    /**
     * Writes the current page's image to path as PNG, overwriting any existing file. The
     * paragraph's bitmap is reused, and is decoded and stored back when missing or recycled.
     * Returns true only after the write succeeds; errors are logged.
     */
    public boolean saveCurrentPage(String path)
    {
        boolean result = false;

        if (!currentPage.hasLines())
            return result;

        Bitmap src = null;

        TextParagraph paragraph = currentPage.getFirstLine().chapter.getParagraph(0);

        src = paragraph.getBitmap();
        if (src == null || src.isRecycled())
        {
            src = decodeBitmap(paragraph.getAnchor(), pageWidth, pageHeight);

            if (src != null)
                paragraph.setBitmap(src);
        }

        if (src != null)
        {
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(path, false);
                src.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                result = true;
            }
            catch (Exception ex)
            {
                NTLog.d("CartoonPageFactory", "saveCurrentPage error = " + ex.getMessage());
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public void draw(Canvas canvas)
    {
        drawPage(canvas, currentPage);
    }

    /**
     * Paints the background, then draws type 0 chapters as a bitmap and every other type as a
     * special page. At zoom 1 the image is fitted to the page. When zoomed, each call applies
     * either the pending zoom step or the drag since the last call to drawMatrix.
     */
    private void drawPage(Canvas canvas, PageInfo page)
    {
        if (canvas == null)
            return;

        // A null page draws the current one.
        if (page == null)
            page = currentPage;

        canvas.drawColor(backgroundColor);

        // An empty page shows only the background colour.
        if (!page.hasLines())
            return;

        if (page.getChapterType() == 0)
        {
            // Image

            Bitmap bitmap = null;

            TextParagraph paragraph = page.getFirstLine().chapter.getParagraph(0);

            bitmap = paragraph.getBitmap();
            if (bitmap == null || bitmap.isRecycled())
            {
                bitmap = decodeBitmap(paragraph.getAnchor(), pageWidth, pageHeight);

                if (bitmap != null)
                    paragraph.setBitmap(bitmap);
            }

            if (bitmap != null)
            {
                if (NumberUtils.isEqual(zoomScale, 1.0))
                {
                    baseMatrix.reset();

                    // For a 1080×1920 page and a 1000×1000 bitmap, zoomX is 1.08 and zoomY 1.92.
                    // The smaller factor 1.08 scales both axes so the whole image fits, and the
                    // leftover height is split evenly: (1920 − 1080) / 2 = 420 from the top.
                    float zoomX = pageWidth / bitmap.getWidth();
                    float zoomY = pageHeight / bitmap.getHeight();
                    float traslatedX = 0f;
                    float translatedY = 0f;

                    if (zoomX < zoomY)
                    {
                        baseMatrix.postScale(zoomX, zoomX);

                        translatedY = (pageHeight - zoomX * bitmap.getHeight()) / 2;
                    }
                    else
                    {
                        baseMatrix.postScale(zoomY, zoomY);

                        traslatedX = (pageWidth - zoomY * bitmap.getWidth()) / 2;
                    }

                    baseMatrix.postTranslate(traslatedX, translatedY);
                    canvas.drawBitmap(bitmap, baseMatrix, null);

                    // drawMatrix restarts from the fitted transform, so zooming always begins from
                    // the fit, and the pivot goes back to the page centre.
                    drawMatrix.set(baseMatrix);

                    scaleCenter.set(pageWidth / 2, pageHeight / 2);
                }
                else
                {
                    // No movement since the last draw means this draw carries a zoom step, not a
                    // pan.
                    if (touchDownPoint.equals(touchMovePoint.x, touchMovePoint.y))
                    {
                        if (!NumberUtils.isZero(scaleDelta))
                        {
                            drawMatrix.postScale(scaleDelta, scaleDelta, scaleCenter.x,
                                    scaleCenter.y);
                        }

                        canvas.drawBitmap(bitmap, drawMatrix, null);
                    }
                    else
                    {
                        float offsetX = 0;
                        float offsetY = 0;

                        float dx = touchMovePoint.x - touchDownPoint.x;
                        float dy = touchMovePoint.y - touchDownPoint.y;

                        // Pans only while the image still reaches past the page edge, and by no
                        // more than that overhang. For example, with a 1080 wide page,
                        // bitmapBounds.right at 1200 and dx −200, the shift is capped at 1080 −
                        // 1200 = −120, so the right edge stops at the page edge.
                        if (dx < 0)
                        {
                            if (pageWidth >= bitmapBounds.right)
                            {
                                ;
                            }
                            else
                            {
                                if (dx < pageWidth - bitmapBounds.right)
                                    offsetX = pageWidth - bitmapBounds.right;
                                else
                                    offsetX = dx;
                            }
                        }
                        else
                        {
                            if (bitmapBounds.left >= 0)
                            {
                                ;
                            }
                            else
                            {
                                if (dx > 0 - bitmapBounds.left)
                                    offsetX = 0 - bitmapBounds.left;
                                else
                                    offsetX = dx;
                            }
                        }

                        // Same clamp vertically, against pageHeight and the top and bottom bounds.
                        if (dy < 0)
                        {
                            if (pageHeight >= bitmapBounds.bottom)
                            {
                                ;
                            }
                            else
                            {
                                if (dy < pageHeight - bitmapBounds.bottom)
                                    offsetY = pageHeight - bitmapBounds.bottom;
                                else
                                    offsetY = dy;
                            }
                        }
                        else
                        {
                            if (bitmapBounds.top >= 0)
                            {
                                ;
                            }
                            else
                            {
                                if (dy > 0 - bitmapBounds.top)
                                    offsetY = 0 - bitmapBounds.top;
                                else
                                    offsetY = dy;
                            }
                        }

                        drawMatrix.postTranslate(offsetX, offsetY);

                        canvas.drawBitmap(bitmap, drawMatrix, null);
                    }

                    // The zoom step and the drag are consumed, so a redraw without new input
                    // leaves drawMatrix unchanged.
                    scaleDelta = 0;
                    touchDownPoint.set(touchMovePoint.x, touchMovePoint.y);
                }

                // Only the displayed page updates bitmapBounds; neighbours drawn during page turns
                // must not change the pan limits.
                if (page == currentPage)
                {
                    float[] values = new float[9];
                    drawMatrix.getValues(values);

                    bitmapBounds.left = values[Matrix.MTRANS_X];
                    bitmapBounds.top = values[Matrix.MTRANS_Y];
                    // values[0] is the x scale; it also serves for the height because every scale
                    // applied to drawMatrix is uniform.
                    bitmapBounds.right = bitmapBounds.left + bitmap.getWidth() * values[0];
                    bitmapBounds.bottom = bitmapBounds.top + bitmap.getHeight() * values[0];
                }
            }
        }
        else
        {
            // The charge page text depends on the book's current flags, so it is refreshed right
            // before every special page draw.
            updateNeedBuyText();

            drawSpecialPage(canvas, page);
        }
    }

    /**
     * Sets textPaint's size and typeface for a paragraph type and records fontHeight as a side
     * effect; for example, a base size of 16 becomes 20 bold for type 31 and 18 bold for types 32
     * to 36. Other types keep whatever typeface the previous call set.
     */
    private float applyTextStyle(byte type)
    {
        float fontSize = this.fontSize;
        switch (type)
        {
            case 0:
            case 15:
                textPaint.setTypeface(Typeface.DEFAULT);
                break;
            case 31:
                fontSize += 4;
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                fontSize += 2;
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            default:
                break;
        }

        textPaint.setTextSize(fontSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        fontHeight = fm.descent - fm.ascent;

        return fontSize;
    }

    /**
     * Recreates the cache if reset removed it, then loads the bookmarks through context.
     */
    public void initBookMarkCache()
    {
        if (bookMarkCache == null)
        {
            bookMarkCache = new BookMarkCacher();
        }

        bookMarkCache.load(context);
    }

    /**
     * Builds, but does not store, a bookmark at the first line of the current page. markText is
     * the chapter's nav point title, or empty. percent is the page's own progress divided by the
     * nav point count. Returns null without lines or on any error.
     */
    public BookMark createBookMark()
    {
        BookMark mark = null;
        try
        {
            if (!currentPage.hasLines())
                return null;

            mark = new BookMark();
            mark.chapterId = currentPage.getFirstChapter().getTitle();
            mark.chapterIndex = currentPage.getFirstChapter().getChapterIndex();
            mark.paragraph = currentPage.getFirstLine().paragraphIndex;
            mark.word = currentPage.getFirstLine().startIndex;
            NavPoint point0 = parser.getNavPoint(mark.chapterIndex);
            NavPoint point1 = parser.loadNavPoint(point0, new Object[0]);
            if (point1 != null)
            {
                mark.markText = point1.title;
            }
            else
            {
                mark.markText = "";
            }
            mark.createTime = System.currentTimeMillis();
            mark.modificationTime = System.currentTimeMillis();
            mark.percent = currentPage.getProgress() / parser.getNavPointCount();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            mark = null;
        }

        return mark;
    }

    /**
     * Works only on image (type 0) pages. Inserts a bookmark for the current position into the
     * database and adds it to the cache only if the insert succeeded.
     */
    public boolean updateBookMark()
    {
        boolean result = false;

        if (!currentPage.hasLines() || currentPage.getChapterType() != 0)
            return result;

        BookMark mark = new BookMark();
        mark.remark = BookUtil.createHighlightFileName();
        mark.chapterId = currentPage.getFirstChapter().getTitle();
        mark.chapterIndex = currentPage.getFirstChapter().getChapterIndex();
        mark.paragraph = currentPage.getFirstLine().paragraphIndex;
        mark.note = "update";
        mark.word = currentPage.getFirstLine().startIndex;
        NavPoint point0 = parser.getNavPoint(mark.chapterIndex);
        NavPoint point1 = parser.loadNavPoint(point0, new Object[0]);
        if (point1 != null)
        {
            mark.markText = point1.title;
        }
        else
        {
            mark.markText = "";
        }
        mark.createTime = System.currentTimeMillis();
        mark.modificationTime = System.currentTimeMillis();
        mark.percent = currentPage.getProgress() / parser.getNavPointCount();

        result = ManagerBook.insertBookmark(context, PRISService.getInstance().getAccountId(),
                BookModel.getInstance().getBookId(), mark);

        if (result)
        {
            bookMarkCache.addMark(mark);
        }

        return result;
    }

    /**
     * Deletes every stored bookmark between the page's first line start and last line end, and
     * removes the same range from the cache only if the database delete succeeded.
     */
    public boolean saveProgress()
    {
        boolean result = false;

        if (!currentPage.hasLines())
            return result;

        result = ManagerBook.deleteBookmarksInRange(context,
                PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId(),
                currentPage.getFirstChapter().getTitle(),
                currentPage.getFirstChapter().getChapterIndex(),
                currentPage.getFirstLine().paragraphIndex, currentPage.getFirstLine().startIndex,
                currentPage.getLastLine().paragraphIndex, currentPage.getLastLine().endIndex);

        if (result)
        {
            bookMarkCache.removeMarks(currentPage.getFirstChapter().getTitle(),
                    currentPage.getFirstChapter().getChapterIndex(),
                    currentPage.getFirstLine().paragraphIndex, currentPage.getFirstLine().startIndex,
                    currentPage.getLastLine().paragraphIndex, currentPage.getLastLine().endIndex);
        }

        return result;
    }

    /**
     * Checked against the cache only, over the range from the first line's start to the last
     * line's end.
     */
    public boolean isBookMarked()
    {
        return currentPage.hasLines() ? bookMarkCache.containsMark(
                currentPage.getFirstChapter().getTitle(),
                currentPage.getFirstChapter().getChapterIndex(), currentPage.getFirstLine().paragraphIndex,
                currentPage.getFirstLine().startIndex, currentPage.getLastLine().paragraphIndex,
                currentPage.getLastLine().endIndex) : false;
    }

    /**
     * Each chapter counts as an equal share of the book: chapter index 3 of 10 with a page
     * progress of 0.5 gives 0.3 + 0.05 = 0.35.
     */
    public float getProgress(PageInfo page)
    {
        if (page == null)
            page = currentPage;

        if (!page.hasLines())
            return 0;

        return (float) page.getFirstChapter().getChapterIndex() / parser.getNavPointCount()
                + page.getProgress() / parser.getNavPointCount();
    }

    /**
     * A page without lines counts as both the start and the end of the book.
     */
    public boolean isAtBookStart()
    {
        return !currentPage.hasLines() || currentPage.getFirstChapter().getChapterIndex() == 0;
    }

    public boolean isAtBookEnd()
    {
        return !currentPage.hasLines()
                || currentPage.getLastChapter().getChapterIndex() == parser.getNavPointCount() - 1;
    }

    /**
     * Draws the page before the current one, computing it first when prevPage still equals
     * currentPage. Computing loads the previous chapter synchronously (cache first) and fills
     * prevPage from its beginning. Returns false only when no previous chapter can be loaded. A
     * null canvas computes without drawing, and the chapter before the new page is then prefetched
     * in the background.
     */
    public boolean drawPrevPage(Canvas canvas)
    {
        boolean result = false;

        if (!prevPage.equals(currentPage))
        {
            if (canvas != null)
            {
                TextChapter prev = prevPage.getFirstChapter();
                if (prev != null && !prev.isPlainType())
                {
                    // A non-plain chapter is switched to type 8 before drawing, which
                    // drawSpecialPage renders through drawLoadingPage.
                    prev.setType(8);
                }
                drawPage(canvas, prevPage);
            }
        }
        else
        {
            TextChapter prev = loadChapter(parser.getPrevNavPoint(currentPage.getFirstChapter().getChapterIndex()),
                    false, false);
            if (prev != null)
            {
                fillPage(prev, prevPage, 0, 0, pageHeight);
            }
            else
            {
                return result;
            }

            if (canvas != null)
            {
                if (prev != null && !prev.isPlainType())
                {
                    prev.setType(8);
                }
                drawPage(canvas, prevPage);
            }
        }

        // Background prefetch, so the following backward turn can find its chapter in the cache.
        loadChapter(parser.getPrevNavPoint(prevPage.getFirstChapter().getChapterIndex()), false, true);

        result = true;

        return result;
    }

    /**
     * Moves one page back when prevPage is already computed or drawPrevPage(null) can compute it.
     * nextPage takes the old current page and currentPage takes prevPage. prevPage then equals
     * currentPage, so the second drawPrevPage(null) computes the new previous page.
     */
    public boolean turnToPrevPage()
    {
        boolean result = false;

        if (!currentPage.equals(prevPage) || drawPrevPage(null))
        {
            nextPage.copyFrom(currentPage);
            currentPage.copyFrom(prevPage);

            drawPrevPage(null);

            // Statistics are logged only when the turn entered another chapter and hasContent is
            // false, meaning the new page is an image or has no lines.
            if (!nextPage.getFirstChapter().getTitle()
                    .equalsIgnoreCase(currentPage.getFirstChapter().getTitle())
                    && !hasContent())
            {
                PrisStatistic.logEvent(4107, BookModel.getInstance()
                        .getBookId(),
                        BookModel.getInstance().getNavBreadcrumb(
                                currentPage.getFirstChapter().getTitle()),
                        String.valueOf(getProgress(currentPage)));

                MAStatistic.trackPoint("f1-61", BookModel.getInstance().getBookId(), "0", String
                        .valueOf((int) (getProgress(currentPage) * 100)), BookModel.getInstance()
                        .getNavBreadcrumb(currentPage.getFirstChapter().getTitle()), "0");
                reportStatistic();
            }

            result = true;
        }

        return result;
    }

    /**
     * Mirror of drawPrevPage, based on the last chapter of the page; exceptions while finding or
     * prefetching the next chapter are swallowed and count as no next chapter.
     */
    public boolean drawNextPage(Canvas canvas)
    {
        boolean result = false;

        if (!nextPage.equals(currentPage))
        {
            if (canvas != null)
            {
                TextChapter next = nextPage.getFirstChapter();
                if (next != null && !next.isPlainType())
                {
                    next.setType(8);
                }
                drawPage(canvas, nextPage);
            }
        }
        else
        {
            TextChapter next = null;
            try
            {
                next = loadChapter(parser.getNextNavPoint(currentPage.getLastChapter().getChapterIndex()),
                        false, false);
            }
            catch (Exception ex)
            {

            }

            if (next != null)
            {
                fillPage(next, nextPage, 0, 0, pageHeight);
            }
            else
            {
                return result;
            }

            if (canvas != null)
            {
                if (next != null && !next.isPlainType())
                {
                    next.setType(8);
                }
                drawPage(canvas, nextPage);
            }
        }

        try
        {
            loadChapter(parser.getNextNavPoint(nextPage.getLastChapter().getChapterIndex()), false, true);
        }
        catch (Exception ex)
        {

        }

        result = true;

        return result;
    }

    private void reportStatistic()
    {
        PrisStatistic.flush();
    }

    /**
     * Mirror of turnToPrevPage: prevPage takes the old current page, currentPage takes nextPage,
     * and drawNextPage(null) computes the new next page.
     */
    public boolean turnToNextPage()
    {
        boolean result = false;

        if (!currentPage.equals(nextPage) || drawNextPage(null))
        {
            prevPage.copyFrom(currentPage);
            currentPage.copyFrom(nextPage);

            drawNextPage(null);

            if (!prevPage.getFirstChapter().getTitle()
                    .equalsIgnoreCase(currentPage.getFirstChapter().getTitle())
                    && !hasContent())
            {
                PrisStatistic.logEvent(4107, BookModel.getInstance()
                        .getBookId(),
                        BookModel.getInstance().getNavBreadcrumb(
                                currentPage.getFirstChapter().getTitle()),
                        String.valueOf(getProgress(currentPage)));

                MAStatistic.trackPoint("f1-61", BookModel.getInstance().getBookId(), "0", String
                        .valueOf((int) (getProgress(currentPage) * 100)), BookModel.getInstance()
                        .getNavBreadcrumb(currentPage.getFirstChapter().getTitle()), "0");

                reportStatistic();
            }
            result = true;
        }

        return result;
    }

    /**
     * Jumps to the start of the chapter at chapterIndex after parser.loadContent. The flag is
     * passed as forceLoad: when set, the chapter is reloaded instead of taken from the cache, the
     * cache is cut down to that chapter and both neighbours are reloaded in the background. Any
     * error is logged and the current page stays as it was.
     */
    public void goToChapter(String chapterId, int chapterIndex, boolean asyncPrevNext)
    {
        try
        {
            NavPoint point = parser.getNavPoint(chapterIndex);
            if (point != null)
            {
                point = parser.loadContent(point);
                if (point != null)
                {
                    TextChapter chapter = loadChapter(point, asyncPrevNext, false);
                    if (chapter != null)
                    {
                        if (asyncPrevNext)
                        {
                            List<TextChapter> chapters = new ArrayList<TextChapter>();
                            chapters.add(chapter);
                            cacheChapters(chapters);
                        }

                        fillPage(chapter, currentPage, 0, 0, pageHeight);

                        prevPage.copyFrom(currentPage);
                        nextPage.copyFrom(currentPage);
                        loadChapter(parser.getNextNavPoint(chapter.getChapterIndex()), asyncPrevNext, true);
                        loadChapter(parser.getPrevNavPoint(chapter.getChapterIndex()), asyncPrevNext, true);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            NTLog.d("CartoonPageFactory", "goToChapter error : " + ex.getMessage());
        }
    }

    /**
     * Same flow as goToChapter, but it fills from the given paragraph and word, and a negative
     * index looks the chapter up by chapterId.
     */
    public void goToBookMark(String chapterId, int chapterIndex, int paragraph, int word,
            boolean asyncPreNext)
    {
        try
        {
            NavPoint point = null;
            if (chapterIndex < 0)
            {
                point = parser.findNavPoint(chapterId);
            }
            else
            {
                point = parser.getNavPoint(chapterIndex);
            }

            TextChapter chapter = loadChapter(point, asyncPreNext, false);
            if (chapter != null)
            {
                if (asyncPreNext)
                {
                    List<TextChapter> chapters = new ArrayList<TextChapter>();
                    chapters.add(chapter);
                    cacheChapters(chapters);
                }
                fillPage(chapter, currentPage, paragraph, word, pageHeight);
                prevPage.copyFrom(currentPage);
                nextPage.copyFrom(currentPage);
                loadChapter(parser.getNextNavPoint(chapter.getChapterIndex()), asyncPreNext, true);
                loadChapter(parser.getPrevNavPoint(chapter.getChapterIndex()), asyncPreNext, true);
            }
        }
        catch (Exception ex)
        {
            NTLog.d("CartoonPageFactory", "goToBookMark error : " + ex.getMessage());
        }
    }

    /**
     * Maps a 0 to 1 fraction onto a chapter index: 0.37 of 20 nav points gives 7. A full 1.0 gives
     * 20, which is moved back to the last index, 19.
     */
    public void goToPercentage(float percentage, boolean asyncPreNext)
    {
        try
        {
            int chapterIndex = (int) (parser.getNavPointCount() * percentage);
            if (chapterIndex == parser.getNavPointCount())
            {
                chapterIndex--;
            }

            NavPoint point = parser.getNavPoint(chapterIndex);
            if (point != null)
            {
                TextChapter chapter = loadChapter(point, false, false);
                if (chapter != null)
                {
                    fillPage(chapter, currentPage, 0, 0, pageHeight);
                    prevPage.copyFrom(currentPage);
                    nextPage.copyFrom(currentPage);
                    if (asyncPreNext)
                    {
                        loadChapter(parser.getNextNavPoint(chapter.getChapterIndex()), false, true);
                        loadChapter(parser.getPrevNavPoint(chapter.getChapterIndex()), false, true);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            NTLog.d("CartoonPageFactory", "goToPercentage error : " + ex.getMessage());
        }
    }

    /**
     * Clears page and adds lines from the given paragraph, starting at the line that contains
     * word, until the next line would push the total past bottom. Example: with bottom 100 and
     * 40-high lines, two lines (80) fit and a third would make 120. Lines come only from this
     * chapter.
     */
    private void fillPage(TextChapter chapter, PageInfo page, int paragraph, int word,
            float bottom)
    {
        page.clear();

        TextParagraph para = chapter.getParagraph(paragraph);
        TextLine line = null;

        // falls back to the first line when no line contains the word
        int startLine = 0;
        for (int i = 0; i < para.getLineCount(); i++)
        {
            line = para.getLine(i);
            if (word >= line.startIndex && word <= line.endIndex)
            {
                startLine = i;
                break;
            }
        }

        float totalHeight = 0;

        int startParagraph = -1;
        for (int i = paragraph; i < chapter.getParagraphCount(); i++)
        {
            para = chapter.getParagraph(i);
            for (int j = (i == paragraph ? startLine : 0); j < para.getLineCount(); j++)
            {
                line = para.getLine(j);
                // A non-negative startParagraph is what stops the outer loop as well once the page
                // is full.
                if (totalHeight + line.height > bottom)
                {
                    if (i == paragraph)
                        startParagraph = i + 1;
                    else
                        startParagraph = i;
                    break;
                }

                totalHeight += line.height;
                page.addLine(line);
            }

            if (startParagraph > -1)
                break;
        }
    }

    /**
     * Builds a BookState for a remote position known only by chapter id; paragraph and word are 0.
     * Returns null when the id has no nav point or the parser cannot load that chapter.
     * readPercent counts the chapter as finished: index 4 of 10 gives (4 + 1) / 10 = 0.5.
     */
    public BookState fromProtocolState(ProtocolBookState protocolState)
    {
        BookState bookState = new BookState();

        bookState.bookId = protocolState.bookId;
        bookState.chapterId = protocolState.chapterId;
        bookState.readPercentage = 0;
        bookState.readTime = protocolState.updateTime;

        bookState.paragraph = 0;
        bookState.word = 0;

        NavPoint point = parser.findNavPoint(bookState.chapterId);
        if (point == null)
            return null;

        TextChapter remoteChapter = parser.getChapter(point);
        if (remoteChapter == null)
            return null;

        bookState.chapterIndex = point.index;
        bookState.readPercent = bookState.readPercentage + (float) (bookState.chapterIndex + 1) / parser.getNavPointCount();

        return bookState;
    }

    /**
     * Draws the screen for the chapter's type using its first paragraph's text; unlisted types add
     * nothing over the background, and any exception is logged without breaking the draw.
     */
    private void drawSpecialPage(Canvas canvas, PageInfo page)
    {
        try
        {
            TextLine line = page.getLines().get(0);
            TextChapter chapter = line.chapter;
            TextParagraph paragraph = chapter.getParagraph(0);
            String text = paragraph.getText();

            switch (chapter.getType())
            {
                case 1:
                    DrawSpecialPageHelp.drawChargePage(context, canvas, text, (int) pageWidth,
                            (int) pageHeight, specialFlagOne, pageTypeOneRect, specialFlagTwo,
                            pageTypeOneSubRect, specialFlagThree, pageTypeOneAltRect, needBuyText,
                            specialFlagEight, pageTypeOneFooterRect, null, null, null, false);
                    break;
                case 2:
                    DrawSpecialPageHelp.drawDownloadErrorPage(context, canvas, text,
                            (int) pageWidth, (int) pageHeight, specialFlagFour, pageTypeTwoRect);
                    break;
                case 5:
                    DrawSpecialPageHelp.drawDownloadingPage(context, canvas, text,
                            chapter.getTitle(), (int) pageWidth, (int) pageHeight, tagMap);
                    break;
                case 7:
                    DrawSpecialPageHelp.drawNoNetPage(context, canvas, text, (int) pageWidth,
                            (int) pageHeight, specialFlagSix, pageTypeSevenRect);
                    break;
                case 8:
                    DrawSpecialPageHelp.drawLoadingPage(context, canvas, (int) pageWidth,
                            (int) pageHeight);
                    break;
                case 11:
                    DrawSpecialPageHelp.drawChapterNotExistPage(context, canvas, (int) pageWidth,
                            (int) pageHeight);
                    break;
                case 12:
                    DrawSpecialPageHelp.drawAddBookshelfPage(context, canvas, text, (int) pageWidth,
                            (int) pageHeight, specialFlagSeven, pageTypeTwelveRect);
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            NTLog.d("CartoonPageFactory", "drawSpecialPage err = " + ex.getMessage());
        }
    }

    /**
     * A placeholder with one bold heading paragraph (type 31) holding the nav point title, or null
     * text when loadNavPoint gives nothing. Local or uploaded books get chapter type 3, others
     * type 8, which drawSpecialPage renders as the loading page.
     */
    private TextChapter createPlaceholderChapter(NavPoint point)
    {
        NavPoint point0 = parser.loadNavPoint(point, new Object[0]);

        TextChapter chapter = new TextChapter();
        TextParagraph paragraph = new TextParagraph(point0 != null ? point0.title : null);
        paragraph.setType((byte) 31);
        chapter.addParagraph(paragraph);

        if (BookModel.getInstance().isLocalBook() || BookModel.getInstance().isBookUpload())
        {
            chapter.setType(3);
        }
        else
        {
            chapter.setType(8);
        }

        return chapter;
    }

    /**
     * Sets the type of a non-plain current chapter and returns a code; a missing or plain chapter
     * or nav point returns 0 unchanged. In order: no network sets 7 and returns 0. An unexhausted
     * free BaoYue with login, or an unexhausted BaoYue, sets 5 and returns 2. A VIP chapter
     * needing purchase without vip 2 and payment 1 sets 5 and returns 1 with auto-buy, else sets 1
     * and returns 4. An unsubscribed, finished, non-CmRead book sets 12 and returns 5. Otherwise
     * it sets 5 and returns 2.
     */
    public int checkPayStatus()
    {
        TextChapter chapter = null;
        try
        {
            chapter = currentPage.lines.get(0).chapter;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (chapter == null)
        {
            return 0;
        }
        else if (chapter.isPlainType())
        {
            return 0;
        }

        NavPoint point = null;
        try
        {
            point = parser.getNavPoint(chapter.getChapterIndex());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (point == null)
        {
            return 0;
        }

        if (!PhoneUtil.isNetConnected(context))
        {
            chapter.setType(7);
            return 0;
        }

        if (BookModel.getInstance().hasBaoyueFreeId())
        {
            BookBaoYue baoYue = ManagerBook.getBaoYue(context,
                    PRISService.getInstance().getAccountId(),
                    BookModel.getInstance().getBaoyueFreeId());
            if (baoYue != null && !baoYue.isExhausted() && PRISService.getInstance().isLoggedIn())
            {
                chapter.setType(5);
                return 2;
            }
        }

        if (BookModel.getInstance().hasBaoyueId())
        {
            BookBaoYue baoYue = ManagerBook.getBaoYue(context,
                    PRISService.getInstance().getAccountId(), BookModel.getInstance().getBaoyueId());
            if (baoYue != null && !baoYue.isExhausted())
            {
                chapter.setType(5);

                return 2;
            }
        }

        if (BookModel.getInstance().isVip())
        {
            BookCatalog catalog = ManagerBook.getCatalogByChapter(context,
                    PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId(),
                    point.id);
            if (catalog != null)
            {
                point.payStatus = catalog.payStatus;
            }

            BookState bookState = ManagerBook.getBookState(context,
                    PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
            if (needsPurchase(point)
                    && (bookState == null || bookState.vip != 2 || bookState.payment != 1))
            {
                if (BookModel.getInstance().isAutoBuy())
                {
                    chapter.setType(5);
                    return 1;
                }
                else
                {
                    chapter.setType(1);

                    return 4;
                }
            }
        }

        if (!BookModel.getInstance().isSubscribed() && !BookModel.getInstance().isCmRead()
                && BookModel.getInstance().isFinished())
        {
            chapter.setType(12);
            return 5;
        }

        chapter.setType(5);

        return 2;
    }

    /**
     * Passed to drawDownloadingPage on every draw of a type 5 page; putTag and removeTag edit it
     * in place.
     */
    HashMap<String, String> tagMap = new HashMap<String, String>();

    public void putTag(String key, String value)
    {
        tagMap.put(key, value);
    }

    public void removeTag(String key)
    {
        tagMap.remove(key);
    }

    /**
     * The need-all text is chosen when the book is CmRead, or when getBookVip is not 1 and the
     * book is either finished or has getBookVip other than 0. For example, getBookVip 0 on an
     * unfinished book gives the single-chapter text, and the same book once finished gives the
     * need-all text.
     */
    public void updateNeedBuyText()
    {
        if (!((BookModel.getInstance().getBookVip() != 1
                && (BookModel.getInstance().isFinished() || BookModel.getInstance().getBookVip() != 0))
                || BookModel.getInstance().isCmRead()))
        {
            needBuyText = context.getString(R.string.book_special_page_need_buy);
        }
        else
        {
            needBuyText = context.getString(R.string.book_need_buy_all);
        }
    }

    /**
     * Changes the type only when the current chapter is non-plain and its title equals chapterId.
     */
    public void setChapterState(String chapterId, int type)
    {
        TextChapter chapter = currentPage.lines.get(0).chapter;
        if (!chapter.isPlainType() && chapter.getTitle().equals(chapterId))
            chapter.setType(type);
    }

    public void setSpecialFlagOne(boolean state)
    {
        specialFlagOne = state;
    }

    public boolean isSpecialFlagOne()
    {
        return specialFlagOne;
    }

    /**
     * True only on a type 1 page whose pageTypeOneRect, the rectangle handed to the charge page
     * drawer, contains the point.
     */
    public boolean hitTestTypeOne(float x, float y)
    {
        if (!currentPage.hasLines())
            return false;

        if (currentPage.getChapterType() != 1)
            return false;

        return pageTypeOneRect.contains(x, y);
    }

    public void setSpecialFlagThree(boolean state)
    {
        specialFlagThree = state;
    }

    public boolean isSpecialFlagThree()
    {
        return specialFlagThree;
    }

    public boolean hitTestTypeOneAlt(float x, float y)
    {
        if (!currentPage.hasLines())
            return false;

        if (currentPage.getChapterType() != 1)
            return false;

        return pageTypeOneAltRect.contains(x, y);
    }

    public void setSpecialFlagFour(boolean state)
    {
        specialFlagFour = state;
    }

    public boolean isSpecialFlagFour()
    {
        return specialFlagFour;
    }

    public boolean hitTestTypeTwo(float x, float y)
    {
        if (!currentPage.hasLines())
            return false;

        if (currentPage.getChapterType() != 2)
            return false;

        return pageTypeTwoRect.contains(x, y);
    }

    public void setSpecialFlagFive(boolean state)
    {
        specialFlagFive = state;
    }

    public boolean isSpecialFlagFive()
    {
        return specialFlagFive;
    }

    public boolean hitTestTypeTwoOrThree(float x, float y)
    {
        if (!currentPage.hasLines())
            return false;

        if (currentPage.getChapterType() != 2
                && currentPage.getChapterType() != 3)
            return false;

        return pageTypeTwoOrThreeRect.contains(x, y);
    }

    public void setSpecialFlagSix(boolean state)
    {
        specialFlagSix = state;
    }

    public boolean isSpecialFlagSix()
    {
        return specialFlagSix;
    }

    public boolean hitTestTypeSeven(float x, float y)
    {
        if (!currentPage.hasLines())
            return false;

        if (currentPage.getChapterType() != 7)
            return false;

        return pageTypeSevenRect.contains(x, y);
    }

    public void setSpecialFlagSeven(boolean state)
    {
        specialFlagSeven = state;
    }

    public boolean isSpecialFlagSeven()
    {
        return specialFlagSeven;
    }

    public boolean hitTestTypeTwelve(float x, float y)
    {
        if (!currentPage.hasLines())
            return false;

        if (currentPage.getChapterType() != 12)
            return false;

        return pageTypeTwelveRect.contains(x, y);
    }

    /**
     * Reports whether the current chapter is of plain type; a page without lines throws inside and
     * is reported as true.
     */
    public boolean isChapterLoaded()
    {
        boolean result = false;

        try
        {
            result = currentPage.lines.get(0).chapter.isPlainType();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            result = true;
        }

        return result;
    }
}
