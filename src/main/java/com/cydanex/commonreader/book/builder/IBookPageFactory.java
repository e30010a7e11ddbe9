/*
 * Defines the contract for the object that lays out a Book into pages and draws them. It receives
 * the book, notes, search info and several host-side helper objects through setters, takes many
 * typographic and display settings, turns pages and answers hit tests at float screen coordinates,
 * and exposes progress, page counts and layout rectangles. Drawing goes into a caller-supplied
 * Canvas. The interface holds no state, and no order of calls is fixed by it.
 */
package com.cydanex.commonreader.book.builder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IGetPageCountCallback;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.IPageCountHelp;
import com.cydanex.commonreader.IShowBookNameHelp;
import com.cydanex.commonreader.ITypefaceHelp;
import com.cydanex.commonreader.ImageInfo;
import com.cydanex.commonreader.book.model.Book;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.PageCountEntity;
import com.cydanex.commonreader.book.model.PositionInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.cydanex.commonreader.book.model.TurnPageProbe;
import com.cydanex.commonreader.book.util.PageCountManager;
import com.cydanex.commonreader.view.Recycle;

import java.util.List;

public interface IBookPageFactory {

    Bitmap getBackgroundBitmap();

    /**
     * Header, footer and content areas come back as integer Rects, separate from the float
     * rectangle passed to setPageRect.
     */
    Rect getHeaderRect();

    String getChapterTitle();

    boolean isNightMode();

    ImageInfo getCurrentImage();

    List<ImageInfo> getImageList();

    void clearSelection();

    String getSearchKeyword();

    Rect getFooterRect();

    Rect getContentRect();

    int getCurrentPage();

    void invalidatePage();

    void recycleBitmaps();

    void prepareNextPage();

    void resetState();

    void saveState();

    int getBatteryLevel();

    int getCurrentPageNo();

    Bitmap getPageBitmap();

    int getCurrentPageStatus();

    float getScrollOffset();

    void startAnimation();

    /**
     * Both progress getters return BookProgress, the same type that setReadProgress accepts.
     */
    BookProgress getReadProgress();

    BookProgress getLastProgress();

    List<PageCountEntity> getPageCountEntries();

    int getLastPageIndex();

    float getTextScale();

    void setTextScale(float scale);

    /**
     * Takes a focus point alongside the scale, unlike setTextScale, which takes the scale alone.
     */
    void applyZoom(float scale, float focusX, float focusY);

    void setPageRect(float left, float top, float right, float bottom);

    /**
     * Returns nothing, so any outcome of the probe can only reach the caller through the
     * TurnPageProbe argument or later queries.
     */
    void probeTurnPage(float x, float y, TurnPageProbe turnPageProbe);

    void setBrightness(float brightness, boolean enabled);

    void setPageIndex(int index);

    void setSelection(int start, int end);

    void setBackground(Bitmap bitmap);

    void drawPage(Canvas canvas);

    void setPageDrawable(Drawable drawable);

    void setReadProgress(BookProgress bookProgress);

    /**
     * Each helper setter here takes one host-side interface; these are the channels through which
     * the factory reaches app services such as chapter loading, notes, page counts, book names and
     * typefaces.
     */
    void setReadHelper(IBookReadHelp iBookReadHelp);

    void setNoteHelper(INoteAndMarkHelp iNoteAndMarkHelp);

    void setPageCountHelper(IPageCountHelp iPageCountHelp);

    void setBookNameHelper(IShowBookNameHelp iShowBookNameHelp);

    void setTypefaceHelper(ITypefaceHelp iTypefaceHelp);

    void setBook(Book book);

    void setBookNote(BookNote bookNote);

    /**
     * Takes the flag as a byte, so a caller passing an int constant needs a cast.
     */
    void setPageInfoFlag(PrisPageInfo prisPageInfo, byte flag);

    void setPageInfoOffset(PrisPageInfo prisPageInfo, float offset);

    void setSearchInfo(TextSearchInfo textSearchInfo);

    void setPageCountManager(PageCountManager pageCountManager);

    void loadChapter(String chapterId);

    /**
     * The count arrives through the IGetPageCountCallback rather than a return value.
     */
    void countPages(String chapterId, IGetPageCountCallback callback);

    void setTextSizeFor(String key, float size);

    void setChapterState(String chapterId, int state);

