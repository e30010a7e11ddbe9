/*
 * Supplies the pager with one zoomable page view per single page of the comic. Each page image is
 * decoded on a background thread, and the result is handed back through a Handler created in the
 * constructor. getItem records the position in loadingMap and reports the map size to the
 * listener. It then builds a ZoomView with getView and starts the image load with load. The load
 * thread's posted runnables remove that entry and report the new size. Tap, double-tap and scroll
 * gestures become listener calls or zoom resets, so a listener must be set before getItem or any
 * gesture runs.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging.ViewPosition;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.viewpager.ViewPagerAdapter;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.HorizontalAlign;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 *  ページング表示の実装に利用します。
 */

public class ComicPagingAdapter extends ViewPagerAdapter {

    /**
     * Milliseconds; SpreadComicPagingAdapter sleeps this long on its load thread before posting
     * decoded bitmaps.
     */
    protected static final int LOAD_RETRY_INTERVAL = 700;
    protected static final int LOAD_RETRY_MAX = 5;

    protected Context context;
    /**
     * zoomViewの左右のpadding比率
     */
    protected int mZoomViewPadding;
    /**
     * コミックデータ
     */
    protected Comic mComic;
    /**
     * プログレスバーのViewオブジェクト
     */
    protected View mProgress;
    /**
     * ハンドラ
     */
    protected Handler mHandler;
    /**
     * イベントリスナ
     */
    protected ComicPagingAdapterListener listener;

    /**
     * ロード中のPageIndexのマップ
     */
    protected HashMap<Integer, Boolean> loadingMap = new HashMap<Integer, Boolean>();

    public ComicPagingAdapter(View pProgress, Comic pComic, Context pContext)
    {
        super();
        this.context = pContext;
        this.mComic = pComic;
        this.mProgress = pProgress;

        // Handler() binds to the looper of the constructing thread, and every posted bitmap,
        // visibility and listener update runs there, so the adapter must be built on the UI
        // thread.
        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        // Positions are single-page indices, which load passes straight to mComic.getPage.
        return this.mComic.getEpub().getSinglePages().size();
    }

    @Override
    public View getItem(int position) {
        // The position is marked before the load thread starts, so isLoading and the reported
        // count already include it. Because the map is keyed by position, a repeated getItem for
        // the same position does not raise the count: with pages 3 and 4 loading, another
        // getItem(3) still reports 2.
        loadingMap.put(position, true);
        this.listener.onPageLoadingStateChanged(loadingMap.size());
        // The banner flag and ViewPosition.CENTER are passed through, but this class's load uses
        // only the index.
        return load(getView(context), position, true, ViewPosition.CENTER);
    }

    @Override
    public void destroyItem(int position, View view) {

    }

