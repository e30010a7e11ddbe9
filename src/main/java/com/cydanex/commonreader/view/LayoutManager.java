/*
 * Lays out reader pages along one axis, vertically when the orientation is LAYOUT_END and
 * horizontally otherwise, on behalf of a BookPageView host. onLayoutChildren picks an anchor page,
 * recycles every child, then fills toward the end, toward the start, and toward the end again if
 * space is left over. scrollBy sets up the shared mLayoutState from the last or first page and
 * fills the gap that the scroll opens. Each fill pass calls layoutChunk, which takes the next
 * PrisPageInfo from the Recycler, attaches and measures its view, and writes the page's geometry
 * back into the page. That stored geometry is what the anchor search and recycling read later;
 * setRecyclerView and setMeasureSpecs supply the padding and sizes that all of these calculations
 * depend on.
 */
package com.cydanex.commonreader.view;

import android.view.View;
import android.view.ViewGroup;

import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.log.NTLog;

import java.util.Iterator;

/**
 * Page geometry lives in PrisPageInfo fields. layoutDecorated stores the top in the start line and
 * the left in the end line, and measureChild stores the measured height in the start count and the
 * measured width in the end position. Every getter below reads them back under that mapping.
 */
public class LayoutManager {
    private static final String TAG = LayoutManager.class.getSimpleName();

    /**
     * One instance, mLayoutChunkResult, is reused for every page in a fill pass. fill reads only
     * consumed and finished from it.
     */
    protected static class LayoutChunkResult {
        /**
         * Number of pixels that this chunk consumed
         */
        public int consumed;
        /**
         * Set when there is no more page to lay out
         */
        public boolean finished;
        public boolean ignoreConsumed;
        public boolean focusable;

        /**
         * fill calls this before each layoutChunk, so a value left from the previous page, such as
         * finished, cannot carry over.
         */
        void reset() {
            consumed = 0;
            finished = false;
            ignoreConsumed = false;
            focusable = false;
        }
    }

    /**
     * Helper class that keeps temporary state while {LayoutManager} is filling out the empty
     * space.
     */
    static class LayoutState {
        /**
         * Pixel offset where layout should start
         */
        int mOffset;

        /**
         * Number of pixels that we should fill, in the layout direction.
         */
        int mAvailable;

        /**
         * Current position on the adapter to get the next item.
         */
        int mCurrentPosition;

        /**
         * The direction that mCurrentPosition will change when {#link(Recycler)} is
         * called.
         */
        int mItemDirection;

        /**
         * Defines the direction in which the data adapter is traversed:
         * -1 towards the start, 1 towards the end.
         */
        int mLayoutDirection;

        /**
         * Offset used while scrolling to decide which pages are recycled;
         * Integer.MIN_VALUE when not scrolling.
         */
        int mScrollingOffset;

        /**
         * Whether pages should be recycled while filling
         */
        boolean mRecycle = true;

        /**
         * Extra space to fill in addition to mAvailable
         */
        int mExtra = 0;

        /**
         * Returns the page at mCurrentPosition and then steps the position by mItemDirection. A
         * page found while stepping backward clamps the position at -1, and hasMore still accepts
         * -1. If no page is found, the position is left as stepped, and layoutChunk reports
         * finished.
         */
        PrisPageInfo next(BookPageView.Recycler recycler) {
            PrisPageInfo info = recycler.getPageAt(mCurrentPosition);
            mCurrentPosition += mItemDirection;

            if (info != null) {
                // Keep the position from moving below -1
                if (mCurrentPosition < -1) {
                    mCurrentPosition = -1;
                }
            }
            return info;
        }

        /**
         * The range is inclusive at both ends, so with 5 pages every position from -1 to 5 passes.
         * This admits the start positions getCount() and -1 that updateLayoutState uses for
         * scrolling.
         */
        boolean hasMore(BookPageView.Recycler recycler) {
            return mCurrentPosition >= -1 && mCurrentPosition <= recycler.getCount();
        }
    }

    // Orientation values; with LAYOUT_END pages are laid out vertically.
    int LAYOUT_START = 0;

    int LAYOUT_END = 1;

    /**
     * Helper class to keep Anchor information on re-layout.
     */
    class AnchorInfo {

        /**
         * The position of the anchor page
         */
        int mPosition;

        /**
         * The coordinate of the layout
         */
        int mCoordinate;

        /**
         * Whether the <b>mPosition</b> and <b>mCoordinate</b> are valid
         */
        boolean mValid;

        /**
         * Starts out invalid, with position -1 and coordinate INVALID_OFFSET, until
         * updateAnchorInfo assigns a real anchor.
         */
        AnchorInfo() {
            reset();
        }

        /**
         * onLayoutChildren calls this at the end of every pass, so the next pass searches for its
         * anchor again.
         */
        void reset() {
            mPosition = -1;
            mCoordinate = INVALID_OFFSET;
            mValid = false;
        }

        /**
         * A page qualifies only if it has been laid out, meaning its start line, which holds the
         * top written by layoutDecorated, is not INVALID_OFFSET.
         */
        boolean isValidFor(PrisPageInfo info) {
            return info != null && info.getStartLine() != INVALID_OFFSET;
        }

