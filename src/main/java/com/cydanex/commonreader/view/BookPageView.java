package com.cydanex.commonreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.cydanex.commonreader.BookCatalogEntry;
import com.cydanex.commonreader.BookOpenUnFinishedException;
import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.IActionListener;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.IPageCountHelp;
import com.cydanex.commonreader.IShowBookNameHelp;
import com.cydanex.commonreader.ISpeakHelp;
import com.cydanex.commonreader.ITypefaceHelp;
import com.cydanex.commonreader.ImageInfo;
import com.cydanex.commonreader.book.builder.ICurrentPageLoadFinishListener;
import com.cydanex.commonreader.book.builder.IRenderPage;
import com.cydanex.commonreader.book.builder.NEBookPageFactory;
import com.cydanex.commonreader.book.model.Book;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.Mark;
import com.cydanex.commonreader.book.model.PositionInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.cydanex.commonreader.book.model.TurnPageProbe;
import com.cydanex.commonreader.view.pageanimation.CurlPageAnimation;
import com.cydanex.commonreader.view.pageanimation.NonePageAnimation;
import com.cydanex.commonreader.view.pageanimation.PageAnimation;
import com.cydanex.commonreader.view.pageanimation.ShiftPageAnimation;
import com.cydanex.commonreader.view.pageanimation.SlidePageAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Renders the pages of NEBookPageFactory: the page on screen is drawn by the factory, turned with
 * the page animations, and the pages of special chapter states get the views of the host's
 * ViewAdapter, which LayoutManager places over the page window.
 */
public class BookPageView extends ViewGroup {
    /** Page animations of setPageAnimation. */
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_CURL = 1;
    public static final int ANIMATION_SLIDE = 2;
    public static final int ANIMATION_SHIFT = 3;

    private final NEBookPageFactory factory;
    private final LayoutManager layoutManager = new LayoutManager();
    private final Recycler recycler = new Recycler();
    private final State state = new State();

    private IBookReadHelp readHelp;
    private IActionListener actionListener;
    private INoteAndMarkHelp noteAndMarkHelp;
    private ISpeakHelp speakHelp;
    private ViewAdapter viewAdapter;
    private PageScrollStateListener scrollStateListener;
    private OnClickBookImageListener clickImageListener;
    private OnTextSelectListener textSelectListener;
    private float downX, downY;
    private final List<BookCatalogEntry> catalog = new ArrayList<>();
    private BookProgress openProgress;
    private boolean opened;
    private boolean pendingOpen;
    private boolean loaded;
    private String bookTitle;
    private String clickViewChapterId;
    private String offLineDataDir;
    private String linkTextInChapterEnd;
    private int linkTextColorInChapterEnd;
    private int linkColor;
    private int backgroundColor = 0xFFFFFFFF;
    private Drawable backgroundDrawable;
    private int imageShadowColor;
    private boolean imageShadowEnabled;
    private int flipDirection;
    private int animationType = ANIMATION_SLIDE;
    private PageAnimation pageAnimation;
    private boolean speaking;
    private boolean speakPaused;
    private boolean noteMode;
    private boolean selecting;
    private boolean searchMode;
    private boolean bookMarkVisible = true;
    private boolean quickAddNote;
    private boolean leftRightAllNext;
    private boolean highlightUseLine;
    private boolean adjustCssTextSize;
    private float tagUnderlineHeight;
    private int pageUnavailableHeight;
    private float[] horizontalPadding = new float[4];
    private float[] verticalPadding = new float[4];
    private Bitmap pageBitmap;
    private Bitmap nextBitmap;

    public BookPageView(Context context) {
        this(context, null);
    }

