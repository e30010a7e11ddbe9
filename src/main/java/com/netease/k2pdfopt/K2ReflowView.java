/*
 * Shows reflowed PDF pages on a SurfaceView and turns between them with a page animation chosen in
 * the settings. PdfReflowService renders pages in the background and reports each finished page
 * through messageHandler. PDFHelp holds the reading position and the record of rendered pages, and
 * draws a page onto whatever canvas it is given. Drawing goes straight to the surface in
 * renderToSurface, or, during a turn, into two off-screen bitmaps that hasPageToTurn hands to the
 * PageAnimation. The animation then draws frames back through refreshPage and reports the outcome
 * to onTurnResult. The first surfaceChanged starts the first preload around the current page,
 * using the page count and book that setBook gave pdfHelp.
 */
package com.netease.k2pdfopt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.Log.NTLog;
import com.netease.activity.util.ToastUtils;
import com.netease.pris.R;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.pageanimation.CurlPageAnimation;
import com.netease.pris.activity.view.pageanimation.NonePageAnimation;
import com.netease.pris.activity.view.pageanimation.PageAnimation;
import com.netease.pris.activity.view.pageanimation.ShiftPageAnimation;
import com.netease.pris.activity.view.pageanimation.SlidePageAnimation;
import com.netease.pris.book.manager.PDFCore;

/**
 *    view显示, 翻页效果等
 */
