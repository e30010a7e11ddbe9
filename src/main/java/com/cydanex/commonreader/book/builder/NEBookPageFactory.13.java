package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IGetChapterContentListener;
import com.cydanex.commonreader.IGetPageCountCallback;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.IPageCountHelp;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.BookNameIndex;
import com.cydanex.commonreader.book.model.ConfigSet;
import com.cydanex.commonreader.book.model.PageCountEntity;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.util.BookMarkCacher;
import com.cydanex.commonreader.log.NTLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Page factory that lays out chapters and feeds pages to the renderer. The nested recyclers keep a
 * window of pages: the vertical one tracks each page's start line and the horizontal one each
 * page's horizontal offset.
 */
public class NEBookPageFactory implements IBookPageFactory {
    private boolean useAltStyle;
    private boolean fromScroll;
    private String loadingText;
    private int loadingTextColor;
    private CssStyle defaultStyle;
    private IBookReadHelp readHelp;
    private INoteAndMarkHelp noteMarkHelper;
    private IPageCountHelp pageCountHelp;
    private IRenderPage renderPage;
    private ICurrentPageLoadFinishListener pageLoadListener;
    private String currentChapterId;
    int selectionStart;
    int selectionEnd;
    TagBeginPosition tagBeginPosition;
    private Paint textPaint;
    private boolean animating = false;
    /**
     * A zero-length array used only as a monitor. onChapterLoaded removes its task from
     * loadingTasks while holding it.
     */
    private Object[] chapterLoadLock = new Object[0];
    boolean drawLeftHandle = true;
    boolean drawRightHandle = true;
    boolean selectMode = false;
    boolean noteMode = false;
    /**
     * A value of -1 here and in bookmarkWordIndex means there is no bookmark position. Both must
     * be 0 or more before the bookmark is used.
     */
    private int bookmarkParagraphIndex = -1;
    private int bookmarkWordIndex = -1;
    /**
     * -1 means there is no cached progress. Only values above 0 are turned into a position.
     */
    private float cachedProgress = -1.0F;
    /**
     * While this is true, every background task in this class drops its result and does no
     * rendering.
     */
    private boolean isCountingPages = false;
    private Queue<String> pendingChapters = new LinkedList<>();
    private int columnIndex = 0;
    HashMap<String, String> attributeMap = new HashMap<>();
    private Context context;
    private BookTOCManager tocManager;
    private Paint titlePaint;
    private int textColor;
    private float paragraphSpacing;
    private float lineSpacing;
    private Paint backgroundPaint;
    private Paint linePaint;
    private Paint borderPaint;
    private Paint headerPaint;
    private Paint footerPaint;
    private boolean nightMode;
    private List<RectF> selectionRects;
    private Drawable backgroundDrawable;
    private Drawable bookmarkDrawable;
    private Map<String, LoadChapterTask> loadingTasks;
    private PrisDoublePageInfo currentDoublePage;
    private PrisDoublePageInfo nextDoublePage;
    private PrisDoublePageInfo nextDoublePage2;
    private BookMarkCacher bookMarkCacher;
    private ConfigSet configSet;
    private LruCache<String, Bitmap> bitmapCache;
    private Map<String, float[]> imageSizeCache;
    private BaseRecycle recycler;

    public final class VerticalRecycle extends BaseRecycle {
        public VerticalRecycle() {
            super();
        }

        @Override
        public Object getItem(int pos) {
            return getPage(pos);
        }