    /** The layout form (the reader's main layout places the page view by id). */
    public BookPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        factory = new NEBookPageFactory(context);
        factory.setRenderPage(renderer);
        factory.setCurrentPageLoadFinishListener(new ICurrentPageLoadFinishListener() {
            @Override
            public void onCurrentPageLoadFinish() {
                loaded = true;
                if (actionListener != null) {
                    actionListener.onLoadEnd();
                }
                postInvalidate();
            }
        });
        layoutManager.setRecyclerView(this);
    }

    /** The page factory, for the host's finer settings. */
    public NEBookPageFactory getPageFactory() {
        return factory;
    }

    // ---------------------------------------------------------------- open and navigate

    public void openBook(List<BookCatalogEntry> chapterInfos, BookProgress bookProgress, IBookReadHelp readHelp) {
        this.readHelp = readHelp;
        factory.setReadHelper(readHelp);
        catalog.clear();
        if (chapterInfos != null) {
            catalog.addAll(chapterInfos);
        }
        openProgress = bookProgress;
        List<BookCatalog> catalogs = new ArrayList<>();
        for (int i = 0; i < catalog.size(); i++) {
            catalogs.add(new BookCatalog(catalog.get(i).getChapterId(), i, catalog.get(i).getTitle()));
        }
        Book book = new Book(catalogs);
        if (bookProgress != null) {
            book.setPosition(bookProgress.getChapterId(), bookProgress.getChapterIndex(),
                    bookProgress.getParagraphIndex(), bookProgress.getOffset());
        } else if (!catalogs.isEmpty()) {
            book.setPosition(catalogs.get(0).chapterId, 0, 0, 0);
        }
        factory.clearCache();
        factory.setBook(book);
        opened = true;
        loaded = false;
        pendingOpen = true;
        if (actionListener != null) {
            actionListener.onLoadStart();
        }
        openIfMeasured();
    }

    public void openBookResumable(List<BookCatalogEntry> chapterInfos, BookProgress bookProgress, boolean restoredOnly)
            throws BookOpenUnFinishedException {
        if (readHelp == null) {
            throw new BookOpenUnFinishedException();
        }
        // restoredOnly keeps the position the view already shows when no progress is given
        BookProgress progress = bookProgress != null || !restoredOnly || !loaded ? bookProgress : factory.getReadProgress();
        openBook(chapterInfos, progress, readHelp);
    }

    private void openIfMeasured() {
        if (pendingOpen && getWidth() > 0 && getHeight() > 0) {
            pendingOpen = false;
            factory.setSelection(getWidth(), getHeight() - pageUnavailableHeight);
            factory.getMode(true);
        }
    }

    private void checkOpened() throws BookOpenUnFinishedException {
        if (!opened || factory.getCurrentPage2() == null) {
            throw new BookOpenUnFinishedException();
        }
    }

    /** Moves to a place given as a fraction of the whole book (0..1), as the reader's progress bar does. */
    public void setPercentage(float percent, boolean loadAdjacent) {
        factory.setBrightness(percent, loadAdjacent);
        invalidate();
    }

    /** How far into the whole book the page on screen is (0..1); 0 while the book is opening. */
    public float getPercentage() {
        return isReady() ? factory.getProgressRatio() : 0f;
    }

    /** The title of the chapter on screen (its catalogue entry's), or null while the book is opening. */
    public String getCurrentChapterTitle() {
        int index = isReady() ? chapterIndexOf(factory.getCurrentPage2().getFirstChapter().getTitle()) : -1;
        return index >= 0 ? catalog.get(index).getTitle() : null;
    }

    public boolean isReady() {
        return opened && loaded && factory.getCurrentPage2() != null;
    }

    public void openBookAt(String chapterId, float percentInChapter) throws BookOpenUnFinishedException {
        if (!opened) {
            throw new BookOpenUnFinishedException();
        }
        factory.setTextSizeFor(chapterId, percentInChapter);
        invalidate();
    }

    public void turnToPercent(float percentInChapter) throws BookOpenUnFinishedException {
        openBookAt(getCurrentChapterId(), percentInChapter);
    }

    public void seekToProgress(BookProgress progress) {
        if (opened && progress != null) {
            factory.layoutPage(progress.getChapterId(), progress.getChapterIndex(), progress.getParagraphIndex(),
                    progress.getOffset(), false, false);
            invalidate();
        }
    }

    public void highlightSearchResult(TextSearchInfo searchInfo) throws BookOpenUnFinishedException {
        checkOpened();
        searchMode = true;
        factory.setSearchInfo(searchInfo);
        invalidate();
    }

    public void nextPage() {
        turnPage(true);
    }

    public void previousPage() {
        turnPage(false);
    }

    /**
     * Turns one page; the page animation draws the turn from a snapshot of the old page to the
     * new one. Returns whether the page changed.
     */
    private boolean turnPage(boolean forward) {
        if (!isReady()) {
            return false;
        }
        if (actionListener != null && !(forward ? actionListener.canTurnNext() : actionListener.canTurnPrev())) {
            return false;
        }
        Bitmap before = snapshot(pageBitmap);
        pageBitmap = before;
        int result = forward ? factory.getCurrentPage() : factory.getHeight();
        if (result == 0) {
            return false;
        }
        if (pageAnimation != null && getWidth() > 0) {
            nextBitmap = snapshot(nextBitmap);
            pageAnimation.setBitmaps(forward ? null : nextBitmap, before, forward ? nextBitmap : null);
            if (forward) {
                pageAnimation.startNextAnimation();
            } else {
                pageAnimation.startPrevAnimation();
            }
        }
        if (actionListener != null) {
            actionListener.onPageChanged();
        }
        invalidate();
        return true;
    }

    public boolean canFlipNext() {
        PrisPageInfo page = factory.getCurrentPage2();
        return page != null && factory.getNextPageOf(page) != null;
    }

    public boolean canFlipPrevious() {
        PrisPageInfo page = factory.getCurrentPage2();
        return page != null && factory.getPrevPageOf(page) != null;
    }

    public void refreshPage() {
        invalidate();
    }

    public void jumpToChapter(String chapterId) {
        if (opened) {
            factory.setOption(chapterId, false);
            invalidate();
        }
    }

    public void jumpToChapterId(String chapterId) throws BookOpenUnFinishedException {
        if (!opened) {
            throw new BookOpenUnFinishedException();
        }
        jumpToChapter(chapterId);
    }

    public void nextChapter() throws BookOpenUnFinishedException {
        checkOpened();
        factory.requestRender();
        invalidate();
    }

    public void previousChapter() throws BookOpenUnFinishedException {
        checkOpened();
        factory.onBookOpened();
        invalidate();
    }

    public boolean hasNextChapter() throws BookOpenUnFinishedException {
        checkOpened();
        int index = chapterIndexOf(getCurrentChapterId());
        return index >= 0 && index + 1 < catalog.size();
    }

    public void reloadBook() throws BookOpenUnFinishedException {
        checkOpened();
        factory.startAnimation();
        invalidate();
    }

    /** Opens the chapter at a unit offset from its start. */
    public void jumpToPosition(String chapterId, int offsetInChapter) throws BookOpenUnFinishedException {
        if (!opened) {
            throw new BookOpenUnFinishedException();
        }
        factory.layoutPage(chapterId, chapterIndexOf(chapterId), 0, Math.max(0, offsetInChapter), false, false);
        invalidate();
    }

    public boolean isPositionValid(String chapterId, int position) throws BookOpenUnFinishedException {
        if (!opened) {
            throw new BookOpenUnFinishedException();
        }
        return chapterIndexOf(chapterId) >= 0 && position >= 0;
    }

    public void openChapterByTitle(String title) throws BookOpenUnFinishedException {
        if (!opened) {
            throw new BookOpenUnFinishedException();
        }
        for (BookCatalogEntry entry : catalog) {
            if (entry.getTitle() != null && entry.getTitle().equals(title)) {
                jumpToChapter(entry.getChapterId());
                return;
            }
        }
    }

    public BookProgress getBookProgress() throws BookOpenUnFinishedException {
        checkOpened();
        return factory.getReadProgress();
    }

    public String getCurrentChapterId() throws BookOpenUnFinishedException {
        checkOpened();
        return factory.getCurrentPage2().getFirstChapter().getTitle();
    }

    public int getCurrentChapterType() throws BookOpenUnFinishedException {
        checkOpened();
        return factory.getCurrentPageStatus();
    }

    public int chapterIndexOf(String chapterId) {
        for (int i = 0; i < catalog.size(); i++) {
            if (catalog.get(i).getChapterId().equals(chapterId)) {
                return i;
            }
        }
        return -1;
    }

    /** The page index of a progress through the book, once its pages are counted. */
    public int pageIndexAt(float percent) {
        return factory.quantize(percent);
    }

    public PositionInfo getCurPagePosition() {
        return factory.getCurrentPage2() != null ? factory.getPosition() : null;
    }

    /** Where the page starts (x) and ends (y) within its chapter, from 0 to 1. */
    public PointF getCurrentPagePercentInChapter() {
        return factory.getTouchPoint();
    }

    public Bitmap getCurrentPageSnapshot() {
        return getWidth() > 0 && getHeight() > 0 ? snapshot(null) : null;
    }

    private Bitmap snapshot(Bitmap reuse) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = reuse != null && !reuse.isRecycled() && reuse.getWidth() == getWidth()
                && reuse.getHeight() == getHeight() ? reuse : Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawCurrentPage(new Canvas(bitmap));
        return bitmap;
    }

    // ---------------------------------------------------------------- notes, marks, search

    public void addMark(Mark mark) throws BookOpenUnFinishedException {
        checkOpened();
        if (noteAndMarkHelp != null) {
            noteAndMarkHelp.onMarkAdded(mark);
        }
        factory.resetState();
        invalidate();
    }

    public void clearMarks() {
        factory.resetState();
        invalidate();
    }

    public void setBookMarkVisible(boolean visible) {
        bookMarkVisible = visible;
        invalidate();
    }

    public void setBookMarkVisibleUnused() {
        setBookMarkVisible(false);
    }

    public boolean isInNoteMode() {
        return noteMode;
    }

    public void openNoteEditor() throws BookOpenUnFinishedException {
        checkOpened();
        noteMode = true;
        selecting = true;
    }

    public void closeNoteEditor() throws BookOpenUnFinishedException {
        checkOpened();
        noteMode = false;
        selecting = false;
        factory.clearPendingNote();
        invalidate();
    }

    public int getEditSelectWordMode() {
        return factory.getLastPageIndex();
    }

    public void refreshNotes() throws BookOpenUnFinishedException {
        checkOpened();
        factory.prepareNextPage();
        invalidate();
    }

    public void setSpecialBookNote(BookNote bookNote) {
        factory.setBookNote(bookNote);
        invalidate();
    }

    public boolean hasSelectedNote() throws BookOpenUnFinishedException {
        checkOpened();
        return factory.getCurrentNote() != null;
    }

    public BookNote getCurrentSelectedNote() {
        return factory.getCurrentNote();
    }

    public boolean isSelecting() {
        return selecting;
    }

    public boolean isSelectingText() {
        return selecting && noteMode;
    }

    public boolean isInSearchMode() {
        return searchMode;
    }

    public void clearSearch() {
        searchMode = false;
        factory.clearSelection();
        invalidate();
    }

    public boolean dismissCommentBubble() {
        if (selecting) {
            selecting = false;
            invalidate();
            return true;
        }
        return false;
    }

    public void dismissPopup() {
        selecting = false;
        noteMode = false;
        factory.invalidateAll();   // the selection goes with its menu
        invalidate();
    }

    // ---------------------------------------------------------------- read aloud

    public void startSpeaking() {
        if (speakHelp != null && isReady()) {
            speaking = true;
            speakPaused = false;
            speakSegment(factory.nextTextSegment(true));
        }
    }

    /** Speaks a segment; when it is done, the next one, turning the page at its end. */
    private void speakSegment(String text) {
        if (!speaking) {
            return;
        }
        if (text == null || text.isEmpty()) {
            if (turnPage(true)) {
                speakSegment(factory.nextTextSegment(true));
            } else {
                speaking = false;
            }
            return;
        }
        speakHelp.speak(text, new Runnable() {
            @Override
            public void run() {
                speakSegment(factory.nextTextSegment(false));
            }
        });
        invalidate();
    }

    public void pauseSpeaking() {
        if (speaking && speakHelp != null) {
            speakPaused = true;
            speakHelp.pause();
        }
    }

    public void resumeSpeaking() {
        if (speaking && speakPaused && speakHelp != null) {
            speakPaused = false;
            speakHelp.resume();
        }
    }

    public void stopSpeaking() {
        speaking = false;
        speakPaused = false;
        if (speakHelp != null) {
            speakHelp.stop();
        }
        invalidate();
    }

    public void cancelSpeaking() {
        stopSpeaking();
        factory.resetParagraphRef();
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public BookProgress getSpeakProgress() {
        return speaking && isReady() ? factory.getLastProgress() : null;
    }

    public void setSpeakSpeed(String speed) {
        if (speakHelp != null) {
            speakHelp.setSpeed(speed);
        }
    }

    public void setSpeakVoice(String voice) {
        if (speakHelp != null) {
            speakHelp.setVoice(voice);
        }
    }

    public List<String> getSpeakVoices() {
        return speakHelp != null ? speakHelp.getVoices() : Collections.<String>emptyList();
    }

    public void setOffLineDataDir(String offLineDataDir) {
        this.offLineDataDir = offLineDataDir;
    }

    // ---------------------------------------------------------------- helpers and listeners

    public void setActionListener(IActionListener listener) {
        actionListener = listener;
    }

    public void setNoteAndMarkHelp(INoteAndMarkHelp noteAndMarkHelp) {
        this.noteAndMarkHelp = noteAndMarkHelp;
        factory.setNoteHelper(noteAndMarkHelp);
    }

    public void setTypefaceHelp(ITypefaceHelp typefaceHelp) {
        factory.setTypefaceHelper(typefaceHelp);
    }

    public void setPageCountHelp(IPageCountHelp pageCountHelp) {
        factory.setPageCountHelper(pageCountHelp);
    }

    public void setSpeakHelp(ISpeakHelp speakHelp) {
        this.speakHelp = speakHelp;
    }

    public void setShowBookNameHelp(IShowBookNameHelp nameHelp) {
        factory.setBookNameHelper(nameHelp);
    }

    public void setOnClickBookImageListener(OnClickBookImageListener listener) {
        clickImageListener = listener;
    }

    /** Told when the finger lifts from a selection made by a long press: the selected note and the selection's bounds. */
    public interface OnTextSelectListener {
        void onTextSelected(BookNote note, Rect bounds);
    }

    public void setOnTextSelectListener(OnTextSelectListener listener) {
        textSelectListener = listener;
    }

    public void setPageScrollStateListener(PageScrollStateListener listener) {
        scrollStateListener = listener;
    }

    public void setViewAdapter(ViewAdapter adapter) {
        viewAdapter = adapter;
        requestLayout();
    }

    public int getSpecialViewCount() {
        return viewAdapter != null ? viewAdapter.getViewTypeCount() : 0;
    }

    public String getClickViewChapterId() {
        return clickViewChapterId;
    }

    // ---------------------------------------------------------------- appearance

    public void setBookPerfect(boolean isPerfect) {
        factory.setCoverMode(isPerfect);
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
        factory.setBookId(bookTitle);
    }

    public void setTextSize(float textSize) {
        factory.setTopMargin(textSize);
        relayout();
    }

    public void setLineSpace(float lineSpace) {
        factory.setHeight(lineSpace);
        relayout();
    }

    public void setLineSpaceFactor(int factor) {
        factory.setPageIndex(factor);
        relayout();
    }

    public void setTextIndentEnabled(boolean isEnable) {
        factory.setIndent(isEnable ? 1 : 0);
        relayout();
    }

    public void setAdjustCssTextSize(float size) {
        factory.setWordSpacing(size);
        relayout();
    }

    public void setIsAdjustCssTextSize(boolean adjust) {
        adjustCssTextSize = adjust;
        factory.setUseTypeface(adjust);
        relayout();
    }

    /** A font file for the book's text; isForced also uses it for headings. */
    public void setFontFile(String fontPath, boolean isForced) {
        final Typeface typeface = fontPath != null ? Typeface.createFromFile(fontPath) : null;
        final boolean forced = isForced;
        factory.setTypefaceHelper(typeface == null ? null : new ITypefaceHelp() {
            @Override
            public Typeface getTypeface(String fontFamily) {
                return forced ? typeface : null;
            }

            @Override
            public Typeface getTitleTypeface() {
                return forced ? typeface : null;
            }

            @Override
            public Typeface getDefaultTypeface() {
                return typeface;
            }

            @Override
            public Typeface getBoldTypeface() {
                return Typeface.create(typeface, Typeface.BOLD);
            }
        });
        relayout();
    }

    public void setIsInNightMode(boolean isNight) {
        factory.setBold(isNight);
        relayout();
    }

    public void setTextColor(int color) {
        factory.setTextColor(color);
        invalidate();
    }

    public void setTitleColor(int color) {
        factory.setRightMargin(color);
        invalidate();
    }

    public void setStatusTextColor(int color) {
        factory.setMaxLines(color);
        invalidate();
    }

    public void setStatusTextSize(float size) {
        factory.setTextScale(size);
        invalidate();
    }

    public void setHighlightColor(int color) {
        factory.setBottomMargin(color);
        invalidate();
    }

    public void setHightLightUseLine(boolean hightLightUseLine) {
        highlightUseLine = hightLightUseLine;
        factory.setAnimating(hightLightUseLine);
        invalidate();
    }

    public void setSpecialHighlightColor(int color) {
        factory.setColorIndex(color);
        invalidate();
    }

    public void setSpeakHighlightColor(int color) {
        factory.setHighlightColor(color);
        invalidate();
    }

    public void setSearchColor(int color) {
        factory.setLayoutMode(color);
        invalidate();
    }

    public void setSelectedColor(int color) {
        factory.setPageSpeed(color);
        invalidate();
    }

    public void setBookNameColor(int color) {
        factory.setOpacity(color);
        invalidate();
    }

    public void setLinkColor(int color) {
        linkColor = color;
        factory.setDensity(color);
        invalidate();
    }

    public void setTagUnderlineHeight(float height) {
        tagUnderlineHeight = height;
        factory.setHorizontalScale(height);
        invalidate();
    }

    public void setReadBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
        if (pageAnimation != null) {
            pageAnimation.setBackgroundDrawable(drawable);
        }
        invalidate();
    }

    public void setReadBackgroundColor(int color) {
        backgroundColor = color;
        factory.setFrameRate(color);
        if (pageAnimation instanceof CurlPageAnimation) {
            ((CurlPageAnimation) pageAnimation).setBackgroundColor(color);
        }
        invalidate();
    }

    public void setTitlePageBg(int color) {
        factory.setStrokeWidth(color);
        invalidate();
    }

    public void setTitlePageLineGap(float lineGap) {
        factory.setTextIndent(lineGap);
        relayout();
    }

    public void setNormalImageFrameWidth(float width) {
        factory.setLeftMargin(width);
        relayout();
    }

    public void setNormalImageFrameColor(int color) {
        factory.setAlignMode(color);
        invalidate();
    }

    public void setImageShadowColor(int color) {
        imageShadowColor = color;
        invalidate();
    }

    public void setBookImageShadowEnabled(boolean enabled) {
        imageShadowEnabled = enabled;
        invalidate();
    }

    public void setBookMarkIcon(Drawable drawable) {
        factory.setCover(drawable);
        invalidate();
    }

    public void setMarkIcon(Drawable drawable) {
        factory.setOverlay(drawable);
        invalidate();
    }

    /** The selection's start handle (the factory's page drawable) and end handle (its watermark). */
    public void setLeftTextSelectCursor(Drawable cursor) {
        factory.setPageDrawable(cursor);
    }

    public void setRightTextSelectCursor(Drawable cursor) {
        factory.setWatermark(cursor);
        factory.setDrawRightHandle(cursor != null);
    }

    public void setCommentIcon(Bitmap bitmap) {
        factory.setBackground(bitmap);
        invalidate();
    }

    public void setLiDotBitmap(Bitmap liDot) {
        if (liDot != null) {
            factory.setForeground(liDot);
        }
        invalidate();
    }

    public void setLinkTextColorInEveryChapterEnd(int color) {
        linkTextColorInChapterEnd = color;
    }

    public void setLinkTextInEveryChapterEnd(String linkText) {
        linkTextInChapterEnd = linkText;
    }

    public void setQuickAddBookNoteEnabled(boolean enabled) {
        quickAddNote = enabled;
    }

    public void setLeftRightAllNextPageClickEnabled(boolean enabled) {
        leftRightAllNext = enabled;
    }

    public void setSurfaceFormat(int format) {
        factory.setSpeed(format);
    }

    public void setPageUnavailableHeight(int height) {
        pageUnavailableHeight = height;
        if (getWidth() > 0) {
            factory.setSelection(getWidth(), getHeight() - height);
        }
    }

    /** 0 turns pages sideways, 1 scrolls them up and down. */
    public void setFlipDirection(int direction) {
        flipDirection = direction;
        float[] padding = direction == 1 ? verticalPadding : horizontalPadding;
        applyPadding(padding);
        factory.setTimeout(direction);
        relayout();
    }

    public void setPageAnimation(int animation) {
        animationType = animation;
        pageAnimation = null;
        createPageAnimation();
        invalidate();
    }

    private void createPageAnimation() {
        if (pageAnimation != null || getWidth() <= 0) {
            return;
        }
        switch (animationType) {
            case ANIMATION_CURL:
                pageAnimation = new CurlPageAnimation(getContext(), getWidth(), getHeight());
                ((CurlPageAnimation) pageAnimation).setBackgroundColor(backgroundColor);
                break;
            case ANIMATION_SHIFT:
                pageAnimation = new ShiftPageAnimation(getContext(), getWidth(), getHeight());
                break;
            case ANIMATION_NONE:
                pageAnimation = new NonePageAnimation(getContext(), getWidth(), getHeight());
                break;
            default:
                pageAnimation = new SlidePageAnimation(getContext(), getWidth(), getHeight());
                break;
        }
        pageAnimation.setBackgroundDrawable(backgroundDrawable);
        pageAnimation.setOnTurnPageListener(new PageAnimation.onTurnPageListener() {
            @Override
            public boolean canTurn() {
                return pageAnimation.getTurnDirection() == 1 ? canFlipPrevious() : canFlipNext();
            }

            @Override
            public void onRedraw() {
                postInvalidate();
            }

            @Override
            public void onTurnResult(int el, PageAnimation.TURNRESULT r) {
                if (scrollStateListener != null) {
                    scrollStateListener.onPageScrollStateChanged(0);
                }
                if (actionListener != null) {
                    actionListener.onPageTurnEnd();
                }
                postInvalidate();
            }
        });
    }

    public void setLeftPadding(float padding) {
        horizontalPadding[0] = verticalPadding[0] = padding;
        factory.setLineSpacing(padding);
        relayout();
    }

    public void setRightPadding(float padding) {
        horizontalPadding[2] = verticalPadding[2] = padding;
        factory.setVerticalSpacing(padding);
        relayout();
    }

    public void setTopPadding(float topPadding) {
        horizontalPadding[1] = verticalPadding[1] = topPadding;
        factory.setLetterSpacing(topPadding);
        relayout();
    }

    public void setBottomPadding(float padding) {
        horizontalPadding[3] = verticalPadding[3] = padding;
        factory.setParagraphSpacing(padding);
        relayout();
    }

    public void setHorizontalLeftPadding(float padding) {
        setPaddingFor(horizontalPadding, 0, padding, 0);
    }

    public void setHorizontalTopPadding(float padding) {
        setPaddingFor(horizontalPadding, 1, padding, 0);
    }

    public void setHorizontalRightPadding(float padding) {
        setPaddingFor(horizontalPadding, 2, padding, 0);
    }

    public void setHorizontalBottomPadding(float padding) {
        setPaddingFor(horizontalPadding, 3, padding, 0);
    }

    public void setVerticalLeftPadding(float padding) {
        setPaddingFor(verticalPadding, 0, padding, 1);
    }

    public void setVerticalTopPadding(float padding) {
        setPaddingFor(verticalPadding, 1, padding, 1);
    }

    public void setVerticalRightPadding(float padding) {
        setPaddingFor(verticalPadding, 2, padding, 1);
    }

    public void setVerticalBottomPadding(float padding) {
        setPaddingFor(verticalPadding, 3, padding, 1);
    }

    /** Keeps a padding of one flip direction; it applies now when that direction is in use. */
    private void setPaddingFor(float[] padding, int side, float value, int direction) {
        padding[side] = value;
        if (flipDirection == direction) {
            applyPadding(padding);
            relayout();
        }
    }

    private void applyPadding(float[] padding) {
        factory.setLineSpacing(padding[0]);
        factory.setLetterSpacing(padding[1]);
        factory.setVerticalSpacing(padding[2]);
        factory.setParagraphSpacing(padding[3]);
    }

    /** Lays the current position out again after a setting that moves text. */
    private void relayout() {
        if (isReady()) {
            factory.nextPage();
        }
        invalidate();
    }

    /** The top padding of text pages, which LayoutManager starts the first page below. */
    int getTextTopPadding() {
        return (int) (flipDirection == 1 ? verticalPadding[1] : horizontalPadding[1]);
    }

    // ---------------------------------------------------------------- view

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = LayoutManager.chooseSize(widthMeasureSpec, getSuggestedMinimumWidth(), 0);
        int height = LayoutManager.chooseSize(heightMeasureSpec, getSuggestedMinimumHeight(), 0);
        setMeasuredDimension(width, height);
        layoutManager.setMeasureSpecs(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            factory.setSelection(w, h - pageUnavailableHeight);
            if (pageAnimation != null) {
                pageAnimation.setScreenSize(w, h);
            }
            createPageAnimation();
            openIfMeasured();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutManager.updateMeasureSpecs(this);
        openIfMeasured();
        if (viewAdapter != null && isReady()) {
            layoutManager.onLayoutChildren(recycler, state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageAnimation != null && pageAnimation.isMoving()) {
            pageAnimation.drawFrame(canvas);
            postInvalidate();
            return;
        }
        drawCurrentPage(canvas);
    }

    private void drawCurrentPage(Canvas canvas) {
        drawBackground(canvas, null);
        if (opened) {
            factory.drawPage(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                if (actionListener != null && actionListener.onTouchDownAt(x, y)) {
                    return true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // a selection's end follows the finger; before the long press, a move beyond the slop is no press
                if (selecting) {
                    factory.probeTurnPage(x, y, new TurnPageProbe());
                    invalidate();
                } else if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (selecting) {
                    factory.scrollBy(0, 0);   // the selection's text
                    if (textSelectListener != null) {
                        textSelectListener.onTextSelected(factory.getCurrentNote(), factory.getFooterRect());
                    }
                    return true;
                }
                if (readHelp.handleTouch(event, getCurrentChapterIdOrNull(), factory.getCurrentPage2().getFirstChapterKind())) {
                    return true; // the host's special page (a pay page's button)
                }
                if (handleImageClick(x, y)) {
                    return true;
                }
                if (factory.isStatusPageAt(x, y)) {
                    clickViewChapterId = getCurrentChapterIdOrNull();
                    factory.startAnimation();
                    invalidate();
                    return true;
                }
                float third = getWidth() / 3f;
                if (x > 2 * third || (leftRightAllNext && x < third)) {
                    turnPage(true);
                } else if (x < third) {
                    turnPage(false);
                } else if (actionListener != null) {
                    actionListener.onRefresh();
                }
                return true;
            default:
                removeCallbacks(longPress);
                return true;
        }
    }

    /** A long press (ViewConfiguration's timeout, as a View's own) on a word starts a selection there. */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            selecting = factory.getPageAt(downX, downY) != 0;
            invalidate();
        }
    };

    /** A tap on an image of the page opens it through the click listener. */
    private boolean handleImageClick(float x, float y) {
        if (clickImageListener == null) {
            return false;
        }
        factory.getCharIndexAt(x, y);
        ImageInfo image = factory.getCurrentImage();
        if (image == null) {
            return false;
        }
        Rect rect = factory.getHeaderRect();
        clickImageListener.onClickBookImage(rect, factory.getBackgroundBitmap(), image.getUrl(), false, image,
                factory.getImageList());
        return true;
    }

    private String getCurrentChapterIdOrNull() {
        PrisPageInfo page = factory.getCurrentPage2();
        return page != null && page.getFirstChapter() != null ? page.getFirstChapter().getTitle() : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (speaking) {
            stopSpeaking();
        }
    }

    // ---------------------------------------------------------------- for the factory

    float drawBackground(Canvas canvas, PrisPageInfo page) {
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(backgroundColor);
        }
        return 0;
    }

    void redraw() {
        postInvalidate();
    }

    void refresh() {
        postInvalidate();
    }

    void reload() {
        requestLayout();
        postInvalidate();
    }

    void invalidateRange(int from, int to) {
        for (int i = Math.max(0, from); i < to && i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
        postInvalidate();
    }

    void notifyPagesChanged(int from, int count) {
        requestLayout();
    }

    void onPageChanged() {
        if (actionListener != null) {
            actionListener.onPageChanged();
        }
        postInvalidate();
    }

    void onLoadError() {
        loaded = true;
        if (actionListener != null) {
            actionListener.onLoadEnd();
        }
        postInvalidate();
    }

    void scrollPagesBy(int dx, int dy) {
        if (actionListener != null) {
            actionListener.onScrollBy(dx, dy, 0);
        }
        scrollBy(dx, dy);
    }

    /** What the factory asks of the view: the views over the page, redraws and layouts. */
    private final IRenderPage renderer = new IRenderPage() {
        @Override
        public void draw(Canvas canvas) {
            dispatchDraw(canvas);
        }

        @Override
        public float drawBackground(Canvas canvas, PrisPageInfo page) {
            return BookPageView.this.drawBackground(canvas, page);
        }

        @Override
        public void redraw() {
            BookPageView.this.redraw();
        }

        @Override
        public void refresh() {
            BookPageView.this.refresh();
        }

        @Override
        public void refreshPage() {
            postInvalidate();
        }

        @Override
        public void reload() {
            BookPageView.this.reload();
        }

        @Override
        public void invalidateRange(int from, int to) {
            BookPageView.this.invalidateRange(from, to);
        }

        @Override
        public void notifyPagesChanged(int from, int count) {
            BookPageView.this.notifyPagesChanged(from, count);
        }

        @Override
        public void onPageChanged() {
            BookPageView.this.onPageChanged();
        }

        @Override
        public void onLoadError() {
            BookPageView.this.onLoadError();
        }

        @Override
        public void scrollBy(int dx, int dy) {
            scrollPagesBy(dx, dy);
        }
    };

    @Override
    protected void detachViewFromParent(int index) {
        super.detachViewFromParent(index);
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new SpecialLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SpecialLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new SpecialLayoutParams(p);
    }

    /**
     * The pages of the factory's window as LayoutManager reads them, with the views of special
     * pages: one view per chapter state, made by the ViewAdapter and reused.
     */
    public class Recycler {
        private final LinkedList<ViewHolder> scrap = new LinkedList<>();

        /** The page at a position; -1 and getCount() fetch the pages before and after the window. */
        PrisPageInfo getPageAt(int position) {
            Recycle pages = factory.getRecycler();
            return pages == null ? null : (PrisPageInfo) pages.getItem(position);
        }

        PrisPageInfo getPage(int index) {
            Recycle pages = factory.getRecycler();
            return pages == null ? null : (PrisPageInfo) pages.get(index);
        }

        PrisPageInfo getPageByIndex(int index) {
            return getPage(index);
        }

        int getCount() {
            Recycle pages = factory.getRecycler();
            return pages == null ? 0 : pages.size2();
        }

        boolean isEmpty() {
            return getCount() == 0;
        }

        int getIndexOf(PrisPageInfo page) {
            Recycle pages = factory.getRecycler();
            return pages == null ? -1 : pages.indexOf(page);
        }

        int getPosition(PrisPageInfo page) {
            return getIndexOf(page);
        }

        PrisPageInfo getFirstPage() {
            Recycle pages = factory.getRecycler();
            return pages == null ? null : (PrisPageInfo) pages.getFirst();
        }

        PrisPageInfo getLastPage() {
            Recycle pages = factory.getRecycler();
            return pages == null ? null : (PrisPageInfo) pages.getLast();
        }

        PrisPageInfo getCurrentPage() {
            return factory.getCurrentPage2();
        }

        Iterator<PrisPageInfo> getPageIterator() {
            Recycle pages = factory.getRecycler();
            return pages == null ? Collections.<PrisPageInfo>emptyIterator() : pages.iterator();
        }

        /** Moves the page at index by delta along the layout direction. */
        void recycleAt(int index, int delta) {
            Recycle pages = factory.getRecycler();
            if (pages != null) {
                pages.shiftPageOffset(index, delta);
            }
        }

        /**
         * A holder for a page: with a view of the ViewAdapter for a special chapter state, or
         * without a view for a text page, which the page view draws itself.
         */
        ViewHolder obtainHolder(int chapterState, int position, String chapterId, byte lineKind, boolean endOfParagraph) {
            ViewHolder holder = null;
            for (Iterator<ViewHolder> it = scrap.iterator(); it.hasNext(); ) {
                ViewHolder h = it.next();
                if (h.chapterType == chapterState) {
                    it.remove();
                    holder = h;
                    break;
                }
            }
            if (holder == null) {
                holder = new ViewHolder();
                holder.chapterType = chapterState;
                if (viewAdapter != null && viewAdapter.isSpecialType(chapterState)) {
                    holder.itemView = viewAdapter.createView(BookPageView.this, chapterState);
                    SpecialLayoutParams params = new SpecialLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    params.viewHolder = holder;
                    holder.itemView.setLayoutParams(params);
                }
            }
            holder.position = position;
            holder.tag = chapterId;
            holder.layoutType = lineKind;
            holder.offset = endOfParagraph ? 1 : 0;
            if (holder.itemView != null && viewAdapter != null) {
                viewAdapter.bindView(holder.itemView, chapterState, chapterId);
            }
            return holder;
        }

        void recycleHolder(ViewHolder holder) {
            holder.setRecycler(null);
            holder.resetState();
            scrap.add(holder);
        }

        void recycleView(View view) {
            ViewHolder holder = LayoutManager.getChildViewHolder(view);
            if (holder != null) {
                holder.setRecycler(this);
            }
        }

        void recycleDetached(View view) {
            ViewHolder holder = LayoutManager.getChildViewHolder(view);
            if (holder != null) {
                recycleHolder(holder);
            }
        }
    }

    /** Measures and places the pages that have no view, as LayoutManager lays them out. */
    public class State {
        void onMeasure(PrisPageInfo page) {
            if (page.getStartCount() <= 0) {
                page.setStartCount(getHeight() - pageUnavailableHeight);
            }
            page.setEndPosition(getWidth());
        }

        void onLayout(PrisPageInfo page) {
            page.setFlagged(page == factory.getCurrentPage2());
        }
    }
}
