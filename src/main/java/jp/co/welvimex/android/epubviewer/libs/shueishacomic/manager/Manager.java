/*
 * Coordinates a comic reader across four display modes. It holds two pagers made once in the
 * constructor and four adapters built in startShow. setViewState binds the chosen adapter to one
 * pager, detaches the other, and puts that pager into the main view. Page indices count single
 * pages in PORTRAIT_STANDARD and LANDSCAPE_ZOOM and spreads in LANDSCAPE_STANDARD and
 * PORTRAIT_ZOOM; rotation, double tap and getCurrentPageAsSingle convert between the two through
 * the comic's epub. startShow reads the progress view and comic, and setViewState needs those
 * adapters and the main view, so the setters come first. Pager and adapter callbacks route
 * gestures to the current pager and ask the ISwitchMenuListener for the next or previous comic at
 * the ends.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.PageSpread;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapterListener;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.PortraitSpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.SpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.VerticalComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.ActivityLibs.ViewState;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager.SnapPosition;
import jp.co.welvimex.android.epubviewer.libs.viewpager.CanScrollDecider;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 * Comicの回転等の切り替わり時に動作するmanage用のクラス.
 *
 */
public class Manager implements ComicPagingAdapterListener, AbsViewPager.OnPageChangeListener {
    
    private static final String LOG_TAG = Manager.class.getSimpleName();
    
    
    private Context mContext;
    /**
     * Created on the constructing thread; its only use is the delayed hiding of the progress view.
     */
    private Handler mHandler = new Handler();
    
    private AbsViewPager mVerticalPager;
    private AbsViewPager mHorizontalPager;
    /**
     * The pager now attached to the main view. It is null before the first setViewState and after
     * onDestroy, and getCurrentPage then returns 0.
     */
    private AbsViewPager mCurrentPager;
    
    private View mProgress;
    
    private ComicPagingAdapter mPortraitStdAdapter;
    private ComicPagingAdapter mPortraitZoomAdapter;
    private ComicPagingAdapter mLandscapeStdAdapter;
    private ComicPagingAdapter mLandscapeZoomAdapter;
    /**
     * Adapter of the current mode; notifyLoad checks its type to tell vertical paging from
     * horizontal.
     */
    private ComicPagingAdapter mAdapter;
    private Comic mComic;
    /**
     * Null until setViewState runs; the mode switches in getCurrentPageAsSingle and
     * setCurrentPage(Item) would then fail.
     */
    private ViewState mViewState;
    private ViewGroup mMainView;
    private ISwitchMenuListener mSwitchListener;