        @Override
        public void insertPageAt(PrisPageInfo newPage, int direction) {
            // Null pages, pages without lines or a first chapter, and an empty recycler are all
            // ignored.
            if (newPage != null && newPage.hasLines() && newPage.getFirstChapter() != null && pages.size() != 0) {
                int count = getSize();
                PrisTextChapter newChapter = newPage.getFirstChapter();
                String newChapterTitle = newChapter.getTitle();
                // Direction 0 swaps in a re-laid-out page. It keeps the scroll position of the
                // page with the same chapter index, page index and title.
                if (direction == 0) {
                    for (int i = 0; i < count; i++) {
                        PrisPageInfo currentPage = pages.get(i);
                        PrisTextChapter currentChapter = currentPage.getFirstChapter();
                        String currentTitle = currentChapter.getTitle();
                        // Two titles match when both are null or when they are equal strings.
                        boolean titleMatch = currentTitle == null && newChapterTitle == null
                                || currentTitle != null && currentTitle.equals(newChapterTitle);
                        if (currentChapter.getIndex() != newChapter.getIndex()
                                || currentPage.pageIndex != newPage.pageIndex || !titleMatch) {
                            continue;
                        }
                        // Integer.MIN_VALUE marks a start line that was never set, so it is not
                        // carried over.
                        if (currentPage.getStartLine() != Integer.MIN_VALUE) {
                            int offset = 0;
                            // Fixed pages carry one paragraphSpacing of shift. With a spacing of
                            // 12, an old fixed page at 300 and a new unfixed page give 288. If
                            // both pages are fixed, the shift is 0.
                            if (NEBookPageFactory.this.isPageFixed(currentPage)) {
                                offset = (int) (0 - NEBookPageFactory.this.paragraphSpacing);
                            }
                            if (NEBookPageFactory.this.isPageFixed(newPage)) {
                                offset = (int) (offset + NEBookPageFactory.this.paragraphSpacing);
                            }
                            newPage.setStartLine(currentPage.getStartLine() + offset);
                        }
                        break;
                    }
                    // Listeners are told about all count pages before the new page is added.
                    NEBookPageFactory.this.renderPage.notifyPagesChanged(0, count);
                    initPageInfo(newPage);
                    addPage(newPage);
                    return;
                }
                int end;
                int start;
                // The loop steps by -direction. Direction -1 walks from 0 up to count-1, and
                // direction 1 walks from count-1 down to 0.
                if (direction == -1) {
                    end = count;
                    start = 0;
                } else {
                    start = count - 1;
                    end = -1;
                }
                boolean found = false;
                int offset = 0;
                int firstMatch = start;
                for (int j = start; j != end; j -= direction) {
                    PrisPageInfo currentPage = pages.get(j);
                    PrisTextChapter currentChapter = currentPage.getFirstChapter();
                    String currentTitle = currentChapter.getTitle();
                    boolean matchTitle = currentTitle == null && newChapterTitle == null
                            || currentTitle != null && currentTitle.equals(newChapterTitle);
                    // Every page of the same chapter is overwritten in place with the new page.
                    // Each match moves offset one step against the direction.
                    if (currentPage == newPage) {
                        offset -= direction;
                        found = true;
                    } else if (currentChapter.getIndex() == newChapter.getIndex() && matchTitle) {
                        currentPage.copyFrom(newPage);
                        offset -= direction;
                        found = true;
                    } else if (!found) {
                        firstMatch -= direction;
                    }
                }
                if (found) {
                    // Choose which page gets initPageInfo. With direction -1 and all 3 of 3 pages
                    // matching, offset is 3, which equals count, so index 2 is used.
                    int index = offset < 0 || offset == count ? offset + direction : offset;
                    initPageInfo(pages.get(index));
                    NEBookPageFactory.this.renderPage.notifyPagesChanged(start, end);
                }
            }
        }

        /**
         * pos -1 prepends the previous page and pos == count appends the next page. Other in-range
         * positions return the stored page. Anything past count returns null.
         */
        public PrisPageInfo getPage(int pos) {
            int count = pages.size();
            PrisPageInfo pageInfo = null;
            // An empty recycler is seeded from the current double page, but only if its left page
            // has lines.
            if (count == 0) {
                if (NEBookPageFactory.this.currentDoublePage.leftPage.hasLines()) {
                    pageInfo = NEBookPageFactory.this.getCurrentPage2();
                    addPage(pageInfo);
                }
            } else if (pos < 0) {
                pageInfo = NEBookPageFactory.this.getPrevPage(pages.getFirst());
                addFirstPage(pageInfo);
            } else if (pos < count - 1) {
                pageInfo = pages.get(pos);
            } else if (pos == count - 1) {
                pageInfo = pages.getLast();
            } else if (pos == count) {
                pageInfo = NEBookPageFactory.this.getNextPage(pages.getLast());
                addLastPage(pageInfo);
            }
            return pageInfo;
        }

        @Override
        public int shiftPageOffset(int index, int offset) {
            // The vertical recycler moves the page's start line and reports back the whole offset
            // as consumed.
            PrisPageInfo page = NEBookPageFactory.this.recycler.getPageAt(index);
            page.setStartLine(page.getStartLine() + offset);
            return offset;
        }
    }