    /**
     * Lays out a chapter given by id, with an index and a start..end range; the two booleans are
     * passed as forward and refresh.
     */
    void layoutPage(String chapterId, int index, int start, int end, boolean forward, boolean refresh);

    void setOption(String key, boolean value);

    void setAutoPaging(boolean enabled);

    boolean isInsidePage(float x, float y);

    boolean selectAdjacentPageWord(boolean currentPage, int direction);

    int getOffsetY();

    void rebuildLayout();

    PointF getTouchPoint();

    /**
     * Pairs with getSegmentLengthInParagraph. Both are read from the same factory state, so query
     * them together when the page may change.
     */
    int getSegmentLengthOnPage();

    int getSegmentLengthInParagraph();

    void clearPendingNote();

    void clearHighlightNote();

    void resetParagraphRef();

    Recycle getRecycler();

    void onPageSettled();

    void onPageDetached();

    float getLineSpacing();

    void setLineSpacing(float spacing);

    void setColorIndex(int index);

    void setSegmentRange(int from, int to);

    void setForeground(Bitmap bitmap);

    boolean drawSelection(Canvas canvas);

    void setWatermark(Drawable drawable);

    void setAuthor(String author);

    void setBold(boolean bold);

    boolean hitTestLink(float x, float y);

    BookNote getCurrentNote();

    PrisTextChapter getChapterAt(float x, float y);

    void setVerticalSpacing(float spacing);

    void setMaxLines(int maxLines);

    void setOverlay(Drawable drawable);

    void setBookId(String bookId);

    void setUnderline(boolean underline);

    boolean drawBookmarks(Canvas canvas);

    /**
     * The coordinate lookups getCharIndexAt, getLineAt, getPageAt, getOffsetAt and getWordAt all
     * take float x, y and return an int or word for that point.
     */
    int getCharIndexAt(float x, float y);

    int indexOfChapter(String chapterId);

    PositionInfo getPosition();

    void setLetterSpacing(float spacing);

    void setStrokeWidth(int width);

    void setCover(Drawable drawable);

    void setAntiAlias(boolean antiAlias);

    void clearCache();

    void setItalic(boolean italic);

    void setParagraphSpacing(float spacing);

    boolean isOnLink(float x, float y);

    void setIndent(int indent);

    void release();

    void updateLoading(boolean loading);

    void setHeight(float height);

    String getWordAt(float x, float y);

    void setTextColor(int color);

    float getProgressRatio();

    int getLineAt(float x, float y);

    int getMode(boolean flag);

    /**
     * Left and top margins take floats while right and bottom margins take ints, so fractional
     * values are accepted on only two sides.
     */
    void setLeftMargin(float margin);

    void setRightMargin(int margin);

    void nextPage();

    void setAutoHyphenate(boolean value);

    void setTopMargin(float margin);

    int getPageAt(float x, float y);

    void setBottomMargin(int margin);

    String getBookTitle();

    void setDrawRightHandle(boolean value);

    void setHorizontalScale(float scale);

    void scrollBy(float dx, float dy);

    void setAlignMode(int mode);

    int getCurrentIndex();

    void setUseTypeface(boolean use);

    void setWordSpacing(float spacing);

    boolean isStatusPageAt(float x, float y);

    void setHighlightColor(int color);

    boolean hasNextPage();

    void setAnimating(boolean animating);

    void setTextIndent(float indent);

    int getOffsetAt(float x, float y);

    void setLayoutMode(int mode);

    boolean hasPrevPage();

    void setCoverMode(boolean coverMode);

    int quantize(float value);

    void setPageStyle(int style);

    boolean isLoading();

    void setLoading(boolean loading);

    void setFrameRate(int rate);

    void requestRender();

    String nextTextSegment(boolean fromStart);

    void setPageSpeed(int speed);

    void onBookOpened();

    void setDisableWaitScreen(boolean disable);

    void setSpeed(int speed);

    boolean isPaused();

    void setThreshold(int threshold);

    boolean isReady();

    void setTimeout(int timeout);

    boolean isDirty();

    boolean isTouchOnSelection(float x, float y);

    boolean isDrawing();

    void setDensity(int density);

    boolean isLastPageReached();

    void setOpacity(int opacity);

    /**
     * Width, height and maximum width come back as int, while setHeight takes a float.
     */
    int getWidth();

    int getHeight();

    int getMaxWidth();

    void invalidateAll();

    String getFontName();

    Rect getBounds();
}