    /**
     * ZoomViewのインスタンスを取得します
     * @return
     */
    public  View getView(final Context context) {
        final ZoomView zoomView = new ZoomView(context);
        zoomView.setWidthPadding(mZoomViewPadding);
        zoomView.setContentMode(ContentMode.ASPECT_FIT);
        zoomView.setHorizontalAlign(HorizontalAlign.CENTER);
        zoomView.setMarginEnabledOnlyWhenTheScaleIsZoomed(true);
        zoomView.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(zoomView) {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.v("ZoomViewGestureDetector", "onScroll");
                // At minimum scale the scroll is declined so the pager can take the drag as a page
                // turn; when zoomed, the view pans instead.
                if (zoomView.getScale() == zoomView.getMinimumScale()) {
                    return false;
                }
                // Scroll distances are screen pixels, so they are divided by the scale to get
                // content units: at scale 2, a 10 px drag moves the position by 5.
                zoomView.moveTo( zoomView.getPosition().x - (distanceX / zoomView.getScale()), zoomView.getPosition().y - (distanceY/zoomView.getScale()));
                return true;
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (zoomView.getScale() == zoomView.getMinimumScale()) {
                    float x = e.getX();
                    // Integer division makes the middle fifth the menu zone: for width 1000, left
                    // is 400 and right is 600. A tap at x=500 opens the menu, and x=100 or x=900
                    // asks for the next page.
                    int left = zoomView.getWidth()/5*2;
                    int right = (zoomView.getWidth()/5) * 3;
                    if( x > left && x < right) {
                        listener.showOptionMenu();
                    } else {
                        listener.comicPagingViewNeedsMoveToNext();
                    }
                } else {
                    // When zoomed, any single tap restores the fitted scale and position instead
                    // of paging.
                    zoomView.resetPositionAndScale();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");

                if (zoomView.getScale() != zoomView.getMinimumScale()) {
                    zoomView.resetPositionAndScale();
                } else {
                    // The tap is converted to image coordinates before reporting, and NONE is
                    // passed because this view holds one page.
                    PointF pointInImage = zoomView.getImagePositionFromDisplayPosition(new PointF(e.getX(), e.getY()));
                    listener.comicPagingViewDidDoubleTapped(pointInImage.x, pointInImage.y, ComicPagingAdapterListener.PagePosition.NONE);
                }
                return true;
            }
        }));
        return zoomView;
    }

    /**
     * zoomViewの左右のpadding比率を取得します
     * @return
     */
    public int getZoomViewPadding() {
        return mZoomViewPadding;
    }

    /**
     * zoomViewの左右のpadding比率を設定します
     * @param zoomViewPadding
     */
    public void setZoomViewPadding(int zoomViewPadding) {
        // Read only when getView builds a view, so a change affects views created afterwards.
        this.mZoomViewPadding = zoomViewPadding;
    }

    /**
     * 画像を読み込みます
     * @param view
     * @param index
     * @param isBannerViewHidden
     * @return
     */
    public View load(View view, int index, boolean isBannerViewHidden, ViewPosition pViewPosition) {
        Page page = mComic.getPage(index);
        // With no page for the index, the view is returned without an image and no load thread
        // starts.
        if (page == null) {
            return view;
        }
        String imagePath = page.getImageFullPath();
        ZoomView zoomView = (ZoomView)view;
        loadZoomViewBitmap(zoomView, imagePath, index);
        return view;
    }

    @Override
    public void setCurrentItem(int position, View item) {

    }

    public boolean resetPositionAndScale(View view) {
        // An exact class comparison, so a subclass instance of ZoomView returns false.
        if (view.getClass() != ZoomView.class) {
            return false;
        }
        ((ZoomView) view).resetPositionAndScale();
        return true;
    }

    @Override
    public int getViewSize(int index, int width, int height) {
        // Each single page occupies exactly the pager width.
        return width;
    }

    public ComicPagingAdapterListener getListener() {
        return listener;
    }

    public void setListener(ComicPagingAdapterListener listener) {
        this.listener = listener;
    }

    public boolean isLoading(int pos) {
        // The null check is needed because get returns null for a position never marked, and
        // unboxing null would throw.
        return (loadingMap.get(pos) != null && loadingMap.get(pos));
    }

    /**
     * 画像を読み込みます
     * @param zoomView
     * @param fileName
     * @param pPageIndex
     */
    protected void loadZoomViewBitmap(final ZoomView zoomView, final String fileName, final int pPageIndex) {
        // The decode runs off the UI thread. On success one runnable is posted to set the bitmap
        // and clear the loading entry, and then a second one hides the progress view, removes the
        // entry and notifies the listener whether or not decoding succeeded. Handler posts run in
        // order, so the bitmap is set before that last notification.
        Thread t = new Thread() {
            private int retryCount = 0;
            @Override
            public void run() {
                try {
                    // An IOException from opening or decoding is logged, and execution falls
                    // through to the cleanup post below.
                    Bitmap bitmap = BitmapFactoryExt.decodeBitmap(mComic.getEpub().getInputStreamWithFileName(fileName));
                    if (bitmap != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (bitmap != null && zoomView != null) {
                                    zoomView.setBitmap(bitmap);
                                }

                                if (mProgress != null) {
                                    mProgress.setVisibility(View.INVISIBLE);
                                }
                                loadingMap.remove(pPageIndex);

                                ComicPagingAdapter.this.listener.onPageLoadingStateChanged(loadingMap.size());
                            }
                        });
                    }
                } catch (IOException e) {
                    LogUtil.dumpStackTrace("ComicPagingAdapter", e);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.INVISIBLE);
                        }
                        // Removing a key that is already gone leaves the map unchanged, so the
                        // size reported here reflects only other pages still loading.
                        loadingMap.remove(pPageIndex);
                        ComicPagingAdapter.this.listener.onPageLoadingStateChanged(loadingMap.size());
                    }
                });
            }
        };
        t.start();
    }
}
