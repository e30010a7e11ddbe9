/*
 * Implements a pager that lays pages end to end along one axis and scrolls through them by drag,
 * fling or programmatic page moves. The constructor fixes the axis as horizontal or vertical;
 * throughout the code the P suffix means that main axis and Q means the cross axis. Page views
 * come from a ViewPagerAdapter, and only the current page and one neighbour on each side are kept
 * as children. populate() creates and destroys those views and gives each page a scroll position
 * and size; onLayout() places the live children at those positions and applies any pending scroll.
 * Touch handling starts a drag once main-axis movement passes the touch slop, follows the finger,
 * and on release picks a target page and animates to it; completeScroll() then repopulates around
 * the new page.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public abstract class AbsViewPager extends ViewGroup {

    private static final String LOG_TAG = "AbsViewPager";

    /**
     * Number of pages kept alive on each side of the current page, so at most three child views
     * exist at once.
     */
    private static final int CACHE_PAGES = 1;
    /**
     * Marks a page whose scrollPos has not been assigned, or was discarded after it left the
     * cached window without being fixed.
     */
    private static final int INVALID_POSITION = -1;

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Quintic ease-out curve (t-1)^5+1 for the page animation: it maps 0 to 0 and 1 to 1, and
     * already reaches 0.96875 at t=0.5, so most of the movement happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * A release must travel more than this many density-independent pixels before its velocity can
     * force a page change in determineTargetPage.
     */
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips

    /**
     * Main-axis placement of one page inside the pager's scroll space; pages are laid out
     * consecutively with mPageMargin between them.
     */
    protected static class PagePosition {
        /** scroll position of item */
        int scrollPos = AbsViewPager.INVALID_POSITION;

        /** size of item */
        int size;

        /** false:item size is not calculated and onsipered to initial position */
        boolean isPositionFixed;

        /**
         * Scroll coordinate just past the page; the scroll value that puts the page's end at the
         * screen's end is endPos() minus the screen size.
         */
        int endPos() {
            return scrollPos + size;
        }
    }

    /**
     * Callbacks fired from the touch handling, page selection and scroll change paths of the
     * pager.
     */
    public static interface OnPageChangeListener {
        void onPageSelected(int position);

        void onScrollStarted();

        void onScrollChanged(View view, int viewWidth, int viewHeight, int scrollX, int scrollY);

        /**
         * @param amount
         *            negative value indicates top overscroll and positive value
         *            indicates end overscroll
         */
        void notifyLoad(int amount);
    }

    /**
     * Which edge of the current page the viewport lines up with after a snap; populate() also uses
     * it to choose the scroll to restore after a relayout.
     */
    public static enum SnapPosition {
        START, END
    }

    /**
     * One slot per adapter item, holding null for pages outside the cached window; it stays
     * index-aligned with mPagePositions.
     */
    private List<View> mViews;
    private List<PagePosition> mPagePositions;

    /**
     * True when pages stack vertically; chosen once in the constructor and used by every P/Q
     * helper to pick y or x.
     */
    protected final boolean VERTICAL;
    private int mCurrentPage;
    private Scroller mScroller;

    // used only to calculate the fling destination
    private Scroller mScrollerForCalcVelocity;

    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    /**
     * Set once an overscroll has reported notifyLoad in this gesture, so later moves do not report
     * it again and the release does not snap; cleared on the next ACTION_DOWN in
     * onInterceptTouchEvent.
     */
    private boolean mIsLoading;
    private int mPageMargin;
    private float mLastMotionP;
    private float mLastMotionQ;
    private float mInitialMotionP;
    /**
     * Minimum main-axis travel, in pixels, before a move counts as a drag.
     */
    private int mTouchSlop;

    private ViewPagerAdapter mAdapter;
    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mFlingDistance;
    /**
     * When true, each child is stretched by half the page margin on both sides so the gaps between
     * pages are covered by the children.
     */
    private boolean mFillChildrenToMargin;
    private CanScrollDecider mCanScrollDecider;
    private OnPageChangeListener mOnPageChangeListener;

    /**
     * Both flags record whether the viewport was aligned to the current page's end or start when
     * the drag began; determineTargetPage reads them to decide a fling.
     */
    private boolean mIsSnappedToEnd;
    private boolean mIsSnappedToStart;

    /**
     * Scroll to apply at the end of the next onLayout, or -1 for none; populate() computes it
     * because positions change only after layout.
     */
    private int mNextLayoutP = -1;
    /**
     * Set while an in-page fling runs from snapToPage, so populate() and completeScroll() skip
     * repopulating until that scroll completes.
     */
    private boolean mPopulatePending;
    /**
     * True while a smooth scroll started by this class is in progress; completeScroll()
     * repopulates only in that case.
     */
    private boolean mScrolling;
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Holds START, END or null; null, set by snapToCenterOf, makes populate() keep the current
     * offset within the page instead of aligning an edge.
     */
    private SnapPosition mLastSnapPosition = SnapPosition.START;

    public AbsViewPager(Context context, boolean vertical) {
        super(context);
        VERTICAL = vertical;
        init();
    }

    public AbsViewPager(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        VERTICAL = vertical;
        init();
    }

    /**
     * Both scrollers are created here, and fling thresholds are converted to pixels for this
     * display.
     */
    private void init() {
        mScroller = new Scroller(getContext(), sInterpolator);
        mScrollerForCalcVelocity = new Scroller(getContext(), new LinearInterpolator());
        mPagePositions = new ArrayList<PagePosition>();
        mViews = new ArrayList<View>();

        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Converts the dip threshold to pixels, for example 25 dips at density 2.0 gives 50
        // pixels.
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * metrics.density);

        LogUtil.v(LOG_TAG, "minVelocity=" + mMinimumVelocity + ", flingDistance=" + mFlingDistance);
    }

    @Override
    public void removeAllViews() {
        // Detaches children first, then frees bitmaps of any ZoomView still listed in mViews; the
        // list itself is left for the caller to clear.
        super.removeAllViews();

        // release bitmaps held by zoom views
        for (final View v : mViews) {
            if (v != null) {
                try {
                    if (v instanceof ZoomView) {
                        ((ZoomView) v).clearBitmaps();
                    }
                } catch (final Throwable th) {
                    // A failure while freeing one view is printed and skipped so the remaining
                    // views still get their bitmaps cleared.
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * Discards all views and positions, then creates one empty view slot and one unplaced
     * PagePosition per adapter item; passing null leaves the pager empty.
     */
    public void setAdapter(ViewPagerAdapter adapter) {
        removeAllViews();
        mCurrentPage = 0;
        mViews.clear();
        mPagePositions.clear();
        scrollTo(0, 0);

        mAdapter = adapter;
        if (mAdapter != null) {
            // prepare all entries
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mPagePositions.add(new PagePosition());
                mViews.add(null);
            }
            // Non-animated selection of page 0, which populates immediately if the pager already
            // has a size, or otherwise waits for layout.
            setCurrentPage(0, false);
        }
    }

    public ViewPagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    public void setFillChildToMargin(boolean filled) {
        mFillChildrenToMargin = filled;
    }

    public boolean isFillChildToMargin() {
        return mFillChildrenToMargin;
    }

    public void setPageMargin(int marginPixels) {
        mPageMargin = marginPixels;
    }

    public int getPageMargin() {
        return mPageMargin;
    }

    public void setCanScrollDecider(CanScrollDecider decider) {
        mCanScrollDecider = decider;
    }

    public CanScrollDecider getCanScrollDecider() {
        return mCanScrollDecider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtil.v(LOG_TAG, "onMeasure " + widthMeasureSpec + ", " + heightMeasureSpec);
        // The pager always takes the size its parent imposes; the children are measured later in
        // onLayout with the page sizes from populate().
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        // Creates the views for the current window and computes their positions now that the pager
        // has its final size.
        populate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.v(LOG_TAG, "onLayout " + changed + String.format(": %d, %d, %d, %d, curPage=%d children=%d", l, t, r, b, mCurrentPage, getChildCount()));
        if (mAdapter == null) {
            return; // Nothing to do.
        }

        // A change of the pager's bounds makes every page size obsolete, so all positions and
        // views are thrown away and rebuilt from scratch.
        if (changed) {
            // Invalidate child positions.
            mNextLayoutP = -1;
            mPagePositions.clear();
            removeAllViews();

            mViews.clear();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mPagePositions.add(new PagePosition());
                mViews.add(null);
            }
        }

        populate();

        final int startIndex = Math.max(mCurrentPage - CACHE_PAGES, 0);
        final int endIndex = Math.min(mCurrentPage + CACHE_PAGES, mAdapter.getCount() - 1);
        // Half the margin added to each side of a child when mFillChildrenToMargin is set; with a
        // margin of 20, a page at 1000 with size 800 is laid out from 990 to 1810.
        final int half = mFillChildrenToMargin ? mPageMargin / 2 : 0;
        // Only the cached window is placed, and these are the same indices populate() just filled
        // with views.
        for (int i = startIndex; i <= endIndex; i++) {
            final PagePosition pos = mPagePositions.get(i);
            View child = mViews.get(i);
            if (VERTICAL) {
                int wspec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
                int hspec = MeasureSpec.makeMeasureSpec(pos.size + half * 2, MeasureSpec.EXACTLY);
                child.measure(wspec, hspec);
                child.layout(0,
                             pos.scrollPos - half,
                             getWidth(),
                             pos.endPos() + half);
            }
            else {
                int wspec = MeasureSpec.makeMeasureSpec(pos.size + half * 2, MeasureSpec.EXACTLY);
                int hspec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
                child.measure(wspec, hspec);
                child.layout(pos.scrollPos - half,
                             0,
                             pos.endPos() + half,
                             getHeight());
            }
            LogUtil.v(LOG_TAG, String.format("child layout i=%d, left=%d, width=%d, fixed=%b", i, pos.scrollPos, pos.size, pos.isPositionFixed));
        }

        // The pending scroll is applied only after children are placed, so it refers to the page
        // positions computed in this pass.
        if (mNextLayoutP >= 0) {
            scrollToP(mNextLayoutP);
            mNextLayoutP = -1;
        }
    }

    /**
     * Switches to dragging and records whether the viewport sat exactly at the current page's
     * start or end, which determineTargetPage uses to turn a fling into a page change.
     */
    private void startDrag() {
        if (mPagePositions.isEmpty()) {
            // something bug
            return;
        }
        mScrollState = SCROLL_STATE_DRAGGING;

        // check snap
        final int start = mPagePositions.get(mCurrentPage).scrollPos;
        final int end = mPagePositions.get(mCurrentPage).endPos();
        mIsSnappedToStart = (getScrollP() <= start);
        mIsSnappedToEnd = (getScrollP() >= end - getScreenSize());
        // A pending relayout scroll means the current position is about to jump, so neither edge
        // snap is trusted.
        if (mNextLayoutP >= 0) {
            mIsSnappedToStart = mIsSnappedToEnd = false;
        }
        LogUtil.v(LOG_TAG, String.format("startDrag curPage=%d, snapStart=%b snapEnd=%b scroll=%d nextScroll=%d",
                                         mCurrentPage, mIsSnappedToStart, mIsSnappedToEnd, getScrollP(), mNextLayoutP));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onMotionEvent will be called and we do the actual
         * scrolling there.
         */

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        LogUtil.v(LOG_TAG, "onIntercept action=" + action + ", scrollState=" + mScrollState);
        /*
         * Shortcut: in the middle of a gesture, once it is decided whether the
         * user drags or not, keep that decision.
         */
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }

        switch (action) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            LogUtil.v(LOG_TAG, "Intercept done");
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        case MotionEvent.ACTION_DOWN:
            // Both down coordinates are stored so later moves measure distance from the touch's
            // origin on each axis.
            mLastMotionP = mInitialMotionP = getMotionEventP(ev);
            mLastMotionQ = getMotionEventQ(ev);
            mIsLoading = false;

            // If being flinged and user touches the screen, initiate drag;
            // otherwise don't.
            // mScroller.isFinished() should do the same.
            if (mScrollState == SCROLL_STATE_SETTLING) {
                // Let the user 'catch' the pager as it animates.
                mIsBeingDragged = true;
                mIsUnableToDrag = false;
                mScrollState = SCROLL_STATE_DRAGGING;
            }
            else {
                // Any leftover animation is finished and repopulated before a new gesture starts
                // from a stable position.
                completeScroll();
                mIsBeingDragged = false;
                mIsUnableToDrag = false;
            }

            break;
        case MotionEvent.ACTION_MOVE:
            /*
             * mIsBeingDragged == false, otherwise the shortcut would have
             * caught it. Check whether the user has moved far enough from his
             * original down touch.
             */

            /*
             * Locally do absolute value. mLastMotionP is set to the primary
             * axis value of the down event.
             */
            final float pp = getMotionEventP(ev);
            // Signed main-axis distance from the down point, since mLastMotionP is not updated
            // until the drag starts.
            final float pd = pp - mLastMotionP;
            final float absPd = Math.abs(pd);
            final float qq = getMotionEventQ(ev);
            final float absQd = Math.abs(qq - mLastMotionQ);
            // If the CanScrollDecider says the current child can still scroll in this direction,
            // the child keeps the gesture and the pager does not intercept.
            if (canScroll(getCurrentView(), pd)) {
                return false;
            }

            // A drag needs main-axis travel beyond the slop that is also larger than cross-axis
            // travel; a move of 30 across and 10 along leaves the gesture to the child.
            if (absPd > mTouchSlop && absPd > absQd) {
                mIsBeingDragged = true;
                mLastMotionP = pp;
                startDrag();
            }
            else if (absQd > mTouchSlop) {
                // The user has moved too far from his original down touch.
                mIsUnableToDrag = true;
            }
            break;
        default:
            break;
        }

        // Moves seen before a drag starts are still recorded, so the release velocity covers the
        // whole gesture.
        if (!mIsBeingDragged) {
            // If we haven't switched into onMotionEvent mode yet,
            // then we should place the event in our velocity tracker.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return mIsBeingDragged;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Multi-pointer events go straight to the current page while no drag is active, so the
        // pager's own intercept and touch handling never see them.
        if (!mIsBeingDragged && ev.getPointerCount() > 1) {
            final View v = getCurrentView();
            return v.dispatchTouchEvent(ev);
        }
        else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtil.v(LOG_TAG, "onTouchEvent action=" + ev.getAction() + ", pointer=" + ev.getPointerCount());
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float p = getMotionEventP(ev);
        final float q = getMotionEventQ(ev);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            /*
             * If being flinged and user touches, stop the fling. isFinished
             * will be false if being flinged.
             */
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            // Remember where the motion event started
            mLastMotionP = mInitialMotionP = p;
            // A down that caught a running animation continues as a drag right away; otherwise a
            // drag still has to pass the slop check on later moves.
            mIsBeingDragged = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                final float pp = getMotionEventP(ev);
                final float pd = Math.abs(pp - mLastMotionP);
                final float qd = Math.abs(q - mLastMotionQ);
                if (pd > mTouchSlop && pd > qd) {
                    mIsBeingDragged = true;
                    mLastMotionP = pp;
                    startDrag();
                }
            }
            if (mIsBeingDragged) {
                // Scroll to follow the motion event
                LogUtil.v(LOG_TAG, "mLastMotionX=" + mLastMotionP + ", x=" + p);
                // Positive deltaP means the finger moved toward the start of the axis, which
                // scrolls the content toward later pages.
                float deltaP = mLastMotionP - p;
                mLastMotionP = p;
                float oldScroll = getScrollP();
                float scrollTo = oldScroll + deltaP;
                // Carries the fraction lost when the scroll is truncated to whole pixels into the
                // next delta; with deltaP 2.6 and scroll 50, the scroll moves 2 and mLastMotionP
                // rises by 0.6.
                mLastMotionP += scrollTo - (int) scrollTo;

                // overscroll behavior
                if (deltaP < 0) { // scrolling to start
                    // Scrolling back is allowed only while the target stays above 0, and the step
                    // is clamped to -oldScroll so the scroll never goes negative.
                    if (scrollTo > 0) {
                        int scrollBy = (int) Math.max(-oldScroll, deltaP);
                        LogUtil.v(LOG_TAG, "scrollBy " + scrollBy + ", cur=" + scrollTo);
                        scrollByP(scrollBy);
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onScrollStarted();
                        }
                    }
                    else {
                        // top overscroll
                        if (!mIsLoading) {
                            mIsLoading = true;
                            mIsBeingDragged = false;
                            if (mOnPageChangeListener != null) {
                                mOnPageChangeListener.notifyLoad((int) deltaP);
                            }
                        }
                    }
                }
                else if (deltaP > 0 && mAdapter != null) { // scrolling to end
                    // end overscroll
                    if (mCurrentPage < mAdapter.getCount() - 1
                            || scrollTo < mPagePositions.get(mCurrentPage).endPos() - getScreenSize()) {
                        int scrollBy = (int) deltaP;
                        LogUtil.v(LOG_TAG, "scrollBy(2) " + scrollBy + ", cur=" + scrollTo);
                        scrollByP(scrollBy);
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onScrollStarted();
                        }
                    }
                    else if (mCurrentPage == mAdapter.getCount() - 1) {
                        if (!mIsLoading) {
                            mIsLoading = true;
                            mIsBeingDragged = false;
                            if (mOnPageChangeListener != null) {
                                mOnPageChangeListener.notifyLoad((int) deltaP);
                            }
                        }
                    }
                }
            }

            break;
        case MotionEvent.ACTION_UP:
            // end of grace touch events for load more.
            if (mIsLoading) {
                break;
            }

            // Release the drag
            if (mIsBeingDragged) {
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) getPVelocity(velocityTracker);

                final int deltaP = (int) (p - mInitialMotionP);
                // The velocity's sign is taken from the total travel since the down: positive when
                // the finger ended further along the axis, which means moving toward earlier
                // pages.
                if (p > mInitialMotionP) {
                    velocity = Math.abs(velocity);
                }
                else {
                    velocity = -Math.abs(velocity);
                }

                // search nearest page
                final int start = Math.max(mCurrentPage - 1, 0);
                final int end = Math.min(mCurrentPage + 1, mAdapter.getCount() - 1);
                int page = mCurrentPage;
                for (int i = start; i <= end; i++) {
                    if (mPagePositions.get(i).scrollPos != INVALID_POSITION) {
                        if (getScrollP() > mPagePositions.get(i).scrollPos) {
                            page = i;
                        }
                    }
                }
                final PagePosition pos = mPagePositions.get(page);

                // Fraction of a screen the viewport has moved past the page's end-aligned
                // position; with screen and page size 1000 at scrollPos 0 and scroll 600, offset
                // is 0.6.
                float offset = (float) (getScrollP() - pos.endPos() + getScreenSize()) / getScreenSize();
                LogUtil.v(LOG_TAG, String.format("offset=%f : (%d - %d) / %d", offset, getScrollP(), pos.scrollPos, pos.size));
                int nextPage = determineTargetPage(page, Math.max(offset, 0),
                                                  velocity, deltaP);

                snapToPage(nextPage, velocity);
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
            }
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * Returns the page to settle on: a fast enough and long enough fling begun at a page edge
     * moves one page in the fling's direction, and otherwise offset is rounded, so 0.6 picks
     * page+1 and 0.4 keeps page.
     */
    private int determineTargetPage(int page, float offset, int velocity, int deltaP) {
        int targetPage;
        if (Math.abs(deltaP) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
            if (mIsSnappedToEnd && velocity < 0) {
                targetPage = page + 1;
            }
            else if (mIsSnappedToStart && velocity > 0) {
                // Going back is limited to one page before the page that was current when the drag
                // began.
                targetPage = Math.max(page - 1, mCurrentPage - 1);
            }
            else {
                targetPage = (int) (page + offset + 0.5f);
            }
        }
        else {
            targetPage = (int) (page + offset + 0.5f);
        }

        LogUtil.v(LOG_TAG, String.format("determineTargetPage[%d] cur:%d, mCur:%d, scroll:%d, off:%f, vel:%d, delta:%d",
                                         targetPage, page, mCurrentPage, getScrollP(), offset, velocity, deltaP));
        return targetPage;
    }

    @Override
    public void computeScroll() {
        // Advances the scroller each frame and moves the view to its current point, scheduling
        // another frame until the scroller reports that it has finished.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            LogUtil.v(LOG_TAG, String.format("computeScroll: still scrolling x: %d => %d   y: %d => %d", oldX, x, oldY, y));
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }

            // Keep on drawing until the animation has finished.
            invalidate();
            return;
        }

        // Done with scroll, clean up state.
        completeScroll();
    }

    /**
     * Returns the live view for a page, or null if it is outside the cached window or at or past
     * the number of slots.
     */
    public View getViewAt(int position) {
        if (mViews.size() <= position) {
            return null;
        }
        return mViews.get(position);
    }

    public View getCurrentView() {
        if (mViews.size() <= mCurrentPage) {
            return null;
        }
        return mViews.get(mCurrentPage);
    }

    /**
     * Aligns the next page's start with the screen, so reading continues from its top or left
     * edge.
     */
    public boolean goNextPage() {
        if (mAdapter != null && getCurrentPage() < mAdapter.getCount() - 1) {
            setLastSnapPosition(SnapPosition.START);
            setCurrentPage(getCurrentPage() + 1);
            return true;
        }
        return false;
    }

    /**
     * Aligns the previous page's end with the screen, so going back shows the part that was read
     * last.
     */
    public boolean goPrevPage() {
        if (mAdapter != null && getCurrentPage() > 0) {
            setLastSnapPosition(SnapPosition.END);
            setCurrentPage(getCurrentPage() - 1);
            return true;
        }
        return false;
    }

    public void setCurrentPage(int page) {
        setCurrentPageInternal(page, true, true, 0);
    }

    public void setCurrentPage(int page, boolean smoothScroll) {
        setCurrentPageInternal(page, smoothScroll, true, 0);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setLastSnapPosition(SnapPosition position) {
        mLastSnapPosition = position;
    }

    /**
     * Clamps the item into range and selects it, either animating to the edge named by
     * mLastSnapPosition or repopulating so that onLayout jumps there; the listener is told on
     * every call that passes the early returns.
     */
    private void setCurrentPageInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        LogUtil.v(LOG_TAG, "setCurrentPageInternal " + item);
        if (mAdapter == null || mAdapter.getCount() == 0) {
            // Nothing to do.
            return;
        }
        if (item < 0) {
            item = 0;
        }
        else if (item >= mAdapter.getCount()) {
            item = mAdapter.getCount() - 1;
        }

        // With always false, an item that is already current and fully in view is left alone; the
        // public callers always pass true.
        if (!always && item == mCurrentPage) {
            final int dest = getScrollP();
            final PagePosition pos = mPagePositions.get(item);
            if (dest >= pos.scrollPos && dest <= pos.endPos() - getScreenSize()) {
                // the target page is still displayed
                return;
            }
        }
        mCurrentPage = item;

        if (smoothScroll) {
            int destP = mPagePositions.get(mCurrentPage).scrollPos;
            // A null snap position also aims at the page's start.
            if (mLastSnapPosition == SnapPosition.END) {
                destP = mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
            }
            LogUtil.v(LOG_TAG, "smoothScrollTo destP=" + destP + " velocity=" + velocity);
            smoothScrollToP(destP, velocity);
        }
        else {
            populate();
        }

        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    public boolean isSnappedToStart() {
        final int start = mPagePositions.get(mCurrentPage).scrollPos;
        return getScrollP() <= start;
    }

    public boolean isSnappedToEnd() {
        final int end = mPagePositions.get(mCurrentPage).endPos();
        return getScrollP() >= end - getScreenSize();
    }

    /**
     * For a page longer than two screens, true while the viewport has not gone past the page's
     * centre; with size 3000 and screen 1000 the threshold is scrollPos+500, and smaller pages use
     * the start edge.
     */
    public boolean isOnlyStartHalfAreaIsShown() {
        final PagePosition pos = mPagePositions.get(mCurrentPage);
        final int screen = getScreenSize();
        int start = pos.scrollPos;
        if (pos.size > screen * 2) {
            start += pos.size / 2 - screen;
        }
        return getScrollP() <= start;
    }

    /**
     * Mirror of the start check: for size 3000 and screen 1000 it is true once scroll reaches
     * scrollPos+1500, the point where the viewport begins at the page's centre.
     */
    public boolean isOnlyEndHalfAreaIsShown() {
        final PagePosition pos = mPagePositions.get(mCurrentPage);
        final int screen = getScreenSize();
        int end = pos.endPos() - screen;
        if (pos.size > screen * 2) {
            end -= pos.size / 2 - screen;
        }
        return getScrollP() >= end;
    }

    /**
     * Reports END when the scroll is past the midpoint between the page's start-aligned and
     * end-aligned scroll values.
     */
    public SnapPosition getPositionInPage() {
        final int start = mPagePositions.get(mCurrentPage).scrollPos;
        final int end = mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
        if (getScrollP() > (start + end) / 2) {
            return SnapPosition.END;
        }
        return SnapPosition.START;
    }

    public void snapToPosition(SnapPosition position) {
        final int destP = position == SnapPosition.START ?
                mPagePositions.get(mCurrentPage).scrollPos :
                mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
        mLastSnapPosition = position;
        smoothScrollToPWithDuration(destP, 1000);
    }

    /**
     * Steps through a long page one edge at a time: a first call reveals its end, and the next
     * call, made while at the end, turns to the next page.
     */
    public void tryMovePageOrSnapToNext() {
        if (isSnappedToEnd()) {
            goNextPage();
        }
        else {
            snapToPosition(SnapPosition.END);
        }
    }

    public void tryMovePageOrSnapToPrev() {
        if (isSnappedToStart()) {
            goPrevPage();
        }
        else {
            snapToPosition(SnapPosition.START);
        }
    }

    /**
     * if center area of page is shown, move page. otherwise snap to center of page.
     */
    public void tryMovePageOrSnapToCenterOfNext() {
        if (isOnlyEndHalfAreaIsShown()) {
            goNextPage();
        }
        else {
            snapToCenterOf(SnapPosition.END);
        }
    }

    /**
     * if center area of page is shown, move page. otherwise snap to center of page.
     */
    public void tryMovePageOrSnapToCenterOfPrev() {
        if (isOnlyStartHalfAreaIsShown()) {
            goPrevPage();
        }
        else {
            snapToCenterOf(SnapPosition.START);
        }
    }

    /**
     * START ends the viewport at the page's centre and END starts it there; for size 3000 and
     * screen 1000 the targets are scrollPos+500 and scrollPos+1500, while pages of up to two
     * screens use plain edge alignment.
     */
    public void snapToCenterOf(SnapPosition position) {
        final int size = getScreenSize();
        final PagePosition pagePos = mPagePositions.get(mCurrentPage);
        int destP;
        if (position == SnapPosition.START) {
            destP = pagePos.scrollPos;
            if (pagePos.size > size * 2) {
                destP += pagePos.size / 2 - size;
            }
        }
        else {
            destP = pagePos.endPos() - getScreenSize();
            if (pagePos.size > size * 2) {
                destP -= pagePos.size / 2 - size;
            }
        }
        // Clearing the snap position makes a later populate() keep this in-page offset instead of
        // realigning to an edge.
        mLastSnapPosition = null;
        smoothScrollToPWithDuration(destP, 1000);
    }

    /**
     * @param item
     *            Target page
     * @param velocity
     *            In pixels per second. used to calculate scroll duration.
     */
    private void snapToPage(int item, int velocity) {
        LogUtil.v(LOG_TAG, "snapToPage  " + item);
        if (item < 0) {
            item = 0;
        }
        else if (item >= mAdapter.getCount()) {
            item = mAdapter.getCount() - 1;
        }

        // Releasing within the current page keeps the page and continues the scroll as a fling
        // clamped between the page's start and end-aligned positions.
        if (item == mCurrentPage) {
            final int dest = getScrollP();
            final PagePosition pos = mPagePositions.get(item);
            if (dest >= pos.scrollPos && dest <= pos.endPos() - getScreenSize()) {
                // the target page is still displayed.
                // velocity is used only for calculation.

                mPopulatePending = true;
                // The helper scroller runs a fling only to read its end point; its X axis is used
                // for the main axis even when the pager is vertical.
                mScrollerForCalcVelocity.abortAnimation();
                mScrollerForCalcVelocity.fling(dest, 0, -velocity, 0, pos.scrollPos, pos.endPos() - getScreenSize(), 0, 0);
                smoothScrollToP(mScrollerForCalcVelocity.getFinalX(), velocity);
                return;
            }
        }

        int destP;
        int end = mPagePositions.get(item).endPos() - getScreenSize();
        // Moving forward while the new page's end is still ahead aligns its start; otherwise, such
        // as going back, its end is aligned.
        if (mCurrentPage <= item && getScrollP() <= end) {
            mLastSnapPosition = SnapPosition.START;
            destP = mPagePositions.get(item).scrollPos;
        }
        else {
            mLastSnapPosition = SnapPosition.END;
            destP = mPagePositions.get(item).endPos() - getScreenSize();
        }
        mCurrentPage = item;
        smoothScrollToP(destP, velocity);

        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    private void populate() {
        populate(true);
    }

    /**
     * Keeps exactly the pages within CACHE_PAGES of the current one alive, assigns main-axis
     * positions to pages not yet fixed, requests layout and stores in mNextLayoutP the scroll
     * onLayout should apply.
     */
    private void populate(boolean calculateNewPosition) {
        if (mAdapter == null) {
            return; // Nothing to do.
        }

        if (mPopulatePending) {
            LogUtil.i(LOG_TAG, "populate pending");
            return;
        }

        // Page sizes depend on the pager's size, so nothing is computed before the first layout;
        // onLayout calls this again.
        if (getWidth() == 0 || getHeight() == 0) {
            LogUtil.i(LOG_TAG, "ViewPager is not layouted");
            return;
        }

        final PagePosition oldPosition = mPagePositions.get(mCurrentPage);
        // The viewport's distance from the current page's start, or 0 when that page is not yet
        // placed.
        final int offset = oldPosition.scrollPos < 0 ?
                0 : getScrollP() - oldPosition.scrollPos;
        LogUtil.v(LOG_TAG, "populate curPage=" + mCurrentPage + ", oldScroll=" + getScrollP() + ", offset=" + offset + ", snap=" + mLastSnapPosition + ", next=" + mNextLayoutP);

        final int startIndex = Math.max(mCurrentPage - CACHE_PAGES, 0);
        final int endIndex = Math.min(mCurrentPage + CACHE_PAGES, mAdapter.getCount() - 1);
        LogUtil.v(LOG_TAG, "populate s=" + startIndex + ", e=" + endIndex);

        int newPos = 0;
        boolean isFixed = false;
        // Positions run on from the end of a fixed page just before the window; with margin 20 and
        // a preceding page at 3000 of size 1000, the first page in the window starts at 4020.
        if (startIndex > 0 && mPagePositions.get(startIndex - 1).isPositionFixed) {
            LogUtil.v(LOG_TAG, "position is fixed pos=" + newPos);
            newPos = mPagePositions.get(startIndex - 1).endPos() + mPageMargin;
            isFixed = true;
        }
        // create/destroy views
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mViews.get(i);
            final PagePosition pagePos = mPagePositions.get(i);
            if (i >= startIndex && i <= endIndex) {
                if (child == null) {
                    child = mAdapter.getItem(i);
                    mViews.set(i, child);
                }
                if (child.getParent() == null) {
                    // New pages are inserted at index 0 of the children; their order does not
                    // matter because onLayout sets each one's bounds explicitly.
                    addView(child, 0);
                }

                if (child instanceof ZoomView) {
                    ((ZoomView) child).resetPositionAndScale();
                }

                // add newer view
                LogUtil.v(LOG_TAG, " populate calculating position i=" + i
                        + ", size=" + mAdapter.getViewSize(i, getWidth(), getHeight())
                        + ", pos=" + newPos + ", fixed=" + pagePos.isPositionFixed
                        + " width=" + getWidth() + " height=" + getHeight());
                // Fixed pages keep their size and position, and still advance newPos by their own
                // size and the margin.
                if (!pagePos.isPositionFixed) {
                    pagePos.size = mAdapter.getViewSize(i, getWidth(), getHeight());
                    pagePos.scrollPos = newPos;
                    // A position counted from 0 or from a fixed predecessor is fixed, so later
                    // windows build on it; otherwise it is provisional and recalculated next time.
                    pagePos.isPositionFixed = isFixed || startIndex == 0;
                }
                newPos += pagePos.size + mPageMargin;
            }
            else {
                // view might be destroyed already
                mAdapter.destroyItem(i, child);
                if (child != null) {
                    removeView(child);
                    mViews.set(i, null);
                }

                if (!pagePos.isPositionFixed) {
                    // Unfixed pages lose their position once outside the window, which makes the
                    // nearest-page search on release ignore them.
                    pagePos.scrollPos = INVALID_POSITION;
                }
            }
        }
        requestLayout();

        int newScroll = INVALID_POSITION;
        if (calculateNewPosition) {
            newScroll = mNextLayoutP;
            LogUtil.v(LOG_TAG, "calc newScroll. position=" + mLastSnapPosition + " mNextLayoutP=" + mNextLayoutP);
            if (mLastSnapPosition == SnapPosition.END) {
                // oldPosition is the same object the loop may have just recalculated, so these
                // targets use the page's new coordinates while offset was measured against the old
                // ones.
                newScroll = oldPosition.endPos() - getScreenSize();
            }
            else if (mLastSnapPosition == SnapPosition.START) {
                newScroll = oldPosition.scrollPos;
            }
            else if (mNextLayoutP < 0) {
                LogUtil.v(LOG_TAG, "calc newScroll. (mNextLayoutP < 0)  old.scrollPos " + oldPosition.scrollPos + " oldOffset=" + offset);
                newScroll = oldPosition.scrollPos + offset;
            }
        }
        mNextLayoutP = newScroll;
        LogUtil.v(LOG_TAG, "newScroll=" + mNextLayoutP);
    }

    /*
     * This method returns the distance influence for the snap duration.
     */
    float distanceInfluenceForSnapDuration(float f) {
        float f2 = f - 0.5F; // center the values about 0.
        f2 *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f2);
    }

    /**
     * Start smooth scroll animation using velocity.
     * It is non-linear animation.
     */
    void smoothScrollTo(int x, int y, int velocity) {
        LogUtil.v(LOG_TAG, "smoothScrollTo " + x + ", " + y);
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        if (dx == 0 && dy == 0) {
            LogUtil.v(LOG_TAG, "direct complete");
            completeScroll();
            return;
        }

        mScrolling = true;
        mScrollState = SCROLL_STATE_SETTLING;

        // Duration is based on a scaled distance of half a screen adjusted by the sine curve, so
        // it grows only gently with the real distance.
        final int scrollDelta = VERTICAL ? dy : dx;
        final int width = getScreenSize();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(scrollDelta) / width);
        final float distanceInfluenceForSnapDuration
                = distanceInfluenceForSnapDuration(distanceRatio);

        final float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration;

        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // With screen 1000, a move of 500 and velocity 2000, distance is 500, giving 250 ms
            // times 4 = 1000 ms, which the cap below cuts to 600.
            duration = Math.round(Math.abs(distance / velocity) * 1000.0f) * 4;
        }
        else {
            // Without velocity the time grows with the number of pages travelled; one full page
            // with no margin takes 200 ms.
            final float pageDelta = (float) Math.abs(scrollDelta) / (width + mPageMargin);
            duration = (int) ((pageDelta + 1) * 100);
        }
        duration = Math.min(duration, 600);
        smoothScrollToWithDuration(x, y, duration);
    }

    /**
     * Start smooth scroll animation with specific duration.
     */
    void smoothScrollToWithDuration(int x, int y, int duration) {
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        if (dx == 0 && dy == 0) {
            LogUtil.v(LOG_TAG, "direct complete");
            completeScroll();
            return;
        }

        mScrolling = true;
        mScrollState = SCROLL_STATE_SETTLING;
        // The scroller only stores the motion; computeScroll(), triggered by invalidate(), moves
        // the view each frame.
        mScroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }

    /**
     * Ends any animation at its destination, resets the scroll state, and repopulates around the
     * current page unless an in-page fling asked to skip that step.
     */
    private void completeScroll() {
        LogUtil.v(LOG_TAG, "completeScroll scroll=" + getScrollP() + " VERTICAL=" + VERTICAL);
        boolean needPopulate = mScrolling && !mPopulatePending;
        if (needPopulate) {
            // Aborting jumps the scroller to its end point, so the scrollTo below lands on the
            // animation's destination.
            mScroller.abortAnimation();
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();
            if (oldX != x || oldY != y) {
                LogUtil.v(LOG_TAG, "completeScroll scrollTo x=" + x + " y=" + y);
                scrollTo(x, y);
            }
        }
        mScrollState = SCROLL_STATE_IDLE;
        mPopulatePending = false;
        mScrolling = false;

        if (needPopulate) {
            populate();
        }
    }

    /**
     * Without a decider every gesture may become a pager drag; delta carries the finger's signed
     * main-axis movement.
     */
    protected boolean canScroll(View v, float delta) {
        if (mCanScrollDecider == null) {
            return false;
        }

        if (VERTICAL) {
            return mCanScrollDecider.canScrollVertically(v, delta);
        }
        else {
            return mCanScrollDecider.canScrollHorizontally(v, delta);
        }
    }

    private float getMotionEventP(MotionEvent ev) {
        return VERTICAL ? ev.getY() : ev.getX();
    }

    private float getMotionEventQ(MotionEvent ev) {
        return VERTICAL ? ev.getX() : ev.getY();
    }

    private float getPVelocity(VelocityTracker tracker) {
        return VERTICAL ? tracker.getYVelocity() : tracker.getXVelocity();
    }

    private int getScrollP() {
        return VERTICAL ? getScrollY() : getScrollX();
    }

    private int getScreenSize() {
        return VERTICAL ? getHeight() : getWidth();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Reports the scroll relative to the current page's start on the main axis only; the
        // cross-axis value is always 0.
        final View v = getCurrentView();
        if (v != null && mOnPageChangeListener != null) {
            final PagePosition pos = mPagePositions.get(mCurrentPage);
            int scrollX = 0;
            int scrollY = 0;
            if (VERTICAL) {
                scrollY = getScrollP() - pos.scrollPos;
            }
            else {
                scrollX = getScrollP() - pos.scrollPos;
            }
            mOnPageChangeListener.onScrollChanged(v, getWidth(), getHeight(), scrollX, scrollY);
        }
    }

    private void smoothScrollToP(int p, int velocity) {
        if (VERTICAL) {
            smoothScrollTo(0, p, velocity);
        }
        else {
            smoothScrollTo(p, 0, velocity);
        }
    }

    private void smoothScrollToPWithDuration(int p, int duration) {
        if (VERTICAL) {
            smoothScrollToWithDuration(0, p, duration);
        }
        else {
            smoothScrollToWithDuration(p, 0, duration);
        }
    }

    private void scrollByP(int scrollBy) {
        if (VERTICAL) {
            scrollBy(0, scrollBy);
        }
        else {
            scrollBy(scrollBy, 0);
        }
    }

    private void scrollToP(int p) {
        LogUtil.v(LOG_TAG, "scrollToP " + p);
        // The animation is stopped first; otherwise computeScroll() would keep moving the view to
        // the scroller's positions and override this jump.
        mScroller.abortAnimation();
        if (VERTICAL) {
            scrollTo(0, p);
        }
        else {
            scrollTo(p, 0);
        }
    }
}