public class K2ReflowView extends SurfaceView implements SurfaceHolder.Callback,
        View.OnTouchListener, PageAnimation.onTurnPageListener {
    Context context;

    private int viewWidth;
    private int viewHeight;

    private SurfaceHolder surfaceHolder;
    private PaintFlagsDrawFilter drawFilter;

    PageAnimation pageAnimation;

    /**
     * Two view-sized RGB_565 off-screen bitmaps, created in resize, that hold the current page and
     * the neighbouring page while a turn runs; both are null after allocation fails, and the two
     * canvases below draw into them.
     */
    private Bitmap curPageBitmap;
    private Bitmap nextPageBitmap;
    private Canvas curPageCanvas;
    private Canvas nextPageCanvas;

    PDFActivity activity;

    private PDFCore pdfCore;

    PDFHelp pdfHelp;

    /**
     * Internal animation code: 0 none, 1 curl, 2 shift, 3 slide. This differs from the settings
     * mode and the setPageAnimation argument, where mode 1 maps to 2, mode 2 to 3 and mode 3 to 1.
     */
    private int animationType;
    String fileName;
    String cachePath;

    private CustomAlertDialog alertDialog;

    /**
     * Set on the first surfaceChanged, so the initial preload around the current page runs once,
     * after the view size and reflow size are known.
     */
    private boolean initialized = false;

    Handler handlerListener;

    /**
     * Set by pauseReflow; it makes the next message 1 detach messageHandler from the service after
     * the message has been forwarded.
     */
    boolean pendingRelease = false;

    //service 回调处理函数
    Handler messageHandler = new Handler() {
        // Created with no Looper, so it is bound to the thread that constructs the view and
        // handleMessage runs there; the constructor registers it with PdfReflowService as the
        // channel for render results.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A page has finished reflowing: the bundle carries its index, how many sub-page
                // images it produced, and the book id and reflow size it was rendered for.
                case 0:
                    Bundle bundle = msg.getData();
                    //渲染出的页
                    int currentPage = bundle.getInt("index");
                    int subcount = bundle.getInt("totalCount");
                    String fileName = bundle.getString("bookId");
                    int width = bundle.getInt("reflowWidth");
                    int height = bundle.getInt("reflowHeight");
                    // Results for another book, or for a reflow size other than the one now in
                    // pdfHelp, are dropped, so renders queued before a resize are never recorded.
                    if (pdfHelp.isCachedFor(fileName, width, height)) {
                        pdfHelp.putPageSubCount(currentPage, subcount);
                        // Only the page on screen changes the sub-page position and is redrawn;
                        // results for other pages are just recorded for later turns.
                        if (currentPage == pdfHelp.getCurrentPage()) {
                            pdfHelp.setSubPageCount(subcount);
                            renderToSurface();
                        }
                    }

                    break;
                case 1:
                    // The service is detached only when there is a listener to forward to; without
                    // one, pendingRelease stays set.
                    if (handlerListener != null) {
                        handlerListener.sendEmptyMessage(1);
                        //处理等待后销毁
                        if (pendingRelease) {
                            pendingRelease = false;
                            PdfReflowService.getInstance().setHandler((Handler)null);
                        }
                    }
                    break;
                case 2:
                    showSpaceNotEnoughDialog();
                    break;
                // Shrinks the preload window to one page on each side before preloading again, so
                // preloadAround keeps and queues fewer pages.
                case 3:
                    //改变预加载策略
                    pdfHelp.limitPreload();
                    pdfHelp.reset();
                    renderToSurface();
                    break;
                // Re-preloads around the current page with the present window and redraws.
                case 4:
                    pdfHelp.reset();
                    renderToSurface();
                    break;
                default:
                    break;
            }
        };
    };
    //按下时菜单处于打开状态，本次触摸只用于关闭菜单
    boolean touchSuppressed = false;
    /**
     * Despite its name, this is true when the toolbar was hidden at the last ACTION_DOWN; a centre
     * tap then shows the toolbar.
     */
    boolean menuWasOpen = false;

    /**
     * Registers messageHandler with the service singleton, so a view constructed later replaces
     * this one as the receiver.
     */
    public K2ReflowView(Context context) {
        super(context);
        this.context = context;
        PdfReflowService.getInstance().setHandler(messageHandler);
        this.initView();
    }

    public void setPDFActivity(PDFActivity activity) {
        this.activity = activity;
    }
    
    /**
     * The file argument must hold a "." after its last "/": fileName is the bare base name, so
     * "/sdcard/books/guide.pdf" gives "guide".
     */
    public void setBook(PDFCore pdfCore, TestReflowOnNative testReflowOnnative, String cachePath, String file) {
    	this.pdfCore = pdfCore;
        this.fileName = file.substring(file.lastIndexOf("/") + 1, file.lastIndexOf("."));
        this.cachePath = cachePath;
        PdfReflowService.getInstance().setPdfCore(this.pdfCore);
        PdfReflowService.getInstance().setReflowOnNative(testReflowOnnative);
        PdfReflowService.getInstance().setBookPath(fileName);
        PdfReflowService.getInstance().setBookId(cachePath);
        // pdfHelp needs the page count before any preload, because preloadAround bounds its loops
        // with it.
        int pageCount = this.pdfCore.countPages();
        pdfHelp.setPageCount(pageCount);
        pdfHelp.setBook(cachePath, fileName);
    }

    public void setHandlerListener(Handler handler) {
        this.handlerListener = handler;
    }

    //设置外部当前页
    public void setCurrentIndex(int currentIndex) {
        // Also moves to sub-page 0. No preload starts here; the new page takes effect at the first
        // surfaceChanged or at the next reset.
        pdfHelp.setCurrentPage(currentIndex);
    }
    //初始化显示控件
    private void initView() {
        // The size stays 0 until surfaceChanged calls resize, so the animation below is built at
        // size 0 and given its real size there.
        this.viewWidth = 0;
        this.viewHeight = 0;
        
        this.tapArea = new RectF();
        //手势监听
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        
        this.pdfHelp = new PDFHelp(context);
        
        this.setOnTouchListener(this);
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        
        // Turns on anti-aliasing and bitmap filtering and clears no flags; it is set on the
        // surface canvas and on both off-screen canvases.
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        //设置书籍的显示样式
        switch (PRISActivityBookSetting.getPdfTurnPageMode(context)) {
            case 0:
                // The animation is rebuilt only when the stored code differs or none exists. On a
                // new view animationType is 0 and pageAnimation is null, so any mode from 0 to 3
                // builds one.
                if (animationType != 0 || pageAnimation == null) {
                    pageAnimation = new NonePageAnimation(context, viewWidth, viewHeight);
                    pageAnimation.setOnTurnPageListener(this);
                }
                animationType = 0;
                break;
            case 1:
                if (animationType != 2 || pageAnimation == null) {
                    pageAnimation = new ShiftPageAnimation(context, viewWidth, viewHeight);
                    pageAnimation.setOnTurnPageListener(this);
                }
                animationType = 2;
                break;
            case 2:
                if (animationType != 3 || pageAnimation == null) {
                    pageAnimation = new SlidePageAnimation(context, viewWidth, viewHeight);
                    pageAnimation.setOnTurnPageListener(this);
                }
                animationType = 3;
                break;
            case 3:
                if (animationType != 1 || pageAnimation == null) {
                    pageAnimation = new CurlPageAnimation(context, viewWidth, viewHeight);
                    pageAnimation.setOnTurnPageListener(this);
                    // -1 as an int is 0xFFFFFFFF, which is opaque white in ARGB.
                    pageAnimation.setBgColor(-1);
                }
                animationType = 1;
                break;
        }
    }

    /**
     * Uses the settings numbering (0 none, 1 shift, 2 slide, 3 curl). The old animation is stopped
     * and unhooked first so it can no longer call back into this view.
     */
    public void setPageAnimation(int type) {
        if (pageAnimation != null) {
            pageAnimation.stopAnimation();   
            pageAnimation.setOnTurnPageListener((PageAnimation.onTurnPageListener)null);
        }
        pageAnimation = null;
        switch (type) {
            case 0:
                pageAnimation = new NonePageAnimation(context, viewWidth, viewHeight);
                pageAnimation.setOnTurnPageListener(this);
                animationType = 0;
                break;
            case 1:
                pageAnimation = new ShiftPageAnimation(context, viewWidth, viewHeight);
                pageAnimation.setOnTurnPageListener(this);
                animationType = 2;
                break;
            case 2:
                pageAnimation = new SlidePageAnimation(context, viewWidth, viewHeight);
                pageAnimation.setOnTurnPageListener(this);
                animationType = 3;
                break;
            case 3:
                pageAnimation = new CurlPageAnimation(context, viewWidth, viewHeight);
                pageAnimation.setOnTurnPageListener(this);
                // Only the curl animation gets an explicit setSize here; the others rely on the
                // size passed to their constructors.
                pageAnimation.setSize(viewWidth, viewHeight);
                pageAnimation.setBgColor(-1);
                animationType = 1;
                break;
        }
        this.renderToSurface();
    }

    /**
     * Only passes the level to the service; neither the pages already rendered nor the screen are
     * redone here.
     */
    public void setFontLevel(int level) {
        PdfReflowService.getInstance().setZoomLevel(level);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // resize returns early when the size is unchanged, so a repeated callback keeps the
        // existing bitmaps.
        this.resize(width, height);
        if (!initialized) {
        	initialized = true;
        	pdfHelp.reloadCurrent();
        }
        this.renderToSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder from the callback replaces the one taken in initView.
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no holder, renderToSurface and refreshPage do nothing until the surface is created
        // again.
        this.surfaceHolder = null;
    }

    /**
     * Draws the settled current page, or a loading text, straight onto the surface. When
     * lockCanvas returns null, nothing is drawn.
     */
    @SuppressLint("WrongCall")
    private void renderToSurface() {
        if (surfaceHolder != null) {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.setDrawFilter(this.drawFilter);
                    pdfHelp.drawCurrent(canvas);
                } catch (Exception e) {
                    NTLog.d("PdfRearrangementView", "renderPage error: " + e.getMessage());
                } finally {
                    // Posting in finally releases the surface lock even when drawing throws; a
                    // canvas left locked would block every later lockCanvas.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Called by the animation before it turns. It answers whether a turn in the current direction
     * is possible and, if so, prepares the bitmaps for it.
     */
    @Override
    @SuppressLint("WrongCall")
    public boolean hasPageToTurn() {
        boolean pageUseable = true;
        // These locals shadow the fields. This curPageBitmap ends up holding the previous page,
        // which is drawn into nextPageBitmap, and preBitmap holds the next page; the field
        // curPageBitmap holds the current page.
        Bitmap curPageBitmap = null;
        Bitmap preBitmap = null;
        // Direction 1 is backwards, matching index 1 in onTurnResult.
        if (pageAnimation.getTurnDirection() == 1) {
            if (pdfHelp.isAtFirst()) {
                pageUseable = false;
            } else if (pdfHelp.hasPage(pdfHelp.getCurrentPage())) {//当前页已绘制完成
                pdfHelp.drawCurrent(this.curPageCanvas);//画当前页到其位图
                if (pdfHelp.drawPrevious(nextPageCanvas)) {//画上一页到其位图
                    curPageBitmap = this.nextPageBitmap;
                }
            } else if (pdfHelp.hasPage(pdfHelp.getCurrentPage() - 1)) {
                pdfHelp.drawCurrent(this.curPageCanvas);//当前页未绘制完成，画loading
                if (pdfHelp.drawPrevious(nextPageCanvas)) {//上一页为已存在绘制位图
                    curPageBitmap = this.nextPageBitmap;
                }
            } else {
                pageUseable = false;
            }
        } else {
            if (pdfHelp.isAtLast()) {
                pageUseable = false;
            } else if (pdfHelp.hasPage(pdfHelp.getCurrentPage())) {
                pdfHelp.drawCurrent(this.curPageCanvas);
                if (pdfHelp.drawNext(nextPageCanvas)) {
                	preBitmap = this.nextPageBitmap;//画下一页到其位图
                }
            } else if (pdfHelp.hasPage(pdfHelp.getCurrentPage() + 1)) {
                pdfHelp.drawCurrent(this.curPageCanvas);//画loading
                if (pdfHelp.drawNext(nextPageCanvas)) {
                    preBitmap = this.nextPageBitmap;
                }
            } else {
                pageUseable = false;
            }
        }

        if (pageUseable) {
            // The arguments are previous, current and next. When drawPrevious or drawNext fails,
            // that slot stays null and the turn is still allowed.
            pageAnimation.setPageBitmaps(curPageBitmap, this.curPageBitmap, preBitmap);
        }
        return pageUseable;
    }
    //外部调用refresh页，主要还是内部进行绘制
    @Override
    public void refreshPage() {
        // Called back by the animation for each frame. It draws the animation's composite, not
        // pdfHelp's page, under the same lock and post pattern as renderToSurface.
        if (surfaceHolder != null) {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.setDrawFilter(drawFilter);
                    pageAnimation.drawPage(canvas);
                } catch (Exception e) {
                    NTLog.d("PdfRearrangementView", "onTurnPageDoing error = " + e.getMessage());
                } finally {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Index 1 means backwards and 2 means forwards. Only TURNSUCCESS moves the position; TURNOVER
     * at the very first or last sub-page shows a toast.
     */
    @Override
    public void onTurnResult(int index, PageAnimation.TURNRESULT result) {
        if (result == PageAnimation.TURNRESULT.TURNSUCCESS) {
            //表明当前下表一定有效
            if (index == 1) {
                pdfHelp.turnPrevious();
            } else if (index == 2) {
                pdfHelp.turnNext();
            }
            
        } else if (result == PageAnimation.TURNRESULT.TURNOVER) {
            if (index == 1) {//退到了头
                if (pdfHelp.isAtFirst()) {
                    ToastUtils.showToast(context, R.string.book_reach_first_page);
                }
            } else if (index == 2) {
                if (pdfHelp.isAtLast()) {
                    ToastUtils.showToast(context, R.string.book_finish_freereading);
                }
            }
        }
        // Redraws in every outcome, so the surface shows the settled page after the animation.
        renderToSurface();
    }

    /**
     * Returns true only when the size changed and both off-screen bitmaps were allocated. The new
     * reflow size also goes to the service through pdfHelp.setViewSize.
     */
    private boolean resize(int width, int height) {
        if (this.viewWidth == width && this.viewHeight == height) {
            return false;
        }
        this.viewWidth = width;
        this.viewHeight = height;
        pdfHelp.setViewSize(viewWidth, viewHeight);
        this.pageAnimation.stopAnimation();
        this.pageAnimation.setSize(width, height);

        // Central tap zone covering half the width and the middle three fifths of the height; for
        // 1080x1920 it is (270, 384, 810, 1536).
        this.tapArea.set(viewWidth / 4, viewHeight / 5, viewWidth * 3 / 4, viewHeight * 4 / 5);

        //收回再都
        recycleBitmaps();
        System.gc();
        int retry = 0;
        // Up to five attempts. Each pass allocates only the bitmap that is still null, and after
        // an OutOfMemoryError it collects garbage, waits 100 ms and tries again.
        while (retry < 5) {
            retry++;
            if (curPageBitmap == null) {
                try {
                    curPageBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
                } catch (java.lang.OutOfMemoryError e1) {
                    NTLog.d("PdfRearrangementView", "new mCurPageBitmap fail = " + e1.getMessage());
                    System.gc();
                    try {
                        Thread.sleep(100);
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                    // Skips the next allocation and the success check, so a failed attempt always
                    // uses up one of the five tries.
                    continue;
                }
            }

            if (nextPageBitmap == null) {
                try {
                    nextPageBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
                } catch (java.lang.OutOfMemoryError e2) {
                    NTLog.d("PdfRearrangementView", "new mNextPageBitmap fail = " + e2.getMessage());
                    System.gc();
                    try {
                        Thread.sleep(100);
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                    continue;
                }
            }

            if (null != curPageBitmap && null != nextPageBitmap) {
                this.curPageCanvas = new Canvas(this.curPageBitmap);
                this.curPageCanvas.setDrawFilter(this.drawFilter);
                this.nextPageCanvas = new Canvas(this.nextPageBitmap);
                this.nextPageCanvas.setDrawFilter(this.drawFilter);
                // With the bitmaps in place, a NonePageAnimation in use here, including one chosen
                // in the settings, is replaced by ShiftPageAnimation.
                if (pageAnimation instanceof NonePageAnimation) {
                    pageAnimation = new ShiftPageAnimation(context, this.viewWidth, this.viewHeight);
                    pageAnimation.setOnTurnPageListener(this);
                }
                return true;
            }
        }

        // All five attempts failed: any half-allocated bitmap is freed, and turns fall back to
        // NonePageAnimation.
        recycleBitmaps();

        if (!(pageAnimation instanceof NonePageAnimation)) {
            pageAnimation = new NonePageAnimation(context, this.viewWidth, this.viewHeight);
            pageAnimation.setOnTurnPageListener(this);
        }
        return false;
    }

    /**
     * Recycles and nulls both bitmaps, so a null check in resize afterwards means the bitmap must
     * be allocated again.
     */
    private void recycleBitmaps() {
        if (null != curPageBitmap) {
            curPageBitmap.recycle();
            curPageBitmap = null;
        }
        if (null != nextPageBitmap) {
            nextPageBitmap.recycle();
            nextPageBitmap = null;
        }
    }

    RectF tapArea;

    GestureDetector gestureDetector;

    /**
     * Set by the gesture listener once the detector reports a scroll, and cleared on each down.
     */
    boolean scrolling = false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches past the right edge are pulled back to the last column, so the animation never
        // sees an x beyond the view width.
        if (event.getX() > this.viewWidth) {
            event.setLocation(this.viewWidth - 1, event.getY());
        }
        // At ACTION_DOWN a running animation is stopped. An open toolbar is closed, and the rest
        // of that gesture is withheld from the animation through touchSuppressed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.pageAnimation.stopAnimation();

            //当menu未打开时，我们需要一个down事件截断流，因为滑动和动画是直接相关的对象
            if (activity.isToolbarVisible()) {
                activity.toggleToolbar();
                this.touchSuppressed = true;
                this.menuWasOpen = false;
            } else {
                this.touchSuppressed = false;
                this.menuWasOpen = true;
            }
        }

        // Runs first, so onScroll can set scrolling and onSingleTapUp can lock the animation
        // before the same event reaches pageAnimation below.
        gestureDetector.onTouchEvent(event);//如果是单点，触发singleTap方法

        // Moves are withheld from the animation until the detector sees a scroll; the move that
        // starts the scroll is already passed on.
        if (!(event.getAction() == MotionEvent.ACTION_MOVE
            && !scrolling) && !touchSuppressed) {
            //pageAnimation的motionevent为单点情况下的翻页
            this.pageAnimation.onTouchEvent(event);
        }

        // Consumes every event, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener =
        new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Resets scrolling for each new gesture.
            scrolling = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap in the central area is not a turn: it shows the toolbar when it was hidden at
            // the down event, then locks the animation.
            if (!touchSuppressed) {
                if (tapArea.contains(e.getX(), e.getY())) {
                    if (menuWasOpen) {
                        activity.toggleToolbar();
                    }
                    pageAnimation.lock();
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            scrolling = true;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Called for each event of the second tap, locking the animation each time.
            pageAnimation.lock();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

    };

    /**
     * Full shutdown: detaches the handler at once, unlike pauseReflow, and deletes the reflow
     * cache.
     */
    public void release() {
    	pdfHelp.clearAll();
    	PdfReflowService.getInstance().setHandler((Handler)null);
        PdfReflowService.getInstance().setPdfCore((PDFCore)null);
        PdfReflowService.getInstance().setReflowOnNative((TestReflowOnNative)null);
        PdfReflowService.getInstance().cancelAll();
        PdfReflowService.getInstance().deleteCache();
    }

    /**
     * Like release, but messageHandler stays registered. The next message 1 is forwarded to
     * handlerListener and then detaches it through pendingRelease.
     */
    public void pauseReflow() {
        pdfHelp.clearAll();
        PdfReflowService.getInstance().setPdfCore((PDFCore)null);
        PdfReflowService.getInstance().setReflowOnNative((TestReflowOnNative)null);
        PdfReflowService.getInstance().cancelAll();
        pendingRelease = true;
        PdfReflowService.getInstance().deleteCacheAndNotify();

    }

    /**
     * Only cancels the service's work; recorded pages and cached files are kept.
     */
    public void stopReflow() {
        PdfReflowService.getInstance().cancelAll();
    }

    /**
     * Forgets all rendered pages and their files, then preloads again around the same position.
     */
    public void restartReflow() {
        PdfReflowService.getInstance().cancelAll();
        pdfHelp.clearAll();
        PdfReflowService.getInstance().deleteCache();
        pdfHelp.reset();
        this.renderToSurface();
    }

    /**
     * setCurrentPage moves to sub-page 0; reset clears fromEnd and queues renders around the new
     * page.
     */
    public void gotoPage(int pageNum) {
        this.pdfHelp.setCurrentPage(pageNum);
        this.pdfHelp.reset();
        this.renderToSurface();
    }

    /**
     * Falls back to 0 when pdfHelp is null.
     */
    public int getCurrentIndex() {
        if (this.pdfHelp != null) {
            return this.pdfHelp.getCurrentPage();
        }
        return 0;
    }

    public void setMix(boolean isMix) {
    }

    /**
     * True until the service reports a sub-page count for the current page.
     */
    public boolean isCurrentPageMissing() {
        return !pdfHelp.hasPage(pdfHelp.getCurrentPage());
    }

    public void showSpaceNotEnoughDialog() {
        // At most one dialog at a time. The listener nulls the field, so after it closes the next
        // call builds a new one.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = CustomAlertDialog.createDialog(context,
                    -1,
                    R.string.main_shortcut_title, R.string.pdf_reflow_space_not_enough,
                    -1, R.string.bt_ok,
                    -1, new CustomAlertDialog.DialogListener() {
                        @Override
                        public void onResult(int resultKey, int which, boolean valueCheck) {
                            alertDialog = null;
                        }
                    });

            alertDialog.show();
        }
    }
}