    public final class HorizontalRecycle extends BaseRecycle {
        public HorizontalRecycle() {
            super();
        }

        @Override
        public Object getItem(int pos) {
            return getPage(pos);
        }

        /**
         * Only direction 0 is handled here. Any other direction leaves the pages unchanged.
         */
        @Override
        public void insertPageAt(PrisPageInfo newPage, int direction) {
            if (newPage != null && newPage.hasLines() && newPage.getFirstChapter() != null && pages.size() > 0) {
                int count = getSize();
                PrisTextChapter newChapter = newPage.getFirstChapter();
                String newChapterTitle = newChapter.getTitle();
                if (direction == 0) {
                    for (int i = 0; i < count; i++) {
                        PrisPageInfo currentPage = pages.get(i);
                        PrisTextChapter currentChapter = currentPage.getFirstChapter();
                        String currentTitle = currentChapter.getTitle();
                        boolean titleMatch = currentTitle == null && newChapterTitle == null
                                || currentTitle != null && currentTitle.equals(newChapterTitle);
                        if (currentChapter.getIndex() != newChapter.getIndex()
                                || currentPage.pageIndex != newPage.pageIndex || !titleMatch) {
                            continue;
                        }
                        if (currentPage.getHorizontalOffset() != Integer.MIN_VALUE) {
                            newPage.setHorizontalOffset(currentPage.getHorizontalOffset());
                        }
                        break;
                    }
                    NEBookPageFactory.this.renderPage.notifyPagesChanged(0, count);
                    // A page whose offset is still unset enters the recycler at offset 0.
                    if (newPage.getHorizontalOffset() == Integer.MIN_VALUE) {
                        newPage.setHorizontalOffset(0);
                    }
                    addPage(newPage);
                    return;
                }
            }
        }

        // Builds a stand-in page from a placeholder chapter next to the given page's chapter
        private PrisPageInfo createPlaceholderPage(PrisPageInfo pageInfo) {
            // The placeholder chapter is created with -1003 and an empty title. Its index is one
            // below the neighbour's chapter index, but only when the neighbour has lines.
            PrisTextChapter chapter = NEBookPageFactory.this.createChapter(-1003, "", 0);
            if (pageInfo.hasLines()) {
                chapter.setIndex(pageInfo.getFirstChapter().getIndex() - 1);
            }
            return (PrisPageInfo) chapter.getPages().get(0);
        }

        public PrisPageInfo getPage(int pos) {
            int count = pages.size();
            PrisPageInfo pageInfo;
            if (count == 0) {
                pageInfo = NEBookPageFactory.this.getCurrentPage2();
                if (pageInfo != null && pageInfo.hasLines()) {
                    addPage(pageInfo);
                    return pageInfo;
                }
            } else {
                if (pos < 0) {
                    PrisPageInfo first = pages.getFirst();
                    pageInfo = NEBookPageFactory.this.getPrevPage(first);
                    // At the front, a placeholder is used whenever no previous page exists. At the
                    // end, it is used only if hasNextChapter says more follows.
                    if (pageInfo == null && first != null) {
                        pageInfo = createPlaceholderPage(first);
                    }
                    addFirstPage(pageInfo);
                    return pageInfo;
                }
                if (pos < count - 1) {
                    return pages.get(pos);
                }
                if (pos == count - 1) {
                    return pages.getLast();
                }
                if (pos == count) {
                    PrisPageInfo last = pages.getLast();
                    pageInfo = NEBookPageFactory.this.getNextPage(last);
                    if (pageInfo == null && NEBookPageFactory.this.hasNextChapter(last)) {
                        pageInfo = createPlaceholderPage(last);
                    }
                    addLastPage(pageInfo);
                    return pageInfo;
                }
            }
            // Reached for an empty recycler whose current page has no lines, and for pos beyond
            // count.
            return null;
        }

        @Override
        public int shiftPageOffset(int index, int offset) {
            // The horizontal recycler returns 0 even though it moved the page's offset.
            PrisPageInfo page = NEBookPageFactory.this.recycler.getPageAt(index);
            page.setHorizontalOffset(page.getHorizontalOffset() + offset);
            return 0;
        }
    }

