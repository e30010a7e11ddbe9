package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.ReadCartoonActivity;
import com.netease.pris.book.manager.CartoonPageFactory;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.social.SocialService;
import com.netease.readbook.model.BookEntity;
import com.netease.service.pris.PRISService;

/**
 * ReadCartoonActivity's page (layout read_cartoon): shows CartoonPageFactory's current page, one picture per chapter.
 * A tap on the left or right third turns the page, one in the middle shows the reader's bars; two fingers zoom and one
 * pans a zoomed picture. Written from the activity's calls.
 */
public class CartoonPageView extends View {
    private ReadCartoonActivity activity;
    private BookEntity bookEntity;
    private CartoonPageFactory factory;
    private boolean opened;
    /** An open asked before the view had its size; onSizeChanged runs it. */
    private boolean openPending;
    private boolean paused;
    /** The catalogue is being refreshed after a shelf add (markRefreshing() until endRefreshing()). */
    private boolean refreshing;
    /** A message shown instead of the page (showMessage()). */
    private String message;
    private final Paint messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float downX;
    private boolean moved;

    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        factory = new CartoonPageFactory(context);
        factory.setBackgroundColor(0xFF000000);
        factory.setTextColor(0xFFCCCCCC);
        factory.setFontSize(getResources().getDisplayMetrics().scaledDensity * 16);
        messagePaint.setColor(0xFFCCCCCC);
        messagePaint.setTextAlign(Paint.Align.CENTER);
        messagePaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 16);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                factory.setScaleCenter(detector.getFocusX(), detector.getFocusY());
                factory.zoom(detector.getScaleFactor());
                invalidate();
                return true;
            }
        });
    }

    public void setActivity(ReadCartoonActivity activity) {
        this.activity = activity;
    }

    public void setBookEntity(BookEntity bookEntity) {
        this.bookEntity = bookEntity;
    }

    /** Opens the downloaded book (BookModel's path) at its stored or start position. */
    public void openBook() {
        if (getWidth() == 0 || getHeight() == 0) {
            openPending = true;
            return;
        }
        openPending = false;
        factory.setPageSize(getWidth(), getHeight());
        opened = factory.openBook();
        if (!opened) {
            showMessage(getContext().getString(R.string.book_open_fail));
            return;
        }
        message = null;
        factory.checkPayStatus();
        activity.setTitleText(bookEntity != null ? bookEntity.getTitle() : BookModel.getInstance().getTitle());
        activity.updateMarkButtons(isBookMarked());
        invalidate();
    }

    /** Another book came to the screen: the open one is closed and the new one opened. */
    public void switchBook() {
        factory.releaseParser();
        opened = false;
        openBook();
    }

    /** The book's files or state changed (download done, catalogue refreshed): it is opened again where it stood. */
    public void reloadBook() {
        if (opened) {
            factory.saveBookState();
        }
        switchBook();
    }

    /** Shows msg in place of the page. */
    public void showMessage(String msg) {
        message = msg;
        invalidate();
    }

    public BookMark getBookMark() {
        return opened ? factory.createBookMark() : null;
    }

    /** Goes to a fraction (0..1) of the book. */
    public void goToPercentage(float percentage, boolean asyncPrevNext) {
        if (opened) {
            factory.goToPercentage(percentage, asyncPrevNext);
            pageChanged();
        }
    }

    public boolean isBookMarked() {
        return opened && factory.isBookMarked();
    }

    /** Opens a chapter of the catalogue at its start. */
    public void goToChapter(String chapterId, int chapterIndex, boolean reload) {
        if (opened) {
            factory.goToChapter(chapterId, chapterIndex, reload);
            pageChanged();
        }
    }

    /** Opens a bookmark's position. */
    public void goToBookMark(String chapterId, int chapterIndex, int paragraph, int word, boolean reload) {
        if (opened) {
            factory.goToBookMark(chapterId, chapterIndex, paragraph, word, reload);
            pageChanged();
        }
    }

    /** Reads the given position again (the current one when state is null), its chapter re-read from the file. */
    public void reloadPosition(BookState state) {
        if (opened) {
            BookState s = state != null ? state : factory.saveBookState();
            if (s != null) {
                goToBookMark(s.chapterId, s.chapterIndex, s.paragraph, s.word, true);
            }
        }
    }

    /** Whether a new book may replace the one shown (no open is waiting for the view's size). */
    public boolean canSwitchBook() {
        return !openPending;
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    /** Back on screen: bookmarks may have changed meanwhile. */
    public void refreshBookMarks() {
        if (opened) {
            factory.initBookMarkCache();
            activity.updateMarkButtons(isBookMarked());
            invalidate();
        }
    }

    /** Stores the reading position and returns it (null before the book is open). */
    public BookState saveBookState() {
        return opened ? factory.saveBookState() : null;
    }

    /** Leaving the reader: the book's files are closed. */
    public void closeBook() {
        factory.releaseParser();
        opened = false;
    }

    /** Paused: the reading state goes to the cloud, as the other readers do, where the user syncs. */
    public void syncReadProgress() {
        if (bookEntity != null && PRISActivitySetting.isSyncEnabled(getContext()) && bookEntity.getBookType() != -1
                && BookModel.getInstance().isSubscribed()) {
            SocialService.syncReadProgress(bookEntity.getBookId(), null, null, BookModel.getInstance().getSubscribeBookPath(),
                    !TextUtils.isEmpty(bookEntity.getTheme()), BookModel.getInstance().getContentMimeType(),
                    BookModel.getInstance().getResourceMimeType(), BookModel.getInstance().getExtType());
        }
    }

    public void release() {
        factory.reset();
        opened = false;
    }

    /** Marks the page; returns whether it is marked now. */
    public boolean addBookMark() {
        return opened && factory.updateBookMark() && factory.isBookMarked();
    }

    /** Removes the page's marks; returns whether they were removed. */
    public boolean removeBookMarks() {
        return opened && factory.saveProgress();
    }

    /** Buys the book: sign-in first (result 100 reloads the page), then the purchase page. */
    public void buyBook(boolean portrait) {
        if (!PRISService.getInstance().isLoggedIn()) {
            LoginCollectionActivity.startForResultAfterConfirm(activity, 5, 100);
        } else if (bookEntity != null) {
            BrowserActivity.startSubscribe(activity, bookEntity.toSubscribe(), null, 7, null, portrait);
        }
    }

    /** Whether the page is no picture (a special page), so a share carries no image. */
    public boolean isSpecialPage() {
        return !opened || factory.hasContent();
    }

    /** Writes the page's picture to path. */
    public boolean savePageImage(String path) {
        return opened && factory.saveCurrentPage(path);
    }

    public float getPercentage() {
        return opened ? factory.getProgress(null) : 0;
    }

    /** Back key: a zoomed picture goes back to its fitted size first. */
    public boolean handleBackKey() {
        if (opened && factory.isZoomed()) {
            factory.resetZoom();
            invalidate();
            return true;
        }
        return false;
    }

    /** Previous page (volume up). */
    public void turnToPrevPage() {
        if (opened && factory.turnToPrevPage()) {
            pageChanged();
        }
    }

    /** Next page (volume down). */
    public void turnToNextPage() {
        if (opened && factory.turnToNextPage()) {
            pageChanged();
        }
    }

    public String getCurrentTocChapterId() {
        return opened ? factory.getCurrentChapterId() : null;
    }

    /** Back from the purchase: the page's pay state is checked again. */
    public void refreshPayStatus() {
        reloadPosition(null);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void markRefreshing() {
        refreshing = true;
    }

    /** On the shelf now: the page shows the loading page while the catalogue is fetched again. */
    public void showRefreshing() {
        refreshing = true;
        invalidate();
    }

    public void endRefreshing() {
        refreshing = false;
        invalidate();
    }

    private void pageChanged() {
        factory.checkPayStatus();
        if (activity != null) {
            activity.updateMarkButtons(isBookMarked());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (openPending) {
            openBook();
        } else if (opened) {
            factory.setPageSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (message != null) {
            canvas.drawColor(0xFF000000);
            canvas.drawText(message, getWidth() / 2f, getHeight() / 2f, messagePaint);
        } else if (opened) {
            factory.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paused || !opened) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                moved = false;
                factory.setTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (factory.isZoomed() && event.getPointerCount() == 1) {
                    moved = true;
                    factory.setTouchMove(event.getX(), event.getY());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && !scaleDetector.isInProgress()) {
                    if (activity.isChromeVisible()) {
                        activity.toggleChrome();
                    } else if (downX < getWidth() / 3f) {
                        turnToPrevPage();
                    } else if (downX > getWidth() * 2 / 3f) {
                        turnToNextPage();
                    } else {
                        activity.toggleChrome();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
