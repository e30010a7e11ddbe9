/*
 * Pages through the comic by spread rather than by single page: each position indexes the epub's
 * spread page list. A spread holding one single page reuses the parent's single-image loader.
 * Otherwise its left and right model pages are decoded on one background thread and both bitmaps
 * go to the ZoomView together. When only one side exists and shouldCreateDummyAreaForSpread
 * returns true, a margin equal to that page's width is added on the empty side, so the page keeps
 * its half of the spread. Gesture handling follows the parent's, except that a double tap reports
 * which half was tapped.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging.ViewPosition;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 * 見開きで最適化するためのComicPagingAdapter
 */

public class SpreadComicPagingAdapter extends ComicPagingAdapter{

    /**
     * コンストラクタ
     * @param pProgress
     * @param pComic
     * @param pContext
     */

    public SpreadComicPagingAdapter(View pProgress, Comic pComic, Context pContext) {
        super(pProgress, pComic, pContext);
    }

    @Override
    public int getCount() {
        // From here on, positions are spread indices, used by load and by the
        // getLeft/RightPageBySpread lookups.
        return mComic.getEpub().getSpreadPages().size();
    }

    @Override
    public View getView(Context context) {
        // The parent supplies padding, alignment and the zoomed-only margin setting; its gesture
        // detector is replaced below.
        final ZoomView zoomView = (ZoomView) super.getView(context);
        zoomView.setContentMode(ContentMode.ASPECT_FIT);
        zoomView.setGestureDetector( new GestureDetector(context, new SimpleZoomViewOnGestureListener(zoomView) {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");

                if (zoomView.getScale() > zoomView.getMinimumScale()) {
                    zoomView.resetPositionAndScale();
                } else {
                    // The half is chosen from the raw tap x against the integer half width: for
                    // width 1080, x=500 gives LEFT and x=540 gives RIGHT.
                    ComicPagingAdapterListener.PagePosition pagePos = e.getX() <  zoomView.getWidth()/2  ? ComicPagingAdapterListener.PagePosition.LEFT : ComicPagingAdapterListener.PagePosition.RIGHT;
                    listener.comicPagingViewDidDoubleTapped( e.getX(), e.getY(), pagePos);
                }
                return true;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.v("ZoomViewGestureDetector", "onScroll");
                if (zoomView.getScale() == zoomView.getMinimumScale()) {
                    return false;
                }
                // moveTo's own result is returned, so the pager takes the drag whenever the view
                // reports it did not move.
                return zoomView.moveTo( zoomView.getPosition().x - (distanceX / zoomView.getScale()), zoomView.getPosition().y - (distanceY/zoomView.getScale()));
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (zoomView.getScale() == zoomView.getMinimumScale()) {
                    float x = e.getX();
                    int left = (zoomView.getWidth()/5*2);
                    int right = (zoomView.getWidth()/5) * 3;
                    if( x > left && x < right) {
                        listener.showOptionMenu();
                    } else {
                        listener.comicPagingViewNeedsMoveToNext();
                    }
                } else {
                    zoomView.resetPositionAndScale();
                }
                return true;
            }
        }));
        return zoomView;
    }

    /**
     * 画像を読み込みます
     * @param view
     * @param index
     * @param isBannerViewHidden
     * @return
     */
    public View load(View view, int index, boolean isBannerViewHidden, ViewPosition pViewPosition) {

        // This Page is the epub engine's spread entry, not the model Page. A single spread is
        // mapped back to its single-page index to fetch the model page and its image path.
        Page spreadPage = (Page) this.mComic.getEpub().getSpreadPages().get(index);
        if( spreadPage.isSingle() ) {
            int singleIndex = mComic.getEpub().getSingleIndex(spreadPage);
            jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page page = mComic.getPage(singleIndex);
            String imagePath = page.getImageFullPath();
            ZoomView zoomView = (ZoomView) view;
            // The loading entry is keyed by the spread index, matching the position getItem
            // recorded.
            super.loadZoomViewBitmap(zoomView, imagePath, index);
            return view;
        }
        // Either side may be null. The two-page loader handles one missing side, and throws on its
        // thread when both are missing.
        jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page left = mComic.getLeftPageBySpread(index);
        jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page right = mComic.getRightPageBySpread(index);
        ZoomView zoomView = (ZoomView)view;
        loadZoomViewBitmap(zoomView, left, right, index);
        return view;
    }

    @Override
    public int getViewSize(int index, int width, int height) {
        LogUtil.v("ComicPagingAdapter", "Width:" + width);
        return width;
    }

    @Override
    public boolean resetPositionAndScale(View view) {
        return super.resetPositionAndScale(view);
    }

    /**
     * 画像を見開きで読み込みます
     * @param zoomView
     * @param pLeftPage
     * @param pRightPage
     * @param pPageIndex
     */
    private void loadZoomViewBitmap(final ZoomView zoomView,
            final jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page pLeftPage,
            final jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page pRightPage,
            final int pPageIndex) {
        // The steps run in order: decode, sleep, post the bitmaps if any, then post the cleanup.
        // Margin posts for a one-sided spread are queued first, so they run before the bitmap is
        // set.
        Thread t = new Thread(new Runnable() {
            private int retryCount = 0;
            public void run() {

                Bitmap bitmap = null;
                Bitmap bitmap2 = null;
                // One-sided spread: only the present page is decoded, and bitmap2 stays null.
                if( pLeftPage == null || pRightPage == null) {

                    if( pLeftPage != null) {
                        bitmap = createPageBitmap(mComic.getEpub(), pLeftPage);
                        if (shouldCreateDummyAreaForSpread()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The margin equals the page's own width, so an 800 px wide
                                    // left page gets an 800 px blank on the right, like a missing
                                    // page of the same size. It is posted because view changes
                                    // must run on the handler's thread.
                                    zoomView.setContentRightMargin(pLeftPage.getSize().getWidth());
                                }
                            });
                        }
                    } else if (pRightPage != null) {
                        bitmap = createPageBitmap(mComic.getEpub(), pRightPage);
                        if (shouldCreateDummyAreaForSpread()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    zoomView.setContentLeftMargin(pRightPage.getSize().getWidth());
                                }
                            });
                        }
                    } else {
                        // Thrown on the load thread, so none of the later posts, including the
                        // progress and loading-state cleanup, are made.
                        throw new RuntimeException("Both left and right page is null");
                    }
                } else {
                    bitmap = createPageBitmap(mComic.getEpub(), pLeftPage);
                    bitmap2 = createPageBitmap(mComic.getEpub(), pRightPage);
                    // If either half fails to decode, no bitmap is set; the loading state below
                    // is still cleared.
                    if( bitmap == null || bitmap2 == null) {
                        bitmap = null;
                        bitmap2 = null;
                    }
                }

                try
                {
                    // Delays the results by LOAD_RETRY_INTERVAL (700 ms); an interruption is only
                    // logged, and the thread goes on.
                    Thread.sleep(LOAD_RETRY_INTERVAL);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    final Bitmap finalLeftBitmap = bitmap;
                    final Bitmap finalRightBitmap = bitmap2;
                    mHandler.post(new Runnable() {
                        public void run() {
                            // For a one-sided spread the second bitmap is null, so the view
                            // receives a single image.
                            zoomView.setBitmap(finalLeftBitmap, finalRightBitmap);
                        }
                    });
                }
                // Posted for every outcome after the bitmap post, so a successful image is set
                // before the listener sees the reduced loading count.
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.INVISIBLE);
                        }
                        loadingMap.remove(pPageIndex);
                        listener.onPageLoadingStateChanged(loadingMap.size());

                    }
                });
            }

        });
        t.start();
    }

    /**
     * Any exception, not only IOException, is logged and turned into null, so a decode failure
     * does not escape the load thread.
     */
    private static Bitmap createPageBitmap(EpubFile epub, jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page page) {
        try {
            Bitmap bitmap = BitmapFactoryExt.decodeBitmap(epub.getInputStreamWithFileName(page.getImageFullPath()));
            return bitmap;
        } catch (Exception e) {
            LogUtil.dumpStackTrace("SpreadComicPagingAdapter", e);
            return null;
        }
    }


    protected boolean shouldCreateDummyAreaForSpread() {
        // Hook for subclasses; true here makes the one-sided case reserve the empty half.
        return true;
    }
}