    private static class TurnOverInfo {
        /**
         * A chapterIndex of -1 means there is nothing to turn to, and callers test for > -1.
         * Callers pass this value where showChapterAt takes the paragraph position.
         */
        private int chapterIndex = -1;
        private int offset = 0;
        private String chapterId = "";
    }

    private class GetPageContentCountListener implements IGetChapterContentListener {
        IGetPageCountCallback callback;

        public GetPageContentCountListener(String chapterId, IGetPageCountCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onChapterContentLoaded(final String chapterId, PrisTextChapter chapter) {
            // Nothing is counted while a count is already in progress, or when the chapter is
            // null.
            if (NEBookPageFactory.this.isCountingPages || chapter == null) {
                return;
            }
            // The thread pool executor lets counts for several chapters run in parallel instead of
            // on the serial default executor.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return countPages((PrisTextChapter[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    deliverCount((Integer) result);
                }

                protected Integer countPages(PrisTextChapter... chapters) {
                    int pageCount = 0;
                    try {
                        PrisTextChapter chapter = chapters[0];
                        if (chapter != null) {
                            NEBookPageFactory.this.formatChapter(chapter);
                            NEBookPageFactory.this.paginate(chapter);
                            pageCount = chapter.getPageCount();
                        }
                        // The count is saved together with configSet.copy(). If formatting throws,
                        // nothing is saved and the callback receives 0.
                        if (pageCountHelp != null) {
                            PageCountEntity pageCountEntity = new PageCountEntity();
                            pageCountEntity.setChapterId(chapterId);
                            pageCountEntity.setPageCount(pageCount);
                            pageCountEntity.setConfigSet(configSet.copy());
                            pageCountHelp.savePageCount(pageCountEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return pageCount;
                }

                protected void deliverCount(Integer integer) {
                    // This is checked again on the main thread because counting may have started
                    // while the work ran.
                    if (!NEBookPageFactory.this.isCountingPages && GetPageContentCountListener.this.callback != null) {
                        GetPageContentCountListener.this.callback.onPageCountResult(chapterId, integer, false);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PrisTextChapter[]{chapter});
        }

        @Override
        public boolean onChapterLoadFailed(String chapterId, int errorCode) {
            if (NEBookPageFactory.this.isCountingPages || callback == null) {
                return false;
            }
            // A failed load reports 15 with the error flag set. Every path returns false.
            callback.onPageCountResult(chapterId, 15, true);
            return false;
        }
    }

    static class BookNotePoint {
        int chapterIndex;
        int charOffset;
        int endOffset;
    }

    static class TagBeginPosition {
        String tagName;
        int beginParagraph;
        int beginWord;
        int beginLine;
        int beginOffset;
    }

    static class RelatedPosition {
        int lineStart;
        int charIndex;
    }

    class LoadImage extends AsyncTask {
        String imageSrc;
        boolean useCache;
        float imageWidth;
        float imageHeight;
        String chapterId;
        int imageIndex;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBitmapLoaded((Bitmap) result);
        }

        public LoadImage(String imageSrc, boolean useCache, float imageWidth, float imageHeight, String chapterId, int imageIndex) {
            this.imageSrc = imageSrc;
            this.useCache = useCache;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.chapterId = chapterId;
            this.imageIndex = imageIndex;
        }

        /**
         * useCache chooses between loading the image by source and rendering the source text at
         * the given size. Load failures, or a load attempted while counting, give null.
         */
        protected Bitmap loadBitmap(Void... voids) {
            Bitmap bitmap = null;
            if (!NEBookPageFactory.this.isCountingPages) {
                try {
                    bitmap = this.useCache ? readHelp.loadImage(this.imageSrc) :
                            readHelp.renderText(this.imageSrc, this.imageWidth, this.imageHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        protected void onBitmapLoaded(Bitmap result) {
            if (!NEBookPageFactory.this.isCountingPages && result != null) {
                try {
                    bitmapCache.put(this.imageSrc, result);
                    // Once a bitmap is cached, the stored size for that source is dropped.
                    imageSizeCache.remove(this.imageSrc);
                    if (NEBookPageFactory.this.isVerticalMode()) {
                        NEBookPageFactory.this.getChapterTitle(nextDoublePage.getChapterIndex());
                        currentDoublePage.leftPage.getFirstChapter().getTitle();
                        NEBookPageFactory.this.getChapterTitle(nextDoublePage2.getChapterIndex());
                        Iterator<PrisPageInfo> it = recycler.pages.iterator();
                        PrisPageInfo pageInfo;
                        // Find the first recycled page whose chapter title equals chapterId, or
                        // null if there is none. Chapter titles hold chapter ids here.
                        do {
                            if (!it.hasNext()) {
                                pageInfo = null;
                                break;
                            }
                            pageInfo = it.next();
                        } while (!this.chapterId.equals(pageInfo.getFirstChapter().getTitle()));

                        // Vertical mode redraws only when that page is the one the image belongs
                        // to. Horizontal mode redraws only when the image is on the current left
                        // page.
                        if (pageInfo != null && pageInfo.pageIndex == this.imageIndex) {
                            renderPage.refresh();
                        }
                    } else {
                        String chapterTitle = currentDoublePage.leftPage.getFirstChapter().getTitle();
                        int pageIndex = currentDoublePage.leftPage.pageIndex;
                        if (this.chapterId.equals(chapterTitle) && this.imageIndex == pageIndex) {
                            renderPage.refresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class LoadChapterTask extends AsyncTask {
        private int layoutWidth;
        private int layoutHeight;
        private float fontScale;
        private String bookId;
        private PrisTextChapter chapter;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChapter((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onChapterLoaded((PrisTextChapter) result);
        }

        public LoadChapterTask(String bookId, PrisTextChapter chapter) {
            this.bookId = bookId;
            this.chapter = chapter;
        }

        public int getChapterOffset() {
            // The chapter's state is reported as its offset.
            return this.chapter.getState();
        }

        public void setLayoutParams(int w, int h, float am) {
            this.layoutWidth = w;
            this.layoutHeight = h;
            this.fontScale = am;
        }

        protected PrisTextChapter loadChapter(Void... voids) {
            PrisTextChapter chapter = null;
            try {
                BookCatalog catalog = NEBookPageFactory.this.tocManager.getCatalog(this.bookId);
                chapter = this.chapter;
                // A single-paragraph chapter still in state -1000 whose first unit has a type from
                // 6 to 11 is moved to state -1002. Because of this, it gets no loading paragraph
                // below.
                if (chapter.getParagraphCount() == 1 && chapter.getState() == -1000) {
                    byte dataType = chapter.getParagraph(0).getUnit(NEBookPageFactory.this.useAltStyle).getType();
                    if (dataType == 6 || dataType == 7 || dataType == 8
                            || dataType == 9 || dataType == 10 || dataType == 11) {
                        chapter.setState(-1002);
                    }
                }
                // A chapter still in state -1000 gets a kind-42 paragraph showing loadingText.
                // defaultStyle is built only once, so later changes to loadingTextColor do not
                // reach it.
                if (chapter.getState() == -1000 && !TextUtils.isEmpty(NEBookPageFactory.this.loadingText)) {
                    PrisTextParagraph paragraph = new PrisTextParagraph(null);
                    paragraph.setKind((byte) 42);
                    if (NEBookPageFactory.this.defaultStyle == null) {
                        NEBookPageFactory.this.defaultStyle = new CssStyle((byte) 0);
                        NEBookPageFactory.this.defaultStyle.setColor(NEBookPageFactory.this.loadingTextColor);
                        NEBookPageFactory.this.defaultStyle.setAlign(1);
                    }
                    paragraph.setContentStyles(NEBookPageFactory.this.defaultStyle, NEBookPageFactory.this.defaultStyle);
                    paragraph.appendText(NEBookPageFactory.this.loadingText, NEBookPageFactory.this.defaultStyle, NEBookPageFactory.this.defaultStyle);
                    chapter.addParagraph(paragraph);
                }
                // The title is set to the chapter id. Other code finds chapters by comparing their
                // titles to chapter ids.
                chapter.setTitle(this.bookId);
                chapter.setIndex(catalog.index);
                // readHelp receives every paragraph before formatting starts.
                if (NEBookPageFactory.this.readHelp != null && NEBookPageFactory.this.readHelp.isSupported()) {
                    int count = chapter.getParagraphCount();
                    for (int i = 0; i < count; i++) {
                        NEBookPageFactory.this.readHelp.addParagraph(chapter.getParagraph(i));
                    }
                }
                // The order matters: format, paginate, lay out page offsets, attach notes, then
                // load marks for the chapter id.
                NEBookPageFactory.this.formatChapter(chapter);
                NEBookPageFactory.this.paginate(chapter);
                NEBookPageFactory.this.layoutPageOffsets(chapter, this.layoutWidth, this.layoutHeight, this.fontScale);
                NEBookPageFactory.this.attachNotes(chapter);
                if (!(NEBookPageFactory.this.bookMarkCacher == null || NEBookPageFactory.this.noteMarkHelper == null)) {
                    NEBookPageFactory.this.bookMarkCacher.loadMarks(NEBookPageFactory.this.noteMarkHelper, chapter.getTitle());
                }
            } catch (Exception e) {
                // Any failure while loading yields a null result.
                NTLog.error("NEBookPageFactory", "load chapter = " + this.bookId + " error:" + e.getMessage());
                chapter = null;
            }
            return chapter;
        }

        protected void onChapterLoaded(PrisTextChapter result) {
            // While pages are being counted, the result is ignored entirely, and the task is
            // neither removed nor cancelled.
            if (!NEBookPageFactory.this.isCountingPages) {
                boolean isLoadingTask;
                synchronized (NEBookPageFactory.this.chapterLoadLock) {
                    // Only a task that was still registered goes on to display its chapter. Any
                    // other task just clears a non-null result.
                    isLoadingTask = NEBookPageFactory.this.loadingTasks.remove(this.bookId) != null;
                }
                // A chapter with no pages is cleared. A null result still goes through and fails
                // the chapterValid check below.
                if (result == null || result.getPageCount() != 0) {
                    if (isLoadingTask) {
                        if (result != null && result.isPlaceholder()) {
                            NEBookPageFactory.this.prepareChapter(result);
                            NEBookPageFactory.this.notifyBookNames(result);
                        }
                        String currentTitle = NEBookPageFactory.this.getCurrentChapterName();
                        boolean chapterValid = result != null && result.isPlaceholder() && this.bookId != null;

                        boolean matches;
                        // Both branches test whether the loaded chapter is the current one. The
                        // second branch relies on chapterValid to ensure bookId is not null.
                        if (NEBookPageFactory.this.columnIndex == 0) {
                            matches = chapterValid && currentTitle != null && currentTitle.equals(this.bookId);
                        } else {
                            matches = chapterValid && this.bookId.equals(currentTitle);
                        }
                        // If this is not the current chapter, it may still fill an adjacent page
                        // or satisfy a pending turn-over. The view reloads if either one applies.
                        if (!matches) {
                            if (chapterValid) {
                                boolean shouldRender = NEBookPageFactory.this.loadAdjacentPage(this.bookId, result, NEBookPageFactory.this.getCurrentPage2());

                                TurnOverInfo turnInfo = NEBookPageFactory.this.resolveTurnOver(this.bookId, result);
                                if (turnInfo.chapterIndex > -1) {
                                    try {
                                        NEBookPageFactory.this.showChapterAt(NEBookPageFactory.this.getChapter(turnInfo.chapterId), turnInfo.chapterIndex, turnInfo.offset, false);
                                        shouldRender = true;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        shouldRender = true;
                                    }
                                }
                                if (shouldRender) {
                                    renderPage.reload();
                                }
                            }
                        } else {
                            int startOffset;
                            int paraIndex;
                            // startOffset holds the paragraph index and paraIndex holds the
                            // element index. By default both come from the current left page.
                            if (NEBookPageFactory.this.columnIndex == 0) {
                                startOffset = NEBookPageFactory.this.currentDoublePage.leftPage.getStartPosition().paragraphIndex;
                                paraIndex = NEBookPageFactory.this.currentDoublePage.leftPage.getStartPosition().elementIndex;
                            } else {
                                PrisPageInfo leftPage = NEBookPageFactory.this.currentDoublePage.leftPage;
                                startOffset = leftPage.getStartPosition().paragraphIndex;
                                paraIndex = leftPage.getStartPosition().elementIndex;
                            }
                            boolean showInitial = false;

                            // When reopening at the saved chapter, a bookmark takes priority, then
                            // cachedProgress if it is above 0. Afterwards both are reset along
                            // with the turn-over queue, so they apply only once.
                            if (NEBookPageFactory.this.currentChapterId != null && NEBookPageFactory.this.currentChapterId.equals(currentTitle)) {
                                if (NEBookPageFactory.this.bookmarkParagraphIndex < 0 || NEBookPageFactory.this.bookmarkWordIndex < 0) {
                                    if (NEBookPageFactory.this.cachedProgress > 0.0f) {
                                        int[] paraAndWord = NEBookPageFactory.this.locatePosition(this.bookId, NEBookPageFactory.this.cachedProgress, result);
                                        if (paraAndWord != null) {
                                            startOffset = paraAndWord[0];
                                            paraIndex = paraAndWord[1];
                                        }
                                    }
                                } else {
                                    startOffset = NEBookPageFactory.this.bookmarkParagraphIndex;
                                    paraIndex = NEBookPageFactory.this.bookmarkWordIndex;
                                    int paraCount = result.getParagraphCount();
                                    // The bookmark is clamped to the chapter. With 25 paragraphs,
                                    // paragraph 40 becomes 24. With 5 elements, element 9 becomes
                                    // 4, and with 0 elements it becomes 0.
                                    if (startOffset >= paraCount) {
                                        startOffset = paraCount - 1;
                                    }
                                    int elementCount = result.getParagraph(startOffset).getElementCount();
                                    if (paraIndex >= elementCount) {
                                        paraIndex = elementCount > 0 ? elementCount - 1 : 0;
                                    }
                                }
                                NEBookPageFactory.this.resetCachedState();
                                NEBookPageFactory.this.clearTurnOverQueue();
                                showInitial = true;
                            } else {
                                // For any other chapter, a pending turn-over replaces both the
                                // position and the chapter to show.
                                TurnOverInfo turnInfo = NEBookPageFactory.this.resolveTurnOver(this.bookId, result);
                                if (turnInfo.chapterIndex > -1) {
                                    showInitial = true;
                                    startOffset = turnInfo.chapterIndex;
                                    paraIndex = turnInfo.offset;
                                    result = NEBookPageFactory.this.getChapter(turnInfo.chapterId);
                                }
                            }
                            // The chapter is shown anyway once no chapters are pending or no loads
                            // remain.
                            if (!showInitial && (NEBookPageFactory.this.pendingChapters.isEmpty() || NEBookPageFactory.this.loadingTasks.isEmpty())) {
                                showInitial = true;
                            }
                            if (showInitial) {
                                try {
                                    NEBookPageFactory.this.showChapterAt(result, startOffset, paraIndex, false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The listener is told only after showChapterAt was attempted,
                                // even if it threw.
                                pageLoadListener.onCurrentPageLoadFinished();
                            }
                        }
                    } else if (result != null) {
                        result.clear();
                    }
                } else {
                    result.clear();
                }
                cancel(true);
            }
        }
    }

    class SetValidBookNamesTask extends AsyncTask {
        private String chapterId;
        private List<String> validNames;

        @Override
        protected Object doInBackground(Object[] params) {
            return markValidNames((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onMarked((Boolean) result);
        }

        public SetValidBookNamesTask(String chapterId, List<String> validNames) {
            this.chapterId = chapterId;
            this.validNames = validNames;
        }

        /**
         * Names found in validNames are marked valid. Names are never set back to invalid. Returns
         * false while counting or when the chapter is not loaded.
         */
        protected Boolean markValidNames(Void... volumes) {
            if (NEBookPageFactory.this.isCountingPages) {
                return false;
            }
            PrisTextChapter chapter = NEBookPageFactory.this.getChapter(this.chapterId);
            if (chapter == null) {
                return false;
            }
            for (BookNameIndex index : chapter.getNameIndexes()) {
                if (this.validNames.contains(index.name)) {
                    index.valid = true;
                }
            }
            return true;
        }

        protected void onMarked(Boolean successful) {
            if (!NEBookPageFactory.this.isCountingPages && successful) {
                try {
                    String currentChapterName = NEBookPageFactory.this.getCurrentChapterName();
                    // Only the chapter currently shown needs redrawing.
                    if (this.chapterId.equals(currentChapterName)) {
                        renderPage.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