        /**
         * Called when no anchor page was found.
         * Assigns the coordinate from the padding and anchors the first page.
         */
        void assignCoordinateFromPadding(boolean layoutFocus) {


            // Vertically, page 0 is anchored either at the text top padding, when the caller
            // passes true for a cover current page, or at the plain top padding. Horizontally,
            // page 0 is anchored at coordinate 0.
            if (isLayoutEnd()) {
                mCoordinate = layoutFocus ? getTextTopPadding() : getStartOffset();
                mPosition = 0;
            } else {
                clearCoordinate();
            }
        }

        void clearCoordinate() {
            mCoordinate = 0;
            mPosition = 0;
        }

        /**
         * The coordinate is the page's stored top when vertical and its stored left when
         * horizontal. Clearing the flag means a later anchor search no longer prefers this page
         * for being flagged.
         */
        void assignFromInfo(BookPageView.Recycler recycler, PrisPageInfo info) {
            mCoordinate = isLayoutEnd() ? info.getStartLine() : info.getEndLine();
            mPosition = recycler.getIndexOf(info);
            info.setFlagged(false);
        }


    }

    /**
     * Defaults to vertical layout.
     */
    private int mOrientation = LAYOUT_END;


    /**
     * Working variable that caches reusable layout result objects.
     */
    private final LayoutChunkResult mLayoutChunkResult = new LayoutChunkResult();

    /**
     * Working variable that provides information about the status of the current layout
     */
    private LayoutState mLayoutState;

    /**
     * Because onLayoutChildren resets this at its end, each call recomputes the anchor unless
     * mValid has been set true in between.
     */
    final AnchorInfo mAnchorInfo = new AnchorInfo();

    //#######################################################################################

    private int mWidth;

    private int mHeight;

    /**
     * Modes come from the last specs passed to setMeasureSpecs. updateMeasureSpecs always supplies
     * EXACTLY.
     */
    private int mWidthMode;

    private int mHeightMode;

    /**
     * Most accessors fall back to 0, -1 or null when this is null. findFocusedChildInfo, however,
     * dereferences it without a check, so the vertical anchor search needs it to be set.
     */
    private BookPageView mRecyclerView;


    /**
     * Sets the orientation; {@link #LAYOUT_END} lays pages out vertically.
     */
    public void setOrientation(int orientation) {
        // isLayoutEnd compares against LAYOUT_END, while getPageStartEdge and getPageEnd compare
        // against LAYOUT_START. A value that is neither takes the horizontal path in the first and
        // the vertical path in the other two.
        mOrientation = orientation;
    }


