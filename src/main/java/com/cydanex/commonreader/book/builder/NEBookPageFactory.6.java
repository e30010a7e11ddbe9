package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.R;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.util.BookUtils;
import com.cydanex.commonreader.book.util.CacheManager;
import com.cydanex.commonreader.log.NTLog;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class NEBookPageFactory implements IBookPageFactory {
    private Context context;
    private PrisDoublePageInfo currentDoublePage;
    private int pageWidth, pageHeight;
    private float contentWidth;
    private float contentHeight;
    private float leftMargin;
    private float paragraphSpacing;
    private float touchX;
    private float touchY;
    private Paint textPaint;
    private Paint hyphenPaint;
    private Paint linePaint;
    private int backgroundColor2;
    private Drawable backgroundDrawable;
    private Paint textPaint2;
    private Drawable adDrawable;
    private Bitmap backgroundBitmap2;
    private boolean enabled;
    private boolean isLoaded = false;
    private boolean magnifierEnabled = false;
    private Path clipPath = new Path();//裁剪区域
    private Matrix magnifierMatrix = new Matrix();
    /**
     * A zero-length array serves only as the lock object for loadingTasks lookups.
     */
    private Object[] chapterLoadLock = new Object[0];
    private CacheManager<String, PrisTextChapter> chapterCache;
    private Map<String, LoadChapterTask> loadingTasks;
    boolean autoHyphenate = true;
    boolean drawRightHandle = true;
    boolean animating = false;
    boolean coverMode = false;
    int markStart;
    int markEnd;
    TagBeginPosition tagBeginPosition;
    /**
     * -1 marks no bookmark position. resetBookmarkState restores this.
     */
    private int bookmarkParagraphIndex = -1;
    private int bookmarkWordIndex = -1;
    /**
     * -1 marks no cached progress.
     */
    private float cachedProgress = -1f;
    private List<RectF> selectionRects;
    private Map<RectF, String> linkRegions = new HashMap<>();
    private Queue<String> pendingChapters = new LinkedList<>();
    private int loadingCount = 0;
    private IBookReadHelp readHelp;
    private IRenderPage renderPage;
    private BaseRecycle recycler;
    private int columnIndex = 0;
    private BookTOCManager tocManager;
    private String currentChapterId;

    private PrisTextChapter getAdjacentChapter(PrisTextChapter chapter, int direction) {
        PrisTextChapter target;
        if (chapter == null) {
            target = null;
        } else {
            boolean backward;
            // Only -1 means backward. Every other value moves forward.
            if (direction == -1) {
                backward = true;
            } else {
                backward = false;
            }
            int index;
            if (backward) {
                index = chapter.getPreviousIndex(true);
            } else {
                index = chapter.getNextIndex(true);
            }
            // Split chapters are looked up by the stored previous or next position. Whole chapters
            // are looked up by chapter index, or the next chapter index when moving forward.
            target = chapter.isSplit()
                    ? findChapterAt(index, backward ? chapter.getPreviousPosition() : chapter.getNextPosition(), false)
                    : findChapterAt(backward ? chapter.getChapterIndex() : chapter.getChapterIndex() + 1, index, backward);
        }
        return target;
    }

    private PrisTextChapter loadChapter(BookCatalog catalog, boolean reload) {
        PrisTextChapter chapter = null;
        if (catalog != null) {
            // A reload drops the cached chapter and always loads again instead of reading the
            // cache.
            if (reload) {
                chapterCache.remove(catalog.name);
            } else {
                chapter = getCachedChapter(catalog.name);
            }
            if (chapter == null) {
                synchronized (chapterLoadLock) {
                    LoadChapterTask task = loadingTasks.get(catalog.name);
                    // If a load for this chapter name is already running, its result is used and
                    // no second load is started.
                    if (task != null) {
                        return createChapter(task.getResult(), catalog.name, catalog.index);
                    }
                }
                int result = readHelp.loadChapterContent(catalog.name, chapterContentListener);
                // A load result of 0 is passed on as -1003.
                chapter = createChapter(result == 0 ? -1003 : result, catalog.name, catalog.index);
            }
        }
        return chapter;
    }

    private void resetTurnOver() {
        // Clears the queue and the page count together, so a later computeTurnOver starts fresh.
        pendingChapters.clear();
        loadingCount = 0;
    }

    /**
     * Advances a turn-over across queued chapters: pendingChapters holds chapter ids in reading
     * order and loadingCount the pages still to move back from the end. With 10 pages and
     * loadingCount 3 the target is page 7. With loadingCount 12 it becomes 2 and the search
     * continues in the next queued chapter.
     */
    private TurnOverInfo computeTurnOver(String chapterId, PrisTextChapter chapter) {
        TurnOverInfo info = new TurnOverInfo();
        info.chapterId = chapterId;
        // A chapter that is not at the head of the queue leaves the state untouched and gets the
        // defaults of TurnOverInfo. chapterId must not be null.
        if (chapterId.equals(pendingChapters.peek())) {
            pendingChapters.poll();
            if (loadingCount > 0) {
                int pageIndex = chapter.getPageCount() - loadingCount;
                if (pageIndex >= 0) {
                    loadingCount = 0;
                    pendingChapters.clear();
                    info.chapterIndex = ((PrisPageInfo) chapter.getPages().get(pageIndex)).getPosition().chapterStart;
                    info.offset = ((PrisPageInfo) chapter.getPages().get(pageIndex)).getPosition().offset;
                } else {
                    // The target page lies in a following chapter: continue with the next queued one.
                    loadingCount -= chapter.getPageCount();
                    String nextChapterId = pendingChapters.peek();
                    // The next chapter is only taken from the cache. If it is not cached, info
                    // keeps chapterIndex -1 and the remaining count stays for a later call.
                    PrisTextChapter nextChapter = chapterCache.get(nextChapterId);
                    if (nextChapter != null) {
                        info = computeTurnOver(nextChapterId, nextChapter);
                    }
                }
            } else {
                pendingChapters.clear();
            }
        }
        return info;
    }

    private String getCatalogTitle(PrisTextChapter chapter) {
        String title = "";
        try {
            title = tocManager.getCatalog(chapter.getChapterIndex()).title;
        } catch (Exception e) {}
        return title;
    }

    private void resetBookmarkState() {
        currentChapterId = null;
        bookmarkParagraphIndex = -1;
        bookmarkWordIndex = -1;
        cachedProgress = -1.0F;
    }

    // Assigns each line its vertical position, starting at the top spacing.
    private void layoutLines(List<PrisTextLine> lines) {
        int i = 0;
        int size = lines.size();
        float total = 0.0F;
        for (int index = 0; index < size; index++) {
            PrisTextLine line = lines.get(index);
            if (line.owner.getParagraph(line.paragraphIndex).getType() == 41) {
                total = (total > 0.0F ? line.height : 0.0F) + total;
            } else {
                float lineHeight = (total > 0.0F ? line.getSpacingBefore() : line.getFirstSpacingBefore()) + line.height;
                total = (index < size - 1 ? line.getSpacingAfter() : line.getLastSpacingAfter()) + lineHeight + total;
            }
        }
        float y = paragraphSpacing;
        for (; i < size; i++) {
            PrisTextLine line = lines.get(i);
            // A type 41 line gets no spacing. It only advances y once something has been placed
            // below the top spacing, so at the top of the page it takes no height.
            if (line.owner.getParagraph(line.paragraphIndex).getType() == 41) {
                line.y = y;
                y = y - paragraphSpacing > 0.0F ? line.height + 0.0F + y : y;
            } else {
                float top;
                // The first line on the page uses its first spacing-before, and every later line
                // uses the normal one. Example: top spacing 20, spacing-before 0, height 30,
                // spacing-after 10 gives y 20, and the next line starts at 60.
                if (y - paragraphSpacing == 0.0F) {
                    top = y + line.getFirstSpacingBefore();
                } else {
                    top = y + line.getSpacingBefore();
                }
                line.y = top;
                float bottom = top + line.height;
                y = line.getSpacingAfter() + bottom + 0.0F;
            }
        }
    }

    @Override
    public boolean hitTestLink(float x, float y) {
        boolean found = false;
        try {
            // In the first column x and y are ignored and only the first page counts. A status of
            // -1000 means no hit.
            if (columnIndex == 0) {
                if (currentDoublePage != null && currentDoublePage.hasFirstPage()) {
                    found = (currentDoublePage.firstPage.getStatus() != -1000);
                }
            } else {
                PrisPageInfo pageInfo = getPageAt2(x, y);
                if (pageInfo != null && pageInfo.isValid()) {
                    found = pageInfo.getStatus() != -1000;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    @Override
    public PrisTextChapter getChapterAt(float x, float y) {
        if (columnIndex == 0) {
            if (currentDoublePage != null && currentDoublePage.hasFirstPage()) {
                return currentDoublePage.firstPage.getChapter();
            } else {
                return null;
            }
        } else {
            PrisPageInfo pageInfo = getPageAt2(x, y);
            if (pageInfo != null && pageInfo.isValid()) {
                return pageInfo.getChapter();
            } else {
                return null;
            }
        }
    }

    @Override
    public int getMaxWidth() {
        if (currentDoublePage != null && currentDoublePage.hasFirstPage()) {
            return currentDoublePage.firstPage.getStatus();
        } else {
            // Without a first page this returns -1004 instead of a page status.
            return -1004;
        }
    }

    private String getCurrentChapterName() {
        String chapterName = null;
        try {
            int chapterIndex = currentDoublePage.getChapterIndex();
            // A custom page whose chapter exists has an empty name. Any failure leaves null, while
            // getChapterTitle returns "".
            if (currentDoublePage.isCustom() && getChapter(chapterIndex) != null) {
                chapterName = "";
            } else {
                BookCatalog catalog = tocManager.getCatalog(chapterIndex);
                chapterName = catalog.name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterName;
    }

    private String getChapterTitle(int index) {
        String title = "";
        try {
            BookCatalog catalog = tocManager.getCatalog(index);
            title = catalog.name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public String getBookTitle() {
        String title = "";
        try {
            int chapterIndex = currentDoublePage.getChapterIndex();
            if (currentDoublePage.isCustom() && getChapter(chapterIndex) != null) {
                // For custom pages the title is the chapter index as text.
                title = String.valueOf(chapterIndex);
            } else {
                BookCatalog catalog = tocManager.getCatalog(chapterIndex);
                if (readHelp.isCustomChapter()) {
                    title = readHelp.getChapterName(catalog.name, new Object[]{currentDoublePage.firstPage.getChapter(), currentDoublePage.firstPage.getPosition().chapterStart});
                } else {
                    title = catalog.name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public int getCurrentIndex() {
        // Stays -1 when the catalog or current page cannot be read.
        int index = -1;
        try {
            BookCatalog catalog = tocManager.getCatalog(currentDoublePage.getChapterIndex());
            if (readHelp.isCustomChapter()) {
                index = readHelp.getChapterIndex(catalog.name, currentDoublePage.firstPage.getChapter(), currentDoublePage.firstPage.getPosition().chapterStart);
            } else {
                index = catalog.index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    public int getPageChapterIndex(PrisPageInfo pageInfo) {
        try {
            if (pageInfo.isValid()) {
                BookCatalog catalog = tocManager.getCatalog(pageInfo.getChapter().getChapterIndex());
                if (readHelp.isCustomChapter()) {
                    return readHelp.getChapterIndex(catalog.name, pageInfo.getChapter(), pageInfo.getPosition().chapterStart);
                }
                // The custom-chapter path returns before this null check. A null catalog there
                // throws and ends as -1.
                if (catalog != null) {
                    return catalog.index;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    private static class TurnOverInfo {
        /**
         * -1 marks a turn-over that did not find its target page.
         */
        private int chapterIndex = -1;
        private int offset = 0;
        private String chapterId = "";
    }

    @Override
    public void drawPage(Canvas canvas) {
        try {
            Canvas canvas2 = canvas;
            if (magnifierEnabled && isLoaded) {
                // With the magnifier on, the page is first rendered into backgroundBitmap2, so the
                // full view and the enlarged lens come from the same image.
                canvas2 = new Canvas(backgroundBitmap2);
                canvas2.setDrawFilter(canvas.getDrawFilter());
            }
            linkRegions.clear();
            drawPagePlainLayer(canvas2, currentDoublePage.firstPage, currentDoublePage);
            if (magnifierEnabled && isLoaded && !backgroundBitmap2.isRecycled()) {
                int radius = BookUtils.dip2px(context, 56f);
                clipPath.addCircle(radius, radius, radius, Path.Direction.CW);
                magnifierMatrix.setScale(1.1f, 1.1f);
                textPaint.setColor(context.getResources().getColor(R.color.reader_sdk_book_magnify_edge_color));
                textPaint.setAntiAlias(true);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(3);
                textPaint.setAlpha(80);
                canvas.drawBitmap(backgroundBitmap2, 0, 0, null);
                float topY = touchY - radius - context.getResources().getDimension(R.dimen.reader_sdk_book_magnify_margin_top);
                // When the lens would start at or above the top edge, it is moved down by the
                // margin instead of up.
                if (topY <= 0f) {
                    topY = touchY - radius + context.getResources().getDimension(R.dimen.reader_sdk_book_magnify_margin_top);
                }
                canvas.translate(touchX - radius - context.getResources().getDimension(R.dimen.reader_sdk_book_magnify_margin_left), topY);
                canvas.drawCircle(radius, radius, radius + 2, textPaint);
                canvas.clipPath(clipPath);
                // After moving to the lens origin, this shift maps the touch point, scaled by 1.1,
                // onto the lens centre (radius, radius). With touchX 100 the scaled point is 110
                // and the shift is radius - 110.
                canvas.translate(radius - touchX * 1.1f, radius - touchY * 1.1f);
                canvas.drawBitmap(backgroundBitmap2, magnifierMatrix, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.error("NEBookPageFactory", "onDraw err = " + e.getMessage());
        }
    }

    private void drawPageLayer(Canvas canvas, PrisPageInfo pageInfo, PrisDoublePageInfo doublePageInfo) {
        drawPageWithOptions(canvas, pageInfo, doublePageInfo, false, true);
    }


    private void drawPagePlainLayer(Canvas canvas, PrisPageInfo pageInfo, PrisDoublePageInfo doublePageInfo) {
        drawPageWithOptions(canvas, pageInfo, doublePageInfo, false, false);
    }

    private void drawPageWithOptions(Canvas canvas, PrisPageInfo pageInfo, PrisDoublePageInfo doublePageInfo, boolean paintOnly, boolean trackLinks) {
        PrisPageInfo pageInfo2;
        PrisDoublePageInfo doublePageInfo2;
        PrisPageInfo pageInfo3;
        if (canvas != null) {
            if (pageInfo == null) {
                // A null page falls back to the current first page and its double page.
                pageInfo2 = currentDoublePage.firstPage;
                doublePageInfo2 = currentDoublePage;
            } else {
                pageInfo2 = pageInfo;
                doublePageInfo2 = doublePageInfo;
            }
            fillBackground(canvas);
            if (isVerticalMode()) {
                drawPages(canvas, paintOnly, true);
                int snapshot = 0;
                if (isPageTurnable(currentDoublePage.firstPage)) {
                    snapshot = canvas.save();
                    canvas.clipRect(0, paragraphSpacing, pageWidth, paragraphSpacing + contentHeight);
                }
                renderPage.draw(canvas);
                // save() returns at least 1, so 0 means the content clip was not applied yet. The
                // handles are always drawn inside the content band. Only turnable pages also clip
                // renderPage.
                if (snapshot == 0) {
                    snapshot = canvas.save();
                    canvas.clipRect(0, paragraphSpacing, pageWidth, paragraphSpacing + contentHeight);
                }
                drawHandles(canvas);
                if (snapshot > 0) {
                    canvas.restoreToCount(snapshot);
                    return;
                }
                return;
            }
            // The recycler's instance of the page is drawn when it holds one.
            int pageIndex = recycler.indexOfPage(pageInfo2);
            if (pageIndex > -1) {
                pageInfo3 = recycler.getPageAt(pageIndex);
            } else {
                pageInfo3 = pageInfo2;
            }
            if (trackLinks) {
                drawPageContent(canvas, pageInfo3, 0, leftMargin, contentWidth, doublePageInfo2, paintOnly, true, true);
            } else {
                drawPage(canvas, pageInfo3, 0, leftMargin, contentWidth, doublePageInfo2, paintOnly);
                renderPage.draw(canvas);
            }
            drawHandles(canvas);
        }
    }


    private void fillBackground(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(backgroundColor2);
        }
    }


    private float drawLines(Canvas canvas, List<PrisTextLine> lines, int start, float left, float top, boolean isVertical) {
        // A null list draws an empty range.
        return drawLineRange(canvas, lines, start, 0, lines == null ? 0 : lines.size(), left, top, isVertical);
    }

    private float drawLineRange(Canvas canvas, List<PrisTextLine> lines, int start, int from, int end, float left, float top, boolean isVertical) {
        // paragraphSpacing is passed as the top spacing of the range.
        float height = paragraphSpacing;
        return drawTextLines(canvas, lines, start, from, end, left, top, isVertical, height);
    }


    private float drawVisibleLines(Canvas canvas, List<PrisTextLine> lines, int start, float left, float top, boolean isVertical, float offset, float visibleHeight, int startLine, boolean fillScreen) {
        float drawn = 0f;
        if (lines != null && !lines.isEmpty()) {
            int rendered = 0;
            int visibleStart;
            // A negative startLine walks back from the last line and counts every line whose
            // bottom still reaches the offset. It stops at the first line that ends above it.
            if (startLine < 0) {
                // Count the lines at the end of the list whose bottom reaches the offset.
                visibleStart = lines.size();
                for (int i = lines.size() - 1; i >= 0; i--) {
                    PrisTextLine candidate = lines.get(i);
                    PrisTextParagraph paragraph = candidate.owner.getParagraph(candidate.paragraphIndex);
                    float advance = candidate.height;
                    // A standalone paragraph of type 10 is counted as a full page high.
                    if (paragraph.isStandalone() && paragraph.getType() == 10) {
                        advance = pageHeight;
                    }
                    float lineBottom = candidate.y + advance + candidate.getSpacingAfter();
                    if (lineBottom < offset) {
                        break;
                    }
                    rendered++;
                    visibleStart--;
                }
            } else {
                // Find the first line below the offset and count the lines that fit the visible height.
                visibleStart = -1;
                float baseline = Math.abs(offset);
                int passed = 0;
                for (PrisTextLine line : lines) {
                    float lineBottom = line.y + line.height + line.getSpacingAfter();
                    if (visibleStart == -1) {
                        if (!(lineBottom >= baseline)) {
                            passed++;
                            continue;
                        }
                        visibleStart = passed;
                    }
                    rendered++;
                    // Once a line ends past the visible height it is the last one. With fillScreen
                    // it is dropped, so only whole lines are drawn. Example: baseline 100,
                    // visibleHeight 500, bottom 620 gives remaining 20. A bottom exactly at the
                    // edge stays included.
                    float remaining = lineBottom - baseline - visibleHeight;
                    if (remaining > 1.0E-7f) {
                        if (fillScreen) {
                            rendered--;
                        }
                        break;
                    }
                    if (Math.abs(remaining) < 1.0E-7f) {
                        break;
                    }
                }
            }
            // If no line reaches the baseline, visibleStart stays -1 and rendered stays 0.
            drawn = drawTextLines(canvas, lines, start, visibleStart, rendered, left, top, isVertical, offset);
        }
        return drawn;
    }

}