    /**
     * インスタンス生成.
     * @param context {@link Context}
     */
    public Manager(Context context){
        mContext = context;
        
        // One decider serves both pagers, and it keeps no state of its own.
        CanScrollDecider scrollDecider = ActivityLibs.createScrollDecider();
        
        // This manager is the page-change listener of both pagers, so scroll and page events from
        // either one arrive here.
        mHorizontalPager = ActivityLibs.createHorizontalViewPager(getContext(), this, scrollDecider);
        mVerticalPager = ActivityLibs.createVerticalViewPager(getContext(), this, scrollDecider);
    }
    /**
     * 回転時の復元状態の設定.
     * @param newConfig 回転時の{@link Configuration}
     * @param currentPage 表示されていたページのsingleページ上のindex
     */
    public void restoreState(Configuration newConfig, int currentPage){
        // currentPage is always a single-page index. Landscape targets are chosen from the
        // previous mode: PORTRAIT_ZOOM becomes LANDSCAPE_ZOOM and keeps the single index, because
        // that mode pages by single pages. Every other mode goes to LANDSCAPE_STANDARD at the
        // spread that holds the page.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            
            ViewState viewState;
            int page;
            
            if(mViewState == ViewState.PORTRAIT_ZOOM){
                viewState = ViewState.LANDSCAPE_ZOOM;
                page = currentPage;
            } else {
                viewState = ViewState.LANDSCAPE_STANDARD;
                page = getComic().getEpub().getSpreadIndexFromSingleIndex(currentPage);
            }
            
            setViewState(viewState, page, null);
            
        }else if (mViewState == ViewState.LANDSCAPE_ZOOM){
            
            // PORTRAIT_ZOOM pages by spread, so the single index becomes its spread, and the snap
            // picks which half of that spread is shown.
            ViewState viewState = ViewState.PORTRAIT_ZOOM;
            Item currentItem = getComic().getEpub().getSinglePages().get(currentPage).getSingleItem();
            PageSpread currentPageSpread = currentItem.getPageSpread();
            
            SnapPosition snap;
            // Snap to END when the page is the LEFT half of its spread, matching
            // getCurrentPageAsSingle and the double-tap handling.
            if(currentPageSpread == PageSpread.LEFT){
                snap = SnapPosition.END;
            } else {
                snap = SnapPosition.START;
            }
            int page = getComic().getEpub().getSpreadIndexFromSingleIndex(currentPage);
            setViewState(viewState, page, snap);
                         
        }else{
            // Every other portrait case, including coming from LANDSCAPE_STANDARD or
            // PORTRAIT_ZOOM, lands on PORTRAIT_STANDARD with the single index unchanged.
            setViewState(ViewState.PORTRAIT_STANDARD, currentPage, null);
        }
    }
    
    /**
     * 表示開始時の構築.
     */
    public void startShow(){
        // One adapter type per ViewState. All are built over the same comic and progress view,
        // which must already be set.
        mPortraitStdAdapter = new ComicPagingAdapter(mProgress, getComic(), getContext());
        mPortraitZoomAdapter = new PortraitSpreadComicPagingAdapter(mProgress, getComic(), getContext());
        mLandscapeStdAdapter = new SpreadComicPagingAdapter(mProgress, getComic(), getContext());
        mLandscapeZoomAdapter = new VerticalComicPagingAdapter(mProgress, getComic(), getContext());
        
        // Each adapter reports double taps, move requests and load notices back to this manager.
        mPortraitStdAdapter.setListener(this);
        mPortraitZoomAdapter.setListener(this);
        mLandscapeStdAdapter.setListener(this);
        mLandscapeZoomAdapter.setListener(this);
        
        // The same zoom padding of 20 is used in every mode, so switching modes does not shift the
        // page inset.
        final int pading = 20;
        mPortraitStdAdapter.setZoomViewPadding(pading);
        mPortraitZoomAdapter.setZoomViewPadding(pading);
        mLandscapeStdAdapter.setZoomViewPadding(pading);
        mLandscapeZoomAdapter.setZoomViewPadding(pading);
    }
    
    /**
     * ページ数を取得するメソッド.
     * @return  ページ数
     */
    public int getPageCount(){
        // The count comes from the current pager's adapter, so it counts single pages or spreads
        // depending on the mode. It needs a pager to be set.
        return mCurrentPager.getAdapter().getCount();
    }
    
    /**
     * 基準の最小のページに換算したページ取得のメソッド.
     * @return 基準の最小のページ
     */
    public int getCurrentPageAsSingle(){
        // Example for PORTRAIT_ZOOM: the horizontal pager is on spread 3 and snapped to END, so
        // the result is the single index of the LEFT item of spread 3. Any other snap gives the
        // RIGHT item. This is the reverse of the mapping in restoreState.
        switch(getViewState()){
        case PORTRAIT_STANDARD:
            // thru
        case LANDSCAPE_ZOOM:
            return getCurrentPage();
        case LANDSCAPE_STANDARD:
            return getComic().getEpub().getSingleIndexFromSpreadIndex(getCurrentPage());
        case PORTRAIT_ZOOM:
            final int current = getCurrentPage();
            if(getHorizontalPager().getPositionInPage() == SnapPosition.END){
                return getComic().getEpub().getSingleIndex(getComic().getEpub().getSpreadPages().get(current), PageSpread.LEFT);
            } else {
                return getComic().getEpub().getSingleIndex(getComic().getEpub().getSpreadPages().get(current), PageSpread.RIGHT);
            }
        default:
            throw new IllegalStateException("Invalid ViewState");
        }
        
    }
    
    /**
     * 用意された{@link ViewPager#getCurrentPage}を呼ぶ.
     * @return 現在の位置のindex
     */
    public int getCurrentPage(){
        if(getCurrentPager() != null){
            return getCurrentPager().getCurrentPage();
        } else {
            return 0;
        }
    }
    
    /**
     * 位置移動.
     * @param index 移動先の位置のindex
     */
    public void setCurrentPage(int index){
        if(getCurrentPager() != null){
            // Resetting the snap to START makes the jump land at the start of the target page
            // instead of keeping the last snap.
            getCurrentPager().setLastSnapPosition(SnapPosition.START);
            getCurrentPager().setCurrentPage(index, false);
        }
    }
    
    /**
     * 位置移動.
     * @param item 移動先の{@link Item}
     */
    public void setCurrentPage(Item item){
        // The item is resolved to its single Page, and then to an index in the unit the current
        // mode pages by.
        int currentSingle = getComic().getEpub().getSingleIndex(item);
        Page currentPage = getComic().getEpub().getSinglePages().get(currentSingle);
        switch(getViewState()){
        case PORTRAIT_STANDARD:
            // thru;
        case LANDSCAPE_ZOOM:
            setCurrentPage(getComic().getEpub().getSingleIndex(currentPage));
            break;
        case LANDSCAPE_STANDARD:
            //thru;
        case PORTRAIT_ZOOM:
            setCurrentPage(getComic().getEpub().getSpreadIndex(currentPage));
            break;
        default:
            throw new IllegalStateException("Invalid ViewState");
        }
    }
    
    
    /**
     * 表示システムの切り替え(pageは基準に従った値を入れる).
     * @param viewState 状態
     * @param page 現在位置のIndex
     * @param snapPosition スナップの位置
     */
    public void setViewState(ViewState viewState, int page, SnapPosition snapPosition){
        
        // The progress view is shown before the rebind and is hidden one second later by
        // ActivityLibs.
        ActivityLibs.showProgress(getProgress(), mHandler);
        
        switch(viewState){
        case PORTRAIT_STANDARD:
            mAdapter = getPortraitStdAdapter();
            break;
        case LANDSCAPE_ZOOM:
            mAdapter = getLandscapeZoomAdapter();
            break;
        case LANDSCAPE_STANDARD:
            mAdapter = getLandscapeStdAdapter();
            break;
        case PORTRAIT_ZOOM:
            mAdapter = getPortraitZoomAdapter();
            break;
        default:
            throw new IllegalArgumentException("Unknown ViewState " + viewState);
        }
        
        // Only LANDSCAPE_ZOOM uses the vertical pager. The other pager's adapter is cleared first,
        // so only the attached pager holds an adapter. The snap is set before the jump so the page
        // opens at that position; null is passed from most restoreState paths.
        if (viewState == ViewState.LANDSCAPE_ZOOM){
            getHorizontalPager().setAdapter(null);
            getVerticalPager().setAdapter(mAdapter);
            getVerticalPager().setLastSnapPosition(snapPosition);
            getVerticalPager().setCurrentPage(page, false);
            ActivityLibs.setMainView(mMainView, getVerticalPager(), null);
            setCurrentPager(getVerticalPager());
        } else {
            getVerticalPager().setAdapter(null);
            getHorizontalPager().setAdapter(mAdapter);
            getHorizontalPager().setLastSnapPosition(snapPosition);
            getHorizontalPager().setCurrentPage(page, false);
            ActivityLibs.setMainView(mMainView, getHorizontalPager(), null);
            setCurrentPager(getHorizontalPager());    
        }
        // The mode field is written last, so during the rebind getViewState still reports the old
        // mode.
        setViewState(viewState);
    }
    
    /**
     * 前ページ.
     */
    public void loadPreviousPage(){
        // Does nothing before the first mode is set. The menu is closed before the page turns.
        if(mCurrentPager != null){
            if(mSwitchListener != null){
                mSwitchListener.closeMenu();
            }
            mCurrentPager.goPrevPage();
        }
    }
    
    /**
     * 次ページ.
     */
    public void loadNextPage(){
        if(mCurrentPager != null){
            if(mSwitchListener != null){
                mSwitchListener.closeMenu();
            }
            mCurrentPager.goNextPage();
        }
    }
    
    /**
     * デストラクタ.
     */
    public void onDestroy(){
        // Adapters and deciders are detached from the pagers before the references are dropped.
        // The pagers are null afterwards, so a second call would fail; the main view must still be
        // set.
        getHorizontalPager().setAdapter(null);
        getVerticalPager().setAdapter(null);
        getHorizontalPager().setCanScrollDecider(null);
        getVerticalPager().setCanScrollDecider(null);
        
        setHorizontalPager(null);
        setVerticalPager(null);
        setCurrentPager(null);
        setPortraitStdAdapter(null);
        setPortraitZoomAdapter(null);
        setLandscapeStdAdapter(null);
        setLandscapeZoomAdapter(null);
        setAdapter(null);
        setComic(null);
        getMainView().removeAllViews();
    }

    @Override
    public void onScrollChanged(View view, int scrollX, int scrollY, int leftMargin, int topMargin) {
        // The view is assumed to be a ZoomView. The far margins are what is left after the scroll
        // offset and near margin: width 1000, scrollX 300 and leftMargin 100 give a right margin
        // of 600; the bottom margin uses the height the same way.
        ZoomView zoomView = (ZoomView)view;
        zoomView.setLeftMargin(leftMargin);
        zoomView.setRightMargin(view.getWidth() - scrollX - leftMargin);
        zoomView.setTopMargin(topMargin);
        zoomView.setBottomMargin(view.getHeight() - scrollY - topMargin);
    }
    
    @Override
    public void onScrollStarted(){
        if(mSwitchListener != null){
            mSwitchListener.closeMenu();
        }
    }

    @Override
    public void onMovePageEvent(int nextPageNumber) {
        getCurrentPager().setCurrentPage(nextPageNumber);
    }

    @Override
    public void onSnapPageEvent(SnapPosition snapPosition) {
        getCurrentPager().snapToPosition(snapPosition);
    }

    @Override
    public void onMovePageOrSnapToNextEvent() {
        // On the last page the next comic is requested, and the move is still attempted
        // afterwards.
        if(getCurrentPage() == getPageCount() - 1 && mSwitchListener != null){
            mSwitchListener.gotoNextComic();
        }

        // PORTRAIT_ZOOM shows one half of a spread, so it uses the centre-of-next and
        // centre-of-previous variants; the other modes use the plain ones.
        if(getViewState() == ViewState.PORTRAIT_ZOOM){
            getCurrentPager().tryMovePageOrSnapToCenterOfNext();
        } else {
            getCurrentPager().tryMovePageOrSnapToNext();
        }
    }

    @Override
    public void onMovePageOrSnapToPrevEvent() {
        if(getViewState() == ViewState.PORTRAIT_ZOOM){
            getCurrentPager().tryMovePageOrSnapToCenterOfPrev();
        } else {
            getCurrentPager().tryMovePageOrSnapToPrev();
        }
    }
    
    @Override
    public void comicPagingViewDidDoubleTapped(float x, float y, PagePosition pagePosition) {
        
        if(mSwitchListener != null){
            mSwitchListener.closeMenu();
        }
        
        final Comic comic = getComic();
        int page;
        switch(getViewState()){
        case PORTRAIT_STANDARD:
            Page noneCurrentPage = comic.getEpub().getSinglePages().get(getHorizontalPager().getCurrentPage());
            page = comic.getEpub().getSpreadIndex(noneCurrentPage);
            // A LEFT half opens snapped to END, and RIGHT or NONE to START. Any other spread value
            // leaves the snap null.
            SnapPosition position = null;
            if(noneCurrentPage.getSingleItem().getPageSpread() == PageSpread.LEFT){
                position = SnapPosition.END;
            } else if (noneCurrentPage.getSingleItem().getPageSpread() == PageSpread.RIGHT){
                position = SnapPosition.START;
            } else if (noneCurrentPage.getSingleItem().getPageSpread() == PageSpread.NONE){
                position = SnapPosition.START;
            }
            setViewState(ViewState.PORTRAIT_ZOOM, page, position);
            break;
        case LANDSCAPE_ZOOM:
            Page zoomPage = comic.getEpub().getSinglePages().get(getVerticalPager().getCurrentPage());
            // The single zoomed page becomes the spread that contains it.
            page = comic.getEpub().getSpreadIndex(zoomPage);
            setViewState(ViewState.LANDSCAPE_STANDARD, page, SnapPosition.START);
            break;
        case LANDSCAPE_STANDARD:
            Page spreadCurrentpage = comic.getEpub().getSpreadPages().get(getHorizontalPager().getCurrentPage());
            // The tapped half of the spread picks which of its items to zoom into, by single
            // index.
            if(pagePosition == PagePosition.LEFT){
                page = comic.getEpub().getSingleIndex(spreadCurrentpage.getItemPriorityToLeft());
            } else {
                page = comic.getEpub().getSingleIndex(spreadCurrentpage.getItemPriorityToRight());
            }
            setViewState(ViewState.LANDSCAPE_ZOOM, page, SnapPosition.START);
            break;
        case PORTRAIT_ZOOM:
            Page zoomSpreadPage = comic.getEpub().getSpreadPages().get(getHorizontalPager().getCurrentPage());
            // As in getCurrentPageAsSingle, an END snap means the left item is showing.
            if(getHorizontalPager().getPositionInPage() == SnapPosition.END){
                page = comic.getEpub().getSingleIndex(zoomSpreadPage.getItemPriorityToLeft());
            } else {
                page = comic.getEpub().getSingleIndex(zoomSpreadPage.getItemPriorityToRight());
            }
            setViewState(ViewState.PORTRAIT_STANDARD, page, SnapPosition.START);
            break;
        default:
            throw new IllegalStateException("Unknown ViewState " + getViewState());

        }
    }

    @Override
    public void comicPagingViewNeedsMoveToNext() {
        // The last-page check runs before the move, so the next comic is requested only when
        // already on the last page.
        if(getCurrentPage() == getPageCount() - 1 && mSwitchListener != null){
            mSwitchListener.gotoNextComic();
        }
        // loadNextPage also closes the menu and does nothing when no pager is set.
        loadNextPage();
    }
    
    /**
     * portraitStdAdapterのgetter.
     * @return mPortraitStdAdapter
     */
    public ComicPagingAdapter getPortraitStdAdapter() {
        return mPortraitStdAdapter;
    }
    
    /**
     * portraitStdAdapterのsetter.
     * @param mPortraitStdAdapter mPortraitStdAdapter
     */
    public void setPortraitStdAdapter(ComicPagingAdapter mPortraitStdAdapter) {
        this.mPortraitStdAdapter = mPortraitStdAdapter;
    }
    /**
     * portraitZoomAdapterのgetter.
     * @return mPortraitZoomAdapter
     */
    public ComicPagingAdapter getPortraitZoomAdapter() {
        return mPortraitZoomAdapter;
    }
    
    /**
     * portraitZoomAdapterのsetter.
     * @param mPortraitZoomAdapter mPortraitZoomAdapter
     */
    public void setPortraitZoomAdapter(ComicPagingAdapter mPortraitZoomAdapter) {
        this.mPortraitZoomAdapter = mPortraitZoomAdapter;
    }
    /**
     * landscapeStdAdapterのgetter.
     * @return mLandscapeStdAdapter
     */
    public ComicPagingAdapter getLandscapeStdAdapter() {
        return mLandscapeStdAdapter;
    }
    
    /**
     * landscapeStdAdapterのsetter.
     * @param mLandscapeStdAdapter mLandscapeStdAdapter
     */
    public void setLandscapeStdAdapter(ComicPagingAdapter mLandscapeStdAdapter) {
        this.mLandscapeStdAdapter = mLandscapeStdAdapter;
    }
    /**
     * landscapeZoomAdapterのgetter.
     * @return mLandscapeZoomAdapter
     */
    public ComicPagingAdapter getLandscapeZoomAdapter() {
        return mLandscapeZoomAdapter;
    }
    
    /**
     * landscapeZoomAdapterのsetter.
     * @param mLandscapeZoomAdapter mLandscapeZoomAdapter
     */
    public void setLandscapeZoomAdapter(ComicPagingAdapter mLandscapeZoomAdapter) {
        this.mLandscapeZoomAdapter = mLandscapeZoomAdapter;
    }
    /**
     * contextのgetter.
     * @return mContext
     */
    public Context getContext() {
        return mContext;
    }
    
    /**
     * contextのsetter.
     * @param mContext mContext
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * progressのgetter.
     * @return mProgress
     */
    public View getProgress() {
        return mProgress;
    }
    
    /**
     * progressのsetter.
     * @param mProgress mProgress
     */
    public void setProgress(View mProgress) {
        // startShow hands this view to every adapter it builds, so it is set before startShow.
        this.mProgress = mProgress;
    }
    /**
     * mainViewのgetter.
     * @return mMainView
     */
    public ViewGroup getMainView() {
        return mMainView;
    }
    
    /**
     * mainViewのsetter.
     * @param mMainView mMainView
     */
    public void setMainView(ViewGroup mMainView) {
        // setViewState attaches the pagers to this container, and onDestroy clears it.
        this.mMainView = mMainView;
    }
    /**
     * adapterのgetter.
     * @return mAdapter
     */
    public ComicPagingAdapter getAdapter() {
        return mAdapter;
    }
    
    /**
     * adapterのsetter.
     * @param mAdapter mAdapter
     */
    public void setAdapter(ComicPagingAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }
    /**
     * comicのgetter.
     * @return mComic
     */
    public Comic getComic() {
        return mComic;
    }
    
    /**
     * comicのsetter.
     * @param mComic mComic
     */
    public void setComic(Comic mComic) {
        this.mComic = mComic;
    }
    /**
     * VerticalPagerのgetter.
     * @return mVerticalPager
     */
    public AbsViewPager getVerticalPager() {
        return mVerticalPager;
    }
    
    /**
     * VerticalPagerのsetter.
     * @param mVerticalPager mVerticalPager
     */
    public void setVerticalPager(AbsViewPager mVerticalPager) {
        this.mVerticalPager = mVerticalPager;
    }
    /**
     * horizontalPagerのgetter.
     * @return mHorizontalPager
     */
    public AbsViewPager getHorizontalPager() {
        return mHorizontalPager;
    }
    
    /**
     * horizontalPagerのsetter.
     * @param mHorizontalPager mHorizontalPager
     */
    public void setHorizontalPager(AbsViewPager mHorizontalPager) {
        this.mHorizontalPager = mHorizontalPager;
    }
    
    /**
     * currentPagerのgetter.
     * @return mCurrentPager
     */
    public AbsViewPager getCurrentPager() {
        return mCurrentPager;
    }
    
    /**
     * currentPagerのsetter.
     * @param mCurrentPager mCurrentPager
     */
    public void setCurrentPager(AbsViewPager mCurrentPager) {
        this.mCurrentPager = mCurrentPager;
    }
    /**
     * viewStateのgetter.
     * @return mViewState
     */
    public ViewState getViewState() {
        return mViewState;
    }
    
    /**
     * viewStateのsetter.
     * @param mViewState mViewState
     */
    public void setViewState(ViewState mViewState) {
        // Records the mode only; no pager or adapter is rebound.
        this.mViewState = mViewState;
    }
    
    @Override
    public void showOptionMenu() {
        // A request for the options menu is forwarded to the listener's doSwitch.
        if(mSwitchListener != null){
            mSwitchListener.doSwitch();
        }
    }
    /**
     * 上下、左右切り替え状態のchangeListenerインターフェース.
     *
     */
    public interface ISwitchMenuListener{
        
        /** 切り替えを実行. */
        public void doSwitch();
        
        /** 次のコミックへ */
        public void gotoNextComic();
        
        /** 前のコミックへ */
        public void gotoPreComic();
        
        /** メニューを閉じる */
        public void closeMenu();
    }
    /**
     *{@link ISwitchMenuListener}インスタンス登録.
     * @param listener インスタンス
     */
    public void setSwitchListener(ISwitchMenuListener listener){
        mSwitchListener = listener;
    }
    /**
     * Loading-state and selection changes need no action here.
     */
    @Override
    public void onPageLoadingStateChanged(int newState) {
        
    }
    @Override
    public void onPageSelected(int position) {
    }
    @Override
    public void notifyLoad(int direction) {
        // Direction is read by sign. With the vertical adapter, a positive value on the last page
        // asks for the next comic, and any other value on page 0 asks for the previous one,
        // including 0. In horizontal modes a right-to-left comic reverses the mapping: for
        // example, direction 1 on page 0 asks for the previous comic. Direction 0 does nothing
        // there.
        if(mSwitchListener != null){
            if (mAdapter instanceof VerticalComicPagingAdapter){
                if (direction > 0){
                    if (getCurrentPage() == getPageCount() - 1){
                        mSwitchListener.gotoNextComic();
                    }
                } else {
                    if (getCurrentPage() == 0){
                        mSwitchListener.gotoPreComic();
                    }
                }
            } else if (direction > 0){
                if (mComic.isRTL()){
                    if (getCurrentPage() == 0){
                        mSwitchListener.gotoPreComic();
                    }
                } else {
                    if (getCurrentPage() == getPageCount() - 1){
                        mSwitchListener.gotoNextComic();
                    }
                }
            } else if (direction < 0){
                if (mComic.isRTL()){
                    if (getCurrentPage() == getPageCount() - 1){
                        mSwitchListener.gotoNextComic();
                    }
                } else {
                    if (getCurrentPage() == 0){
                        mSwitchListener.gotoPreComic();
                    }
                }
            }
        }
    }
    
}