    /**
     * Worked case for AT_MOST: size 500, desired 300 and min 400 give min(500, max(300, 400)) =
     * 400. EXACTLY ignores both desired and min.
     */
    public static int chooseSize(int spec, int desired, int min) {
        final int mode = View.MeasureSpec.getMode(spec);
        final int size = View.MeasureSpec.getSize(spec);
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                return size;
            case View.MeasureSpec.AT_MOST:
                return Math.min(size, Math.max(desired, min));
            case View.MeasureSpec.UNSPECIFIED:
            default:
                return Math.max(desired, min);
        }
    }

    /**
     * The anchor page is laid out by the first, end-direction fill. The start-direction fill then
     * begins one position before the anchor and grows upward or leftward from the same coordinate.
     */
    public void onLayoutChildren(BookPageView.Recycler recycler, BookPageView.State state) {
        ensureLayoutState();
        if (!mAnchorInfo.mValid) {
            //没有有效的锚点信息,则更新锚点信息
            mAnchorInfo.reset();
            updateAnchorInfo(recycler, mAnchorInfo);
            mAnchorInfo.mValid = true;
        }
        // Every child is detached or removed before filling, so the fill passes re-add views in
        // page order.
        recycleAllChildren(recycler);

        //如果是下滑子view的填充
        setupFillEnd(mAnchorInfo);
        // The first pass fills only the space between the anchor coordinate and the end edge.
        mLayoutState.mExtra = 0;
        fill(recycler, mLayoutState, state);

        // These values are saved so that a third pass can resume toward the end exactly where the
        // first pass stopped.
        final int endOffset = mLayoutState.mOffset;
        final int lastPosition = mLayoutState.mCurrentPosition;

        int startExtra = 0;
        // Space the end pass could not use, for example 300 px left below the last page, becomes
        // extra for the start pass, which then fills 300 px more above the anchor.
        if (mLayoutState.mAvailable > 0) {
            startExtra += mLayoutState.mAvailable;
        }
        //如果是上滑子view的填充
        setupFillStart(mAnchorInfo);
        mLayoutState.mExtra = startExtra;
        // Steps back one position, to the page before the anchor, because the end pass has already
        // placed the anchor page itself.
        mLayoutState.mCurrentPosition += mLayoutState.mItemDirection;

        fill(recycler, mLayoutState, state);

        // If the start pass ran out of pages with space left, as when the anchor is near page 0,
        // that space becomes extra for a renewed end pass from the saved position and offset.
        if (mLayoutState.mAvailable > 0) {
            final int fillRemaining = mLayoutState.mAvailable;
            updateLayoutStateToFillEnd(lastPosition, endOffset);
            mLayoutState.mExtra = fillRemaining;
            fill(recycler, mLayoutState, state);
        }

        mAnchorInfo.reset();
    }

    private boolean isLayoutEnd() {
        return mOrientation == LAYOUT_END;
    }

    public void setRecyclerView(BookPageView recycleView) {
        mRecyclerView = recycleView;
    }

    //#######################################################################################

    public int getEndPadding() {
        // Gives the bottom padding when vertical and the right padding when horizontal. Both
        // become 0 when no host view is set.
        if (isLayoutEnd()) return mRecyclerView != null ? mRecyclerView.getPaddingBottom() : 0;
        return mRecyclerView != null ? mRecyclerView.getPaddingRight() : 0;
    }

    /**
     * Horizontal layout works in a span of twice the width. For example, width 1080 and right
     * padding 20 give 2140, whereas vertical gives height minus bottom padding.
     */
    public int getAvailableSpace() {
        if (isLayoutEnd()) {
            return mHeight - (mRecyclerView != null ? mRecyclerView.getPaddingBottom() : 0);
        }
        return mWidth * 2 - (mRecyclerView != null ? mRecyclerView.getPaddingRight() : 0);
    }

    /**
     * scrollBy adds this to the extra space when scrolling backward.
     */
    public int getStartPadding() {
        if (isLayoutEnd()) {
            return mRecyclerView != null ? mRecyclerView.getPaddingTop() : 0;
        }
        return mRecyclerView != null ? mRecyclerView.getPaddingLeft() : 0;
    }

    /**
     * Horizontal layout starts one full width before 0. Width 1080 with left padding 30 gives
     * -1050, and updateLayoutStateToFillStart measures the available space back to this value.
     */
    public int getStartOffset() {
        if (isLayoutEnd())
            return mRecyclerView != null ? mRecyclerView.getPaddingTop() : 0;
        return -mWidth + (mRecyclerView != null ? mRecyclerView.getPaddingLeft() : 0);
    }

    /**
     * Vertically, a cover page starts at the text top padding and any other page at the top
     * padding. Horizontally, every page starts where getStartOffset does.
     */
    public int getPageStart(PrisPageInfo info) {
        if (isLayoutEnd())
            return info.isCoverPage() ? getTextTopPadding() : getStartOffset();
        return -mWidth + (mRecyclerView == null ? 0 : mRecyclerView.getPaddingLeft());
    }

    public int getTextTopPadding() {
        return mRecyclerView == null ? 0 : mRecyclerView.getTextTopPadding();
    }

    public int getViewPaddingLeft() {
        return mRecyclerView != null ? mRecyclerView.getPaddingLeft() : 0;
    }

    public int getViewPaddingRight() {
        return mRecyclerView != null ? mRecyclerView.getPaddingRight() : 0;
    }

    public int getViewPaddingTop() {
        return mRecyclerView != null ? mRecyclerView.getPaddingTop() : 0;
    }

    public int getViewPaddingBottom() {
        return mRecyclerView != null ? mRecyclerView.getPaddingBottom() : 0;
    }

    /**
     * The size without any padding. recycleFromEnd derives its limit from it.
     */
    public int getLayoutSpace() {
        if (mOrientation == LAYOUT_END) return mHeight;
        return mWidth * 2;
    }

    public int getWidthMode() {
        return mWidthMode;
    }

    public int getHeightMode() {
        return mHeightMode;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    //----------------------
    public int getChildCount() {
        return mRecyclerView != null ? mRecyclerView.getChildCount() : 0;
    }

    public View getChildAt(int index) {
        return mRecyclerView != null ? mRecyclerView.getChildAt(index) : null;
    }

    /**
     * Nothing happens when the index holds no child, including -1 from indexOfChild, because
     * getChildAt then returns null.
     */
    public void removeChildAt(int index) {
        final View child = getChildAt(index);
        if (child != null) {
            mRecyclerView.removeViewAt(index);
        }
    }

    /**
     * Goes through detachViewFromParent so that the holder gets flagged before the view leaves the
     * child list.
     */
    public void detachViewAt(int index) {
        detachViewFromParent(index);
    }

    /**
     * Vertically this is the stored top (start line); horizontally it is the stored left (end
     * line).
     */
    public int getPageStartEdge(PrisPageInfo info) {
        if (mOrientation == LAYOUT_START) return info.getEndLine();
        return info.getStartLine();
    }

    /**
     * Start edge plus the measured size. A vertical page with top 200 and measured height 1800
     * ends at 2000.
     */
    public int getPageEnd(PrisPageInfo info) {
        if (mOrientation == LAYOUT_START) return info.getEndLine() + info.getEndPosition();
        return info.getStartLine() + info.getStartCount();
    }

    /**
     * Adds flag value 256 to the view's holder before detaching. The view keeps its layout params
     * and can be reattached with attachViewToParent.
     */
    private void detachViewFromParent(int index) {
        final View view = getChildAt(index);
        if (view == null) return;
        final ViewHolder vh = getChildViewHolder(view);
        if (vh != null) {
            vh.addFlags(256);
        }
        mRecyclerView.detachViewFromParent(index);
    }

    public void recycleAllChildren(BookPageView.Recycler recycler) {
        // Walks from the last child down, so removing or detaching index i does not shift the
        // children still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycleChildAt(recycler, i, getChildAt(i));
        }
    }

    //将指定的child移除或者回收
    private void recycleChildAt(BookPageView.Recycler recycler, int index, View child) {
        // A holder that is invalid but not removed leaves the host entirely and is recycled as a
        // holder. Any other child is only detached, and its view is handed to the recycler. The
        // child must carry a holder, because a null one throws here.
        final ViewHolder viewHolder = getChildViewHolder(child);
        if (viewHolder.isInvalid() && !viewHolder.isRemoved()) {
            removeChildAt(index);
            recycler.recycleHolder(viewHolder);
        } else {
            detachViewAt(index);
            recycler.recycleView(child);
        }
    }

    static ViewHolder getChildViewHolder(View view) {
        // Casts the layout params, so a child whose params are not SpecialLayoutParams throws
        // ClassCastException.
        return view == null ? null : ((SpecialLayoutParams) view.getLayoutParams()).getHolder();
    }

    public static int getChildMeasureSpec(int parentSize, int parentMode,
                                          int padding, int childDimension) {
        // The room left for the child is clamped at 0. For example, parent 1080 EXACTLY, padding
        // 40 and MATCH_PARENT produce EXACTLY 1040, while a fixed width such as 500 produces
        // EXACTLY 500.
        int size = Math.max(0, parentSize - padding);
        int resultSize = 0;
        int resultMode = 0;
        if (childDimension >= 0) {
            resultSize = childDimension;
            resultMode = View.MeasureSpec.EXACTLY;
        } else if (childDimension == SpecialLayoutParams.MATCH_PARENT) {
            switch (parentMode) {
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.EXACTLY:
                    resultSize = size;
                    resultMode = parentMode;
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                    resultSize = 0;
                    resultMode = View.MeasureSpec.UNSPECIFIED;
                    break;
            }
        } else if (childDimension == SpecialLayoutParams.WRAP_CONTENT) {
            resultSize = 0;
            resultMode = View.MeasureSpec.UNSPECIFIED;
        } else {
            resultSize = 0;
            resultMode = View.MeasureSpec.UNSPECIFIED;
        }
        return View.MeasureSpec.makeMeasureSpec(resultSize, resultMode);
    }

    //*
    //数据移动了dy个位，需要重新layout所有的view
    //@param dy     positive for moving forward, negative for moving backward
    //@param recycler recycler
    //@param state  state
    ///
    int scrollBy(int dy, BookPageView.Recycler recycler, BookPageView.State state) {
        // Nothing scrolls for a zero delta or when the recycler holds no pages.
        if (dy == 0 || recycler.getCount() == 0) {
            return 0;
        }
        ensureLayoutState();
        final int layoutDirection = dy > 0 ? 1 : -1;
        final int absDy = Math.abs(dy);
        updateLayoutState(layoutDirection, absDy, recycler);
        // The scrolling offset is how far the edge page already extends past the visible edge.
        // Adding the pixels that fill laid out gives the total distance that can be scrolled.
        final int consumed = mLayoutState.mScrollingOffset
                + fill(recycler, mLayoutState, state);
        // When the edge page was never laid out, mScrollingOffset is INVALID_OFFSET and fill adds
        // 0, so the sum is negative and nothing scrolls.
        if (consumed < 0) {
            return 0;
        }
        // The scroll is clamped to what was consumed while keeping its sign. Asking for -500 with
        // only 320 consumable scrolls -320.
        final int scrolled = absDy > consumed ? layoutDirection * consumed : dy;
        // Every page is then shifted by the opposite of the scroll, so a forward scroll moves
        // pages up or left.
        recycleByOffset(recycler, -scrolled);

        return scrolled;
    }

    //所有view向上或向下移动deltaY个单位
    //@param deltaY
    private int recycleByOffset(BookPageView.Recycler recycler, int deltaY) {
        // Passes every page index, with the same delta, to recycler.recycleAt. The return value is
        // always 0.
        final int childCount = recycler.getCount();
        for (int i = 0; i < childCount; i++) {
            recycler.recycleAt(i, deltaY);
        }
        return 0;
    }


    //#######################################################################################

    //*
    //Recycles invisible views and fills the available space with pages.
    //Gets the data from {#link LayoutState} and start the new view at the offset mentioned in the
    //LayoutState

    //*@param recycler
    //@param layoutState
    //@return The number of pixels consumed
    ///
    int fill(BookPageView.Recycler recycler, LayoutState layoutState, BookPageView.State state) {
        // The result is this starting value minus what is left. Starting at 800 and laying out two
        // 600 px pages leaves -400 available and returns 1200.
        final int start = layoutState.mAvailable;
        // In scroll mode, pages that scroll out are recycled before new ones are added. A negative
        // available space pulls the offset down to the real scroll distance: an offset of 400 with
        // a 150 px scroll gives available -250, and the offset becomes 150.
        if (layoutState.mScrollingOffset != INVALID_OFFSET) {
            if (layoutState.mAvailable < 0) {
                layoutState.mScrollingOffset += layoutState.mAvailable;
            }
            recycleByLayoutState(recycler, layoutState);
        }
        // The extra space is added only to this loop budget. mAvailable drops by each page's full
        // size, so it can go negative.
        int remainingSpace = layoutState.mAvailable + layoutState.mExtra;
        final LayoutChunkResult layoutChunkResult = mLayoutChunkResult;
        while (remainingSpace > 0 && layoutState.hasMore(recycler)) {
            layoutChunkResult.reset();
            layoutChunk(recycler, state, layoutState, layoutChunkResult);

            // A missing page stops the pass without moving the offset or the counters.
            if (layoutChunkResult.finished) {
                break;
            }
            // A backward pass lowers the offset, so each new page is placed before the previous
            // one.
            layoutState.mOffset += layoutChunkResult.consumed * layoutState.mLayoutDirection;
            layoutState.mAvailable -= layoutChunkResult.consumed;
            remainingSpace -= layoutChunkResult.consumed;

            // Each page added while scrolling extends the scrolled distance, so pages beyond the
            // new edge are recycled after every page.
            if (layoutState.mScrollingOffset != INVALID_OFFSET) {
                layoutState.mScrollingOffset += layoutChunkResult.consumed;
                if (layoutState.mAvailable < 0) {
                    layoutState.mScrollingOffset += layoutState.mAvailable;
                }

                recycleByLayoutState(recycler, layoutState);
            }
        }
        return start - layoutState.mAvailable;
    }

    /*
    子view填充
     */

    void layoutChunk(BookPageView.Recycler recycler, BookPageView.State state,
                     LayoutState layoutState, LayoutChunkResult result) {
        // Pulls the next page and advances the position in a single call. A null page ends the
        // pass.
        PrisPageInfo page = layoutState.next(recycler);
        if (page == null) {
            result.finished = true;
            return;
        }

        ViewHolder holder = page.getHolder();
        // Only pages with lines get a holder. A page without a holder is still measured, through
        // state.onMeasure, and positioned.
        if (holder == null && page.hasLines()) {
            // A page with lines and without a holder gets a new one keyed on its first chapter and
            // last line.
            holder = recycler.obtainHolder(page.getFirstChapterKind(), recycler.getPosition(page), page.getFirstChapter().getTitle(), page.getLastLine().styleKind, page.getLastLine().isEndOfParagraph());
            page.setHolder(holder);
        }

        if(holder != null) {
            View view = page.getHolder().itemView;
            if(view == null) {
                NTLog.error(TAG, "Holder's view should not be null at " + page.pageIndex + ",type = "
                    + page.getFirstChapterKind() + ",chapterId = " + (page.hasLines() ? page.getFirstChapter().getTitle() : ""));
            }else {
                // Backward fills insert at index 0, so the host's child order follows page order.
                if(layoutState.mLayoutDirection == -1) {//向前加时
                    addView(view, 0);
                }else {
                    addView(view);
                }
            }
        }
        // Measuring stores the height in the start count and the width in the end position.
        // getChildMeasurement then picks the size along the layout axis.
        measureChild(page, 0, 0, state);
        result.consumed = getChildMeasurement(page);

        int left, top, right, bottom;

        // Forward vertical from offset 100 with height 1800 gives top 100 and bottom 1900, and a
        // backward pass places the page ending at the offset instead. The horizontal case mirrors
        // this along x.
        if(mOrientation == LAYOUT_END) {
            if(layoutState.mLayoutDirection == -1) {
                bottom = layoutState.mOffset;
                top = layoutState.mOffset - result.consumed;
            } else {
                top = layoutState.mOffset;
                bottom = layoutState.mOffset + result.consumed;
            }
            left = getViewPaddingLeft();
            right = left + page.getEndPosition();
        }else {
            top = getViewPaddingTop();
            bottom = top + page.getStartCount();
            if(layoutState.mLayoutDirection == -1) {
                right = layoutState.mOffset;
                left = layoutState.mOffset - result.consumed;
            } else {
                left = layoutState.mOffset;
                right = left + result.consumed;
            }
        }
        layoutDecorated(page, state, left, top, right, bottom);
    }

    /**
     * widthUsed and heightUsed are added to the padding and margins before the child spec is
     * derived. Pages whose holder has no view are handed to state.onMeasure instead.
     */
    public void measureChild(PrisPageInfo info, int widthUsed, int heightUsed, BookPageView.State state) {
        final View child = info.getHolder() != null ? info.getHolder().itemView : null;
        if(child != null) {
            SpecialLayoutParams lp = (SpecialLayoutParams)child.getLayoutParams();
            final int widthSpec = getChildMeasureSpec(getWidth(), getWidthMode(),
                    getViewPaddingLeft() + getViewPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed,
                    lp.width);
            final int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
                    getViewPaddingTop() + getViewPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed,
                    lp.height);
            child.measure(widthSpec, heightSpec);
            info.setStartCount(child.getMeasuredHeight());
            info.setEndPosition(child.getMeasuredWidth());
        }else {
            state.onMeasure(info);
        }
    }

    /**
     * The top and left are recorded even for pages without a view, so edge lookups and anchoring
     * work for every laid-out page.
     */
    public void layoutDecorated(PrisPageInfo info, BookPageView.State state, int left, int top, int right, int bottom) {
        info.setStartLine(top);
        info.setEndLine(left);

        final ViewHolder holder = info.getHolder();
        if(holder != null && holder.itemView != null) {
            View child = holder.itemView;
            child.layout(left, top, right, bottom);
            state.onLayout(info);
        }
    }

    private int getChildMeasurement(PrisPageInfo info) {
        return mOrientation == LAYOUT_END ? info.getStartCount() : info.getEndPosition();
    }

    /**
     * An index of -1 means append.
     */
    public void addView(View child, int index) {
        addViewInternal(child, index, false);
    }

    public void addView(View child) {
        addView(child, -1);
    }

    /**
     * Returns -1 when there is no host or no view, which removeChildAt treats as a no-op.
     */
    int indexOfChild(View view) {
        return mRecyclerView != null && view != null ? mRecyclerView.indexOfChild(view) : -1;
    }

    /**
     * A view that is neither changed nor held by a recycler is moved within the host if it is
     * already a child, or added fresh otherwise. A recycled or changed holder is cleared and
     * reattached through attachViewToParent rather than added.
     */
    private void addViewInternal(View child, int index, boolean disappearing) {
        final ViewHolder holder = getChildViewHolder(child);
        if (!holder.isChanged() && !holder.hasRecycler()) {
            if (child.getParent() == mRecyclerView) {//View还处于RecycleView之中
                int currentIndex = indexOfChild(child);
                if (index == -1) {
                    // Here -1 maps to the last existing index, because the view is already counted
                    // among the children.
                    index = getChildCount() - 1;
                }
                if (currentIndex == -1) {
                    NTLog.error(TAG, "Added View has RecyclerView as parent but view is not a real child. Unfiltered index:"
                            + indexOfChild(child));
                } else if (currentIndex != index) {
                    moveView(currentIndex, index);
                }
            } else {
                addChildView(child, index);
            }
        } else {
            //view被回收或者被重置了，所以在这里重新附上它
            if (holder.hasRecycler()) {
                holder.recycle();
            } else {
                holder.clearChanged();
            }
            attachViewInternal(child, index, child.getLayoutParams());
        }
    }

    private void addChildView(View child, int index) {
        if (mRecyclerView != null) {
            mRecyclerView.addView(child, index);
        }
    }

    public void attachView(View child, int index) {
        attachViewInternal(child, index, child.getLayoutParams());
    }

    private void attachViewInternal(View child, int index, ViewGroup.LayoutParams lp) {
        final ViewHolder vh = getChildViewHolder(child);
        if (vh != null) {
            vh.clearAnimating();
        }

        if (mRecyclerView != null) {
            // A negative index appends at the end of the host's children.
            if (index < 0) {
                index = mRecyclerView.getChildCount();
            }
            mRecyclerView.attachViewToParent(child, index, lp);
        }
    }

    /**
     * Detaches and then reattaches, keeping the same view object instead of removing and re-adding
     * it.
     */
    public void moveView(int from, int to) {
        View view = getChildAt(from);
        if (view == null) {
            NTLog.error("LayoutManager", "Cannot move a child from non-existing index:" + from);
        } else {
            detachViewAt(from);
            attachView(view, to);
        }
    }

    //#######################################################################################
    void ensureLayoutState() {
        // Created lazily; both onLayoutChildren and scrollBy call this before touching
        // mLayoutState.
        if (mLayoutState == null) {
            mLayoutState = new LayoutState();
        }
    }

    void updateMeasureSpecs(BookPageView rv) {
        // Uses the host's current pixel size as exact specs for the children.
        setMeasureSpecs(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));

    }

    void setMeasureSpecs(int wSpec, int hSpec) {
        mWidth = View.MeasureSpec.getSize(wSpec);
        mHeight = View.MeasureSpec.getSize(hSpec);

        mWidthMode = View.MeasureSpec.getMode(wSpec);
        mHeightMode = View.MeasureSpec.getMode(hSpec);
    }


    /**
     * Adds nothing here. Its value starts mExtra in every scroll setup.
     */
    protected int getExtraLayoutSpace() {
        return 0;
    }

    /**
     * Going forward, the pass starts one past the last page (getCount()) at that page's end. With
     * height 2000, no bottom padding and the last page ending at 2300, the scrolling offset is
     * 300, so a 500 px scroll leaves 200 px of new pages to fill.
     */
    private void updateLayoutState(int layoutDirection, int requiredSpace, BookPageView.Recycler recycler) {
        mLayoutState.mExtra = getExtraLayoutSpace();

        mLayoutState.mLayoutDirection = layoutDirection;

        int scrollingOffset;
        boolean notVisible = false;
        if (layoutDirection == 1) {
            mLayoutState.mExtra += getEndPadding();
            PrisPageInfo lastPage = recycler.getLastPage();
            mLayoutState.mItemDirection = 1;
            mLayoutState.mCurrentPosition = recycler.getCount();
            mLayoutState.mOffset = getPageEnd(lastPage);
            notVisible = lastPage.getStartLine() == INVALID_OFFSET;
            int consumed = mLayoutState.mOffset - getAvailableSpace();
            scrollingOffset = consumed;
        } else {
            // layoutDirection == -1
            mLayoutState.mExtra += getStartPadding();
            mLayoutState.mItemDirection = -1;
            PrisPageInfo firstPage = recycler.getFirstPage();
            mLayoutState.mCurrentPosition = -1;
            // Going backward, the pass starts at position -1 at the first page's start edge. A
            // first page with top -400 and page start 0 gives a scrolling offset of 400.
            mLayoutState.mOffset = getPageStartEdge(firstPage);
            notVisible = firstPage.getStartLine() == INVALID_OFFSET;
            int consumed = -mLayoutState.mOffset + getPageStart(firstPage);
            scrollingOffset = consumed;
        }

        // If the edge page was never laid out, nothing is filled, and INVALID_OFFSET makes
        // scrollBy return 0.
        if (notVisible) {
            mLayoutState.mExtra = 0;
            mLayoutState.mAvailable = 0;
            mLayoutState.mScrollingOffset = INVALID_OFFSET;
        } else {
            //Available =the amount of scrollable space
            mLayoutState.mAvailable = requiredSpace - scrollingOffset;
            mLayoutState.mScrollingOffset = scrollingOffset;
        }
    }

    private void updateAnchorInfo(BookPageView.Recycler recycler, AnchorInfo anchorInfo) {       //当所有的子view分离后,用来更新第一个或者最后一个child的cordinate
        // The vertical search tries the focused page, then a reference page, then falls back to
        // the padding. The horizontal search tries the first flagged or first page, then falls
        // back to coordinate 0.
        if (isLayoutEnd()) {
            if (updateAnchorFromFocused(recycler, anchorInfo)) {
                return;
            }
            anchorInfo.assignCoordinateFromPadding(recycler.getCurrentPage() != null && recycler.getCurrentPage().hasLines() && recycler.getCurrentPage().isCoverPage());
        } else {
            if (updateAnchorFromFirstChild(recycler, anchorInfo)) {
                return;
            }
            anchorInfo.clearCoordinate();
        }
    }

    private PrisPageInfo findFocusedChildInfo(BookPageView.Recycler recycler) {
        // Searches the pages linearly for the one whose holder belongs to the focused child.
        // Returns null when nothing is focused or nothing matches.
        final View focusedChild = mRecyclerView.getFocusedChild();
        if (focusedChild == null) {
            return null;
        }
        final ViewHolder focusedVh = ((SpecialLayoutParams) focusedChild.getLayoutParams()).viewHolder;
        Iterator<PrisPageInfo> iterator = recycler.getPageIterator();
        PrisPageInfo info;
        while (iterator.hasNext()) {
            info = iterator.next();
            if (info.getHolder() == focusedVh) {
                return info;
            }
        }
        return null;
    }

    private boolean updateAnchorFromFocused(BookPageView.Recycler recycler, AnchorInfo anchorInfo) {
        if (recycler.isEmpty()) {
            return false;
        }
        PrisPageInfo refInfo = findFocusedChildInfo(recycler);
        // The focused page is used only if it has been laid out. Otherwise the reference-page
        // search takes over.
        if (refInfo != null && anchorInfo.isValidFor(refInfo)) {
            anchorInfo.assignFromInfo(recycler, refInfo);
            return true;
        }
        refInfo = findReferenceChildInfo(recycler);
        if (refInfo != null && refInfo.getStartLine() != INVALID_OFFSET) {
            anchorInfo.assignFromInfo(recycler, refInfo);
            return true;
        }
        return false;
    }

    private boolean updateAnchorFromFirstChild(BookPageView.Recycler recycler, AnchorInfo anchorInfo) {
        if (recycler.isEmpty()) {
            return false;
        }
        final PrisPageInfo refInfo = findFirstReferenceChild(recycler);
        if (refInfo != null && refInfo.getEndLine() != INVALID_OFFSET) {
            anchorInfo.assignFromInfo(recycler, refInfo);
            return true;
        }
        return false;
    }

    private PrisPageInfo findFirstReferenceChild(BookPageView.Recycler recycler) {
        // Returns the first flagged page, or the first page when none is flagged.
        PrisPageInfo info, designed = null;
        final int count = recycler.getCount();
        for (int i = 0; i < count; i++) {
            info = recycler.getPage(i);
            if (designed == null) {
                designed = info;
            }
            if (info.isFlagged()) {
                return info;
            }
        }
        return designed;
    }


    private PrisPageInfo findReferenceChildInfo(BookPageView.Recycler recycler) {
        // Priority order is the first flagged page, then the first page with a non-negative top,
        // then the first page. The scan stops at the first flagged page.
        PrisPageInfo info, visible = null, designed = null, flagged = null;
        final int count = recycler.getCount();
        for (int i = 0; i < count; i++) {
            info = recycler.getPage(i);
            if (designed == null) {
                designed = info;
            }
            if (info.getStartLine() >= 0 && visible == null) {
                visible = info;
            }
            if (info.isFlagged()) {
                flagged = info;
                break;
            }
        }
        // A visible page other than the first is dropped if it starts at or below half the height.
        // With height 2000, a visible top of 1200 falls back to the first page.
        if (visible != null && visible != designed
                && visible.getStartLine() >= mHeight / 2) {
            visible = null;
        }
        info = flagged;
        if (info == null) {
            info = visible == null ? designed : visible;
        }
        return info;
    }

    /**
     * Marks a page or a layout state as having no position. Integer.MIN_VALUE never equals a real
     * coordinate.
     */
    private static final int INVALID_OFFSET = Integer.MIN_VALUE;

    private void setupFillEnd(AnchorInfo anchorInfo) {
        updateLayoutStateToFillEnd(anchorInfo.mPosition, anchorInfo.mCoordinate);
    }

    private void updateLayoutStateToFillEnd(int itemPosition, int offset) {
        // The space runs from the offset to the padded end. Height 2000 with no bottom padding and
        // offset 100 gives 1900.
        mLayoutState.mAvailable = getAvailableSpace() - offset;
        mLayoutState.mItemDirection = 1;
        mLayoutState.mCurrentPosition = itemPosition;
        mLayoutState.mLayoutDirection = 1;
        mLayoutState.mOffset = offset;
        mLayoutState.mScrollingOffset = INVALID_OFFSET;
    }

    private void setupFillStart(AnchorInfo anchorInfo) {
        updateLayoutStateToFillStart(anchorInfo.mPosition, anchorInfo.mCoordinate);
    }

    private void updateLayoutStateToFillStart(int itemPosition, int offset) {
        // The space runs from the offset back to the start offset. Offset 100 with top padding 40
        // gives 60.
        mLayoutState.mAvailable = offset - getStartOffset();
        mLayoutState.mItemDirection = -1;
        mLayoutState.mCurrentPosition = itemPosition;
        mLayoutState.mLayoutDirection = -1;
        mLayoutState.mOffset = offset;
        mLayoutState.mScrollingOffset = INVALID_OFFSET;
    }

    private void recycleByLayoutState(BookPageView.Recycler recycler, LayoutState layoutState) {
        if (!layoutState.mRecycle) {
            return;
        }
        // A backward scroll moves content toward the end, so pages are dropped from the end; a
        // forward scroll drops pages from the start.
        if (layoutState.mLayoutDirection == -1) {
            recycleFromEnd(recycler, layoutState.mScrollingOffset);
        } else {
            recycleFromStart(recycler, layoutState.mScrollingOffset);
        }
    }

    /**
     * Nothing is recycled for a negative distance. Scanning from the last page down, it finds the
     * last page whose start edge lies before the limit and recycles every page after it.
     */
    private void recycleFromEnd(BookPageView.Recycler recycler, final int dt) {
        if (dt < 0) {
            return;
        }
        // For example, height 2000 and dt 300 give a limit of 1700. Pages starting at 1800 and
        // 1500 lead to recycling only the one at 1800.
        final int limit = getLayoutSpace() - dt;
        int endIndex = recycler.getCount();
        PrisPageInfo info;
        for (int i = endIndex - 1; i >= 0; i--) {
            info = recycler.getPage(i);
            if (info != null && getPageStartEdge(info) < limit) {
                recycleRange(recycler, endIndex - 1, i);
                break;
            }
        }
    }

    private void recycleFromStart(BookPageView.Recycler recycler, final int dt) {
        if (dt < 0) {
            return;
        }
        // The limit is dt when vertical and dt - 1 when horizontal. The scan finds the first page
        // ending past it and recycles all pages before that one.
        final int limit = mOrientation != LAYOUT_END ? dt - 1 : dt;
        final int childCount;
        PrisPageInfo info;
        childCount = recycler.getCount();
        for (int i = 0; i < childCount; i++) {
            info = recycler.getPage(i);
            if (info != null && getPageEnd(info) > limit) {
                // For example, with dt 300, page 0 ending at 250 and page 1 at 2050, i is 1 and
                // only page 0 is recycled.
                recycleRange(recycler, 0, i);
                break;
            }
        }
    }

    /**
     * Recycles the pages between 'from' and 'to' index.
     * If 'to' is greater than 'from', pages from 'to' - 1 down to 'from' are recycled,
     * otherwise pages from 'from' down to 'to' + 1.
     *
     * @param from The index of the page where recycling starts.
     * @param to   The index of the page where recycling ends. This index is not recycled.
     */
    public void recycleRange(BookPageView.Recycler recycler, int from, int to) {
        if (from == to) {
            return;
        }
        // This branch writes mLayoutState, so it needs ensureLayoutState to have run. Each
        // recycled page lowers mCurrentPosition by one, never below -1.
        if (to > from) {
            for (int i = to - 1; i >= from; i--) {
                recycleChild(i, recycler);
                mLayoutState.mCurrentPosition--;
                if (mLayoutState.mCurrentPosition < -1) {
                    mLayoutState.mCurrentPosition = -1;
                }
            }
        } else {
            for (int i = from; i > to; i--) {
                recycleChild(i, recycler);
            }
        }
    }

    /**
     * Resets the page's range, removes its view from the host (a no-op if the view is not a child)
     * and passes the view to the recycler. Dropping the holder makes layoutChunk obtain a new one
     * for a page with lines next time.
     */
    public void recycleChild(int index, BookPageView.Recycler recycler) {
        PrisPageInfo info = recycler.getPageByIndex(index);
        info.resetRange();
        if (info.getHolder() != null) {
            View view = info.getHolder().itemView;
            if (view != null) {
                removeChildAt(indexOfChild(view));
                recycler.recycleDetached(view);
            }
            info.setHolder(null);
        }
    }

}
