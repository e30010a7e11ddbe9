/*
 * Shows bookshelf covers as paged rows in a refreshable list and lets the user drag a cover to
 * reorder it, to drop it into a group or to pull it out of a group. startDrag snapshots the
 * pressed cover, and dispatchDraw paints that snapshot under the finger while the touch handlers
 * track the finger, flip pages near the edges and look for a change or group target. On release,
 * handleRelease picks grouping, removal from a group or a plain drop. Items that shift are
 * removed, re-parented and animated as bitmap snapshots on the drop layer, while pendingAnimCount,
 * isBusy and itemsMoved count the running animations. setLayers and setIHomeListViewAdapter must
 * be called before any drag starts, because nearly every path reads the two layers and the
 * adapter.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.activity.view.AnimImageView;
import com.netease.pris.util.ThemeHelper;

import java.util.Vector;

/**
 * 显示书架封面的列表
 */
public class HomeListView1 extends RefreshableListView {

    /**
     * True while items are being animated into new slots. While it is true, onTouchEvent keeps
     * consuming events even when no drag is active, so the list cannot scroll.
     */
    boolean isBusy = false;

    /**
     * Supplies item metrics, item views, hover and action callbacks, and the grouping and removal
     * notifications. It is dereferenced without null checks, so it must be set before startDrag or
     * any layout call.
     */
    HomeListViewAdapter homeListAdapter;

    // 是否在滚动
    boolean isScrolling = false;

    // 支持群组功能
    boolean canBeGroup = false;

    // 是否允许从组移出
    boolean canRemoveFromGroup = false;

    /**
     * Height in pixels of the band at the top of the list that counts as the remove-from-group
     * region. isNearTop also shifts the top flip zone below this band.
     */
    int removeRegionHeight;

    // 手指拖拽时覆盖的图像
    private Bitmap dragBitmap;

    /**
     * Last touch point in list coordinates. ACTION_DOWN, ACTION_MOVE, ACTION_CANCEL and ACTION_UP
     * all update it, and the drag bitmap position, target hit tests and edge checks all read it.
     */
    private float touchX, touchY;

    /**
     * Either DROP_MODE_CHANGE or DROP_MODE_GROUP. getChangeOrGroupView writes it as a side effect
     * each time it finds a target, so read it only right after that call.
     */
    int dropMode;

    /**
     * Top-left at which the enlarged drag bitmap sits over the item's current slot, which is the
     * slot position minus the bitmap padding. drop uses it to build an off-screen destination when
     * the dragged item has scrolled out of view.
     */
    float dragLeft, dragTop;

    /**
     * Where the drag bitmap was when an item was dropped into the remove region. It is exposed
     * through getEndX and getEndY.
     */
    float endX, endY;

    /**
     * Drop mode recorded together with pendingGroupView. A change of mode over the same target
     * restarts the 400 ms hold timer.
     */
    int pendingDropMode;

    /**
     * Distance from the item's top-left to the finger at grab time. Subtracting it from the touch
     * point keeps the same spot of the cover under the finger for the whole drag.
     */
    private float grabOffsetX, grabOffsetY;

    /**
     * Half of the extra width and height that the enlarged drag bitmap has over the original
     * snapshot. Subtracting it centres the bigger bitmap on the original slot.
     */
    private int bitmapPadX, bitmapPadY;

    // 是否正在悬浮
    boolean isHovering;

    // 拖拽的对象
    BookItem dragItem;

    // 放置图像的浮层
    AbsoluteLayout dropLayer;

    // 表示拖拽间的浮层
    AbsoluteLayout dragLayer;

    // 正悬浮的对象
    View hoverView;

    // 等待执行交换或分组的目标对象，手指在其上停留400毫秒后由groupHoldRunnable处理
    View pendingGroupView;

    // 以下几个变量保存每格的宽高以及列距和行距
    private int itemWidth;

    private int itemHeight;

    private float columnGap;

    private float rowGap;

    // 动画缩放的最小比例
    private float minScale;

    // 动画缩放的最大比例
    private float maxScale;

    // 动画从开始到结束所用的时间
    private int animDuration;

    // 动画帧开始时间
    private long animStartTime;

    // 动画类型
    private int animType;

    // 动画状态：1开始，2进行中，3结束
    private int animState = 3;

    /**
     * Value of animState that makes the next dispatchDraw record the start time and begin the grow
     * animation.
     */
    private static final int BEGIN_ANIM_STATE = 1;

    // 拖拽图像时，事件执行时，停止拖拽时要响应这些事件的所有的项的数量
    int pendingAnimCount = 0;

    // 台的状态：0无状态，1延迟时状态
    int flipState = 0;

    // 延迟时计数器
    int flipCount = 0;

    // 边缘检测
    EdgeFlipper edgeFlipper;

    /**
     * Runnable posted 300 ms after the finger enters the top or bottom flip zone. Its direction is
     * set just before each post, 0 for up and 1 for down.
     */
    private FlipRunnable flipRunnable = new FlipRunnable(this);

    private ScrollStopRunnable scrollStopRunnable = new ScrollStopRunnable(this);

    /**
     * Posted with a 400 ms delay whenever a new change or group target appears under the finger.
     * It is removed and posted again whenever the target or the drop mode changes.
     */
    private GroupHoldRunnable groupHoldRunnable = new GroupHoldRunnable(this);

    Context context;

    /**
     * Registered in the constructor, so the list reports its own scroll state changes through this
     * object.
     */
    AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public HomeListView1(Context context) {
        this(context, null);
    }

    /**
     * Stores the context for creating toasts and animation image views, and registers the scroll
     * listener before any scrolling can happen.
     */
    public HomeListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnScrollListener(scrollListener);
        ThemeHelper.applyDrawable(
                R.drawable.bookshelf_shadow_normal_v1_600, this);
    }

    /**
     * dropLayer receives the snapshots of items that shift during a reorder, grouping or insert.
     * dragLayer receives the drag bitmap while it flies to its final slot on a plain drop. Both
     * must be set before a drag or layout animation runs.
     */
    public void setLayers(AbsoluteLayout dropLayer, AbsoluteLayout dragLayer) {
        this.dropLayer = dropLayer;
        this.dragLayer = dragLayer;
    }

    public void setCanBeGroup(boolean canBeGroup) {
        this.canBeGroup = canBeGroup;
    }

    public void setRemoveRegionHeight(int removeRegionHeight) {
        this.removeRegionHeight = removeRegionHeight;
    }

    public void setCanRemoveFromGroup(boolean canRemoveFromGroup) {
        this.canRemoveFromGroup = canRemoveFromGroup;
    }

    /**
     * Sets the adapter through which every view, metric and callback is obtained.
     */
    public void setIHomeListViewAdapter(HomeListViewAdapter listener) {
        this.homeListAdapter = listener;
    }

    /**
     * Metrics are loaded first because the snapshot fallbacks measure the view at itemWidth by
     * itemHeight. The cached drawing is tried first, then a forced measure and draw. If both fail,
     * a toast is shown and no drag starts.
     */
    public void startDrag(View view) {
        initMetrics();

        Bitmap b = getCachedBitmap(view);
        if (b == null) {
            b = createViewBitmap(view);
        }
        if (b == null) {
            ToastUtils.showToast(context, R.string.startdraderror);
            return;
        }

        // The adapter learns the dragged item before isDragging turns on, so it can mark that item
        // while the drag is in progress.
        dragItem = getItemOfView(view);
        homeListAdapter.setDragItem(dragItem);

        isDragging = true;
        // touchX and touchY still hold the ACTION_DOWN point here. pointToPosition returns an
        // adapter position, so subtracting the first visible position turns it into a child index
        // for getPageAt.
        int position = pointToPosition((int) touchX, (int) touchY)
                - getFirstVisiblePosition();
        ItemPage page = getPageAt(position);
        if (page == null) {
            return;
        }
        // The grab offset is the finger's position relative to the cover's top-left in list
        // coordinates. For a cover at (40, 300) grabbed at (70, 350) it is (30, 50).
        float[] offset = getAbsoluteXY(page.getRowView(), view);
        grabOffsetX = touchX - offset[0];
        grabOffsetY = touchY - offset[1];
        // The real cover is hidden so only the floating bitmap shows. drop or the later animation
        // listeners make it visible again.
        view.setVisibility(View.INVISIBLE);

        int w = b.getWidth();
        int h = b.getHeight();

        Matrix matrix = new Matrix();
        // Enlarges the snapshot by 12 px on each side. For a view 100 px wide the scale is 124 /
        // 100 = 1.24, so the bitmap becomes about 124 px wide.
        float scale = ((float) view.getWidth() + 12f * 2f)
                / (float) view.getWidth();
        matrix.setScale(scale, scale);

        maxScale = 1f;
        // The grow animation runs from 1/scale up to 1. At 1.24 it starts at about 0.806, which
        // draws the 124 px bitmap at the original 100 px, and in 110 ms it grows to full size.
        minScale = 1f / scale;
        animDuration = 110;
        animState = BEGIN_ANIM_STATE;
        animType = 1;

        // The filtered scale produces the enlarged bitmap, and the ARGB_8888 copy that follows
        // guarantees a fixed pixel format for drawing.
        dragBitmap = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
        dragBitmap = dragBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // Both pads are half of the growth. 124 minus 100 gives 24, so each pad is 12, which
        // centres the enlarged bitmap on the original slot.
        bitmapPadX = (dragBitmap.getWidth() - w) / 2;
        bitmapPadY = (dragBitmap.getHeight() - h) / 2;

        dragLeft = offset[0] - bitmapPadX;
        dragTop = offset[1] - bitmapPadY;

        invalidate();
    }

    /**
     * 计算view在列表中的真是坐标，返回值为x,y
     */
    private float[] getAbsoluteXY(View linearLayout, View view) {
        // Gives the view's top-left in list coordinates by adding three offsets: the view within
        // its parent, the parent's own left and top, and the row view within the list. This is
        // only correct when the view's parent sits directly inside the row view passed as
        // linearLayout.
        View viewG1 = (View) view.getParent();
        float x = view.getLeft() + linearLayout.getLeft() + viewG1.getLeft();
        float y = view.getTop() + linearLayout.getTop() + viewG1.getTop();

        float[] offset = new float[2];
        offset[0] = x;
        offset[1] = y;

        return offset;
    }

    /**
     * Returns a private ARGB_8888 copy of the view's drawing cache, or null on any exception or
     * OutOfMemoryError. Caching is forced on and the background colour set to 0, and a cache built
     * with another background is destroyed first so it is rebuilt transparent.
     */
    private Bitmap getCachedBitmap(View view) {
        Bitmap bitmap;
        try {
            boolean flag = view.willNotCacheDrawing();
            view.setWillNotCacheDrawing(false);
            int i = view.getDrawingCacheBackgroundColor();
            view.setDrawingCacheBackgroundColor(0);
            if (i != 0) {
                view.destroyDrawingCache();
            }
            view.buildDrawingCache();
            Bitmap bitmap1 = view.getDrawingCache();
            // No cache could be built, for example for a view that was never laid out. The view is
            // then measured exactly at itemWidth by itemHeight, laid out at the origin and drawn
            // into a new bitmap. Sizes of zero or less fall back to the item metrics.
            if (bitmap1 == null) {

                view.measure(
                        MeasureSpec.makeMeasureSpec(itemWidth,
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight,
                                MeasureSpec.EXACTLY));
                int j = view.getMeasuredWidth();
                int k = view.getMeasuredHeight();
                if (j <= 0) {
                    j = itemWidth;
                }
                if (k <= 0) {
                    k = itemHeight;
                }
                view.layout(0, 0, j, k);

                bitmap1 = Bitmap.createBitmap(j, k, Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(bitmap1);
                view.draw(canvas1);
                return bitmap1;
            }
            // The cache is copied before destroyDrawingCache, because that call frees the view's
            // cache bitmap. After that the view's original cache settings are restored.
            bitmap = bitmap1.copy(Bitmap.Config.ARGB_8888, false);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(flag);
            view.setDrawingCacheBackgroundColor(i);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Second attempt to get a snapshot: it enables the drawing cache, forces an exact measure and
     * layout at the item size, and copies the cache. A null cache throws inside the try block and
     * makes the method return null.
     */
    private Bitmap createViewBitmap(View v) {
        Bitmap bitmap;
        try {
            v.setDrawingCacheEnabled(true);
            v.measure(
                    MeasureSpec.makeMeasureSpec(itemWidth,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

            v.buildDrawingCache();

            bitmap = v.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Ends a drag that is neither a group drop nor a removal. It computes where the bitmap sits
     * now and where the item's slot is, then either reveals the real view or animates the bitmap
     * into that slot.
     */
    public void drop() {
        try {
            // Current top-left of the floating bitmap, by the same formula that dispatchDraw uses.
            float dragX1 = touchX - grabOffsetX - bitmapPadX;
            float dragY1 = touchY - grabOffsetY - bitmapPadY;
            float endX1, endY1;
            View dragView = null;
            // The drag state is cleared and pending page flips stopped before the target is
            // computed, so a late flip cannot scroll the list under the landing animation.
            flipState = 0;
            isDragging = false;
            cancelFlip();

            invalidate();

            // The first and last visible items tell whether the dragged item is still on screen
            // after any page flips.
            View firstView = getFirstViewInPage();
            View lastView = getLastViewInPage();
            BookItem firstItem = getItemOfView(firstView);
            BookItem lastItem = getItemOfView(lastView);

            // If the dragged item now lies above the visible items, the bitmap flies one full list
            // height upward, out of view. If it lies below them, it flies one list height
            // downward.
            if (dragItem.getIndex() < firstItem.getIndex()) {
                endX1 = dragLeft;
                endY1 = dragTop - getHeight();
            } else if (dragItem.getIndex() > lastItem.getIndex()) {
                endX1 = dragLeft;
                endY1 = dragTop + getHeight();
            } else {

                // 取得拖拽view和实际项的view

                View[] views = getDragViewAndListItemView();
                dragView = views[0];
                View itemView = views[1];

                // The dragged item is visible, so the bitmap lands at its view's slot, moved back
                // by the padding so the enlarged bitmap is centred there.
                float[] offset = getAbsoluteXY(itemView, dragView);
                endX1 = offset[0] - bitmapPadX;
                endY1 = offset[1] - bitmapPadY;

            }

            // The bitmap already sits exactly on the slot, so no animation is needed. The
            // adapter's drag marker is cleared and the hidden cover shown again.
            if (dragX1 == endX1 && dragY1 == endY1) {
                homeListAdapter.setDragItem(null);
                dragView.setVisibility(View.VISIBLE);
            } else {
                // The bitmap is placed at the destination and translated from the current
                // position, so on screen it glides from the finger to the slot.
                animateBitmapToTarget(dragView, dragBitmap, endX1, endY1,
                        dragX1, dragY1);
            }

            // Clearing the bitmap stops dispatchDraw from painting the floating cover on the next
            // frame.
            dragBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return two objects. result[0]: dragView, result[1]: dragView's
     *         list-item parent view.
     */
    private View[] getDragViewAndListItemView() {
        // Walks every visible page in order and returns the first view whose item is the dragged
        // item, paired with its row view. It returns null when the dragged item is not on screen.
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View view = page.getView(j);
                if (view == null) {
                    continue;
                }
                if (getItemOfView(view) == null) {
                    continue;
                }
                if (getItemOfView(view) == dragItem) {
                    return new View[] {
                            view, page.getRowView()
                    };
                }
            }
        }

        return null;
    }

    /**
     * Returns view 0 of the first child that carries an ItemPage, or null when no child does. The
     * slot is not checked for null or for a missing item.
     */
    private View getFirstViewInPage() {
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page != null) {
                return page.getView(0);
            }
        }
        return null;
    }

    /**
     * Scans the last child's page from its end and returns the last slot that holds a real item.
     * It returns null when that child has no page or no such slot.
     */
    private View getLastViewInPage() {
        ItemPage page = getPageAt(getChildCount() - 1);
        if (page == null) {
            return null;
        }
        for (int i = page.size() - 1; i >= 0; i--) {
            View dragView = page.getView(i);
            if (dragView == null) {
                continue;
            }

            if (getItemOfView(dragView) == null) {
                continue;
            }
            return dragView;
        }

        return null;
    }

    /**
     * Records the press point so startDrag can find the pressed cover, and finishes a drag on
     * release. Once a drag is active it claims the gesture, so later events go to onTouchEvent
     * instead of the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // ACTION_CANCEL falls through into ACTION_UP, so a cancelled gesture ends the drag
            // exactly like a release.
            case MotionEvent.ACTION_CANCEL:
                touchX = x;
                touchY = y;
            case MotionEvent.ACTION_UP:
                touchX = x;
                touchY = y;
                handleRelease();
                break;
            default:
                break;
        }

        return isDragging ? true : super.onInterceptTouchEvent(ev);
    }

    /**
     * Outside a drag and an item animation, events go to the normal list handling. Otherwise every
     * event is consumed here, so the list cannot scroll during either.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragging && !isBusy) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchX = x;
                touchY = y;
            }
                break;

            case MotionEvent.ACTION_MOVE: {
                touchX = x;
                touchY = y;

                // In the top flip zone, the first move schedules a single upward flip 300 ms
                // later. flipState set to 1 blocks further scheduling until the finger leaves the
                // zone or the drop resets it.
                if (isNearTop()) { // 鼠标拖拽处于列表上边缘，停留一段时间后向上翻滚一页
                    if (flipState == 0 && !isScrolling) {
                        clearHover();
                        flipCount = 0;
                        flipState = 1;
                        flipRunnable.setDirection(0);
                        postDelayed(flipRunnable, 300);
                    }
                } else if (isAtBottom() || !isNearBottom()) {
                    flipState = 0;
                    cancelFlip();
                    // Targets are only looked for when no item animation is pending and no fling
                    // is in progress, so hit tests never run against views that are still moving.
                    if (pendingAnimCount == 0 && !isScrolling) {
                        View targetView = getChangeOrGroupView();

                        if (targetView == null) {
                            clearHover();

                            // No target under the finger: any pending hold is cancelled, so
                            // leaving a cover before 400 ms never triggers a change or grouping.
                            if (pendingGroupView != null) {
                                removeCallbacks(groupHoldRunnable);
                                pendingGroupView = null;
                            }

                        } else {
                            // An edge hit for a change ends any hover. A centre hit keeps the
                            // hover only when it is on the same view.
                            if (dropMode == DROP_MODE_CHANGE) {
                                clearHover();
                            } else if (hoverView != null) {
                                if (targetView != hoverView) {
                                    clearHover();
                                }
                            }

                            // The first target starts the 400 ms hold. A different view or a
                            // different mode restarts it, while small moves inside the same zone
                            // leave the timer running.
                            if (pendingGroupView == null) {
                                pendingGroupView = targetView;
                                pendingDropMode = dropMode;
                                postDelayed(groupHoldRunnable, 400);
                            } else {
                                if (pendingGroupView != targetView
                                        || dropMode != pendingDropMode) {
                                    removeCallbacks(groupHoldRunnable);

                                    pendingGroupView = targetView;
                                    pendingDropMode = dropMode;
                                    postDelayed(groupHoldRunnable, 400);
                                }
                            }
                        }
                    }
                } else { // 鼠标拖拽处于列表下边缘，停留一段时间后向下翻滚一页
                    // In the bottom flip zone while more rows remain below, this schedules a
                    // single downward flip in the same way as at the top.
                    if (flipState == 0 && !isScrolling) {
                        clearHover();
                        flipCount = 0;
                        flipState = 1;
                        flipRunnable.setDirection(1);
                        postDelayed(flipRunnable, 300);
                    }
                }
                // Redraws so the floating bitmap follows the finger.
                invalidate();
            }
                break;

            // ACTION_CANCEL falls through into ACTION_UP, so both end the drag through
            // handleRelease.
            case MotionEvent.ACTION_CANCEL: {
                touchX = x;
                touchY = y;
            }
            case MotionEvent.ACTION_UP: {
                touchX = x;
                touchY = y;
                handleRelease();
            }
                break;
        }

        return true;
    }

    /**
     * 判断是否处在列表的底部
     */
    private boolean isAtBottom() {
        // True when the last adapter item is visible and the last child's bottom edge is inside
        // the view, so nothing more can scroll up from below.
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }

    /**
     * Picks one of three ends for a drag. A centre hit on a cover that can be grouped wins first.
     * Next comes the remove region when removal is allowed. Anything else becomes a plain drop.
     */
    private void handleRelease() {
        if (!isDragging) {
            return;
        }

        // The target is computed again from the release point, so grouping depends on where the
        // finger lifts and not on the last hover.
        View targetView = getChangeOrGroupView();
        if (targetView != null && dropMode == DROP_MODE_GROUP) {

            isDragging = false;
            flipState = 0;
            cancelFlip();
            clearHover();
            dropIntoGroup(targetView);
            homeListAdapter.onItemGrouped(dragItem);

        } else if (canRemoveFromGroup && isInRemoveRegion()) {

            // The bitmap's position is stored in endX and endY before the items close the gap, so
            // the caller can read where the cover was let go.
            isDragging = false;
            flipState = 0;
            cancelFlip();

            // Same formula as the drag bitmap position in dispatchDraw.
            endX = touchX - grabOffsetX - bitmapPadX;
            endY = touchY - grabOffsetY - bitmapPadY;

            removeDragItemFromGroup();
            homeListAdapter.onItemRemovedFromGroup(dragItem);

        } else {
            drop();
        }
    }

    /**
     * Hit test against the full-width band of height removeRegionHeight at the top of the list.
     */
    private boolean isInRemoveRegion() {
        Rect r = new Rect(0, 0, getWidth(), removeRegionHeight);
        return r.contains((int) touchX, (int) touchY);
    }

    /**
     * With removal allowed, the top flip zone is the tenth of the height just under the remove
     * band. For a height of 1000 and a band of 80 that is touchY between 80 and 180. Without
     * removal it is touchY below 100.
     */
    private boolean isNearTop() {
        if (canRemoveFromGroup) {
            return touchY < getHeight() / 10 + removeRegionHeight
                    && touchY > removeRegionHeight;
        } else {
            return touchY < getHeight() / 10;
        }
    }

    /**
     * Marks hover and tells the adapter. While isHovering is set and the grow animation is over,
     * dispatchDraw shrinks the floating bitmap to 0.8.
     */
    private void setHoverView(View v) {
        isHovering = true;
        hoverView = v;
        homeListAdapter.onHoverStart(hoverView);
    }

    /**
     * Does nothing when nothing is hovered, so the adapter never gets an end without a matching
     * start.
     */
    private void clearHover() {
        if (hoverView == null) {
            return;
        }

        isHovering = false;
        homeListAdapter.onHoverEnd(hoverView);
        hoverView = null;
    }

    /**
     * Integer division sets the threshold. A height of 1000 gives 900, and a height of 1009 gives
     * 100 times 9, also 900.
     */
    private boolean isNearBottom() {
        return touchY > (getHeight() / 10) * 9;
    }

    /**
     * 前提：拖拽中
     * 
     * @param view
     *            拖拽目的地
     */
    private void dropIntoGroup(View view) {
        // When the target is already a group, the dragged item is added to it and its view
        // refreshed in place. Otherwise the target item gets the dragged item as a child, and its
        // view is swapped for a new view from getViewOfItem that keeps the old layout params.
        BookItem item = getItemOfView(view);
        if (item.isGroup()) { // 把拖拽的对象移动到目的地的组中
            item.addChild(dragItem);
            homeListAdapter.updateItemView(view, item);
        } else {
            // 用<个目录>的图替换原来对象的图，并把原来的对象做为目录的孩子
            // 1 step 把Item对象变为组，把item和dragItem都作为组的孩子
            item.addChild(dragItem);
            ViewGroup g = (ViewGroup) view.getParent();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            g.removeView(view);
            View groupOfView = getViewOfItem(item);
            groupOfView.setLayoutParams(params);
            g.addView(groupOfView);
        }

        // The rest of the method closes the gap left by the dragged item, in the same way as
        // layoutItemsFrom. Every visible item with an index at or after the dragged item's index
        // is collected in on-screen order, with its list position as the starting point.
        Vector<DraggedView> draggedViews = new Vector<DraggedView>();
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                if (getItemOfView(v).getIndex() >= dragItem.getIndex()) {
                    float[] offset = getAbsoluteXY(page.getRowView(), v);
                    draggedViews.add(new DraggedView(v, page, offset[0],
                            offset[1]));
                }
            }
        }

        if (draggedViews.size() == 0) {
            return;
        }

        // If the dragged item's own hidden view is visible, it is taken out, and its slot becomes
        // the destination of the next item.
        DraggedView firstDraggedView = null;
        if (draggedViews.get(0).getItem() == dragItem) {
            firstDraggedView = draggedViews.remove(0);
            firstDraggedView.getParentGroup()
                    .removeView(firstDraggedView.getView());
        }

        // Each view is removed and appended to the group its predecessor used, with that
        // predecessor's params and position as its target. Because every view from the gap onward
        // is removed and re-appended in sequence, each row ends up in index order again.
        View lastView = null;
        DraggedView lastDraggedView = null;
        if (draggedViews.size() > 0) {
            ViewGroup lastGroup = null;
            ViewGroup.LayoutParams lastParams = null;
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < draggedViews.size(); i++) {
                DraggedView draggedView = draggedViews.get(i);
                draggedView.getParentGroup().removeView(draggedView.getView());
                if (i == 0) {
                    if (firstDraggedView == null) {
                        // When the dragged item is not on screen, the first shifting view targets
                        // one row up and columnGap times (columns minus 1) to the right. For a
                        // view in the first column that is the last slot of the row above.
                        draggedView.setTarget(draggedView.getX() + (homeListAdapter.getColumnCount() - 1)
                                * columnGap, draggedView.getY() - rowGap);
                    } else {
                        draggedView.setTarget(firstDraggedView.getX(),
                                firstDraggedView.getY());
                        draggedView.getView()
                                .setLayoutParams(
                                        firstDraggedView.getLayoutParams());
                        firstDraggedView.getParentGroup()
                                .addView(
                                        draggedView.getView());
                    }
                } else {
                    draggedView.setTarget(lastX, lastY);
                    draggedView.getView().setLayoutParams(lastParams);
                    lastGroup.addView(draggedView.getView());
                }

                lastX = draggedView.getX();
                lastY = draggedView.getY();
                lastGroup = draggedView.getParentGroup();
                lastParams = draggedView.getLayoutParams();

                // After the last visible item, the item that follows it in the adapter, if any,
                // gets a fresh view appended to the last row. It starts one row down at the
                // first-column position and slides into the slot that was just freed.
                if (i == draggedViews.size() - 1) {
                    if (draggedView.getItem().getIndex() + 1 < homeListAdapter
                            .getItemCount()) { // 把最后一项添加到当前页面最后
                        lastView = getViewOfItem(homeListAdapter.getItem(draggedView
                                .getItem().getIndex() + 1));

                        lastView.setLayoutParams(lastParams);
                        lastGroup.addView(lastView);
                        lastDraggedView = new DraggedView(
                                lastView, null, draggedView.getX()
                                        - (homeListAdapter.getColumnCount() - 1) * columnGap,
                                draggedView.getY() + rowGap);
                        lastDraggedView.setTarget(
                                draggedView.getX(),
                                draggedView.getY());
                    }
                }
            }
        } else {
            // Only the dragged item was visible, so the next adapter item, if any, slides straight
            // into its freed slot from the row below.
            if (firstDraggedView.getItem().getIndex() + 1 < homeListAdapter.getItemCount()) { // 把最后一项添加到当前页面最后
                lastView = getViewOfItem(homeListAdapter
                        .getItem(firstDraggedView.getItem().getIndex() + 1));

                lastView.setLayoutParams(firstDraggedView.getLayoutParams());
                firstDraggedView.getParentGroup().addView(lastView);
                lastDraggedView = new DraggedView(lastView, null,
                        firstDraggedView.getX() - (homeListAdapter.getColumnCount() - 1)
                                * columnGap, firstDraggedView.getY() + rowGap);
                lastDraggedView.setTarget(
                        firstDraggedView.getX(), firstDraggedView.getY());
            }
        }

        if (lastView != null) {
            draggedViews.add(lastDraggedView);
        }

        // Action items are left out of the animation list, so their views are not snapshotted and
        // not counted.
        removeHiddenItems(draggedViews);
        // pendingAnimCount counts the remaining snapshot animations. isBusy and itemsMoved stay
        // set until animateItemBack or the animation listeners bring the count back down.
        pendingAnimCount = draggedViews.size();
        if (pendingAnimCount > 0) {
            isBusy = true;
            itemsMoved = true;
        }
        for (int i = 0; i < draggedViews.size(); i++) {
            DraggedView draggedView = draggedViews.get(i);
            animateItemBack(
                    draggedView.getView(), draggedView.getX(),
                    draggedView.getY(), draggedView.getTargetX(),
                    draggedView.getTargetY());
        }
    }

    /**
     * 前提：拖拽中
     */
    private void removeDragItemFromGroup() {
        // The dragged item has already left this page for the group, so the items after it close
        // the gap with the same shift that layoutItemsFrom performs.
        layoutItemsFrom(dragItem);
    }

    /**
     * Public form of the gap-closing shift. It slides every visible item with an index at or after
     * ciBase's one slot back, pulls the next off-screen adapter item into the last freed slot, and
     * animates each moved view from its old position.
     */
    public void layoutItemsFrom(BookItem ciBase) {
        initMetrics();

        // Only on-screen items are collected. Their list positions, taken before any view is
        // moved, are the start points of the animations.
        Vector<DraggedView> draggedViews = new Vector<DraggedView>();
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                if (getItemOfView(v).getIndex() >= ciBase.getIndex()) {
                    float[] offset = getAbsoluteXY(page.getRowView(), v);
                    draggedViews.add(new DraggedView(v, page, offset[0],
                            offset[1]));
                }
            }
        }

        if (draggedViews.size() == 0) {
            return;
        }

        DraggedView firstDraggedView = null;
        // If ciBase's view is the first collected view, it is removed and its slot handed to the
        // next item. It is not put back by this method.
        if (draggedViews.get(0).getItem() == ciBase) {
            firstDraggedView = draggedViews.remove(0);
            firstDraggedView.getParentGroup()
                    .removeView(firstDraggedView.getView());
        }

        View lastView = null;
        DraggedView lastDraggedView = null;
        if (draggedViews.size() > 0) {
            ViewGroup lastGroup = null;
            ViewGroup.LayoutParams lastParams = null;
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < draggedViews.size(); i++) {
                DraggedView draggedView = draggedViews.get(i);
                draggedView.getParentGroup().removeView(draggedView.getView());
                if (i == 0) {
                    if (firstDraggedView == null) {
                        // ciBase is off screen, so the first view targets the row above, as in
                        // dropIntoGroup. For three columns with columnGap 120 and rowGap 160, a
                        // view at (10, 500) targets (250, 340).
                        draggedView.setTarget(draggedView.getX() + (homeListAdapter.getColumnCount() - 1)
                                * columnGap, draggedView.getY() - rowGap);
                    } else {
                        draggedView.setTarget(firstDraggedView.getX(),
                                firstDraggedView.getY());
                        draggedView.getView()
                                .setLayoutParams(
                                        firstDraggedView.getLayoutParams());
                        firstDraggedView.getParentGroup()
                                .addView(
                                        draggedView.getView());
                    }
                } else {
                    draggedView.setTarget(lastX, lastY);
                    draggedView.getView().setLayoutParams(lastParams);
                    lastGroup.addView(draggedView.getView());
                }

                // Position, group and params of this view become the slot that the next view in
                // the list takes.
                lastX = draggedView.getX();
                lastY = draggedView.getY();
                lastGroup = draggedView.getParentGroup();
                lastParams = draggedView.getLayoutParams();

                // For the last visible shifting item, a following adapter item, if there is one,
                // comes in from the first-column position one row below.
                if (i == draggedViews.size() - 1) {
                    if (draggedView.getItem().getIndex() + 1 < homeListAdapter
                            .getItemCount()) { // 把最后一项添加到当前页面最后
                        lastView = getViewOfItem(homeListAdapter.getItem(draggedView
                                .getItem().getIndex() + 1));

                        lastView.setLayoutParams(lastParams);
                        lastGroup.addView(lastView);
                        lastDraggedView = new DraggedView(
                                lastView, null, draggedView.getX()
                                        - (homeListAdapter.getColumnCount() - 1) * columnGap,
                                draggedView.getY() + rowGap);
                        lastDraggedView.setTarget(
                                draggedView.getX(),
                                draggedView.getY());
                    }
                }
            }
        } else {
            // Only ciBase was visible, so the next adapter item, if any, moves straight into its
            // slot.
            if (firstDraggedView.getItem().getIndex() + 1 < homeListAdapter.getItemCount()) { // 把最后一项添加到当前页面最后
                lastView = getViewOfItem(homeListAdapter
                        .getItem(firstDraggedView.getItem().getIndex() + 1));

                lastView.setLayoutParams(firstDraggedView.getLayoutParams());
                firstDraggedView.getParentGroup().addView(lastView);
                lastDraggedView = new DraggedView(lastView, null,
                        firstDraggedView.getX() - (homeListAdapter.getColumnCount() - 1)
                                * columnGap, firstDraggedView.getY() + rowGap);
                lastDraggedView.setTarget(
                        firstDraggedView.getX(), firstDraggedView.getY());
            }
        }

        if (lastView != null) {
            draggedViews.add(lastDraggedView);
        }

        // Action items are dropped from the animation list before counting, and the busy flags are
        // set only when at least one animation will run.
        removeHiddenItems(draggedViews);
        pendingAnimCount = draggedViews.size();
        if (pendingAnimCount > 0) {
            isBusy = true;
            itemsMoved = true;
        }
        for (int i = 0; i < draggedViews.size(); i++) {
            DraggedView draggedView = draggedViews.get(i);
            animateItemBack(
                    draggedView.getView(), draggedView.getX(),
                    draggedView.getY(), draggedView.getTargetX(),
                    draggedView.getTargetY());
        }
    }

    /**
     * 把拖拽的项移动到目标项的位置，前提是我们正在拖拽对象
     * 
     * 1 step： 把所有要移动的View都从它的父窗口中拿出来
     * 
     * 2 step：whole view之前的view都往后移动一项
     * 
     * 3 step: dragView放在dragViewDest这个位置
     * 
     * 4 step：whole view移动到它新的位置
     * 
     * @param targetItem
     *            目标位置
     */
    private void reorderItems(BookItem targetItem) {
        // Dragging forward shifts the items between the two indices back by one. Dragging backward
        // or onto the same index shifts them forward.
        if (dragItem.getIndex() < targetItem.getIndex()) {
            shiftItemsUp(targetItem);
        } else {
            shiftItemsDown(targetItem);
        }
    }

    // 1 2 3 4 (拖动1, 道4位置) -> 2 3 4 1

    private void shiftItemsUp(BookItem targetItem) {
        // 1 step
        Vector<DraggedView> draggedViews = new Vector<DraggedView>();
        // Collects the visible items whose indices lie from the dragged item up to the target,
        // inclusive and in on-screen order, each with its current list position.
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                BookItem item = getItemOfView(v);
                if (item.getIndex() >= dragItem.getIndex()
                        && item.getIndex() <= targetItem.getIndex()) {
                    float[] offset = getAbsoluteXY(page.getRowView(), v);
                    draggedViews.add(new DraggedView(v, page, offset[0],
                            offset[1]));
                }
            }
        }

        // If the dragged item's hidden view is among them, it is taken out and its slot goes to
        // the next item.
        DraggedView firstDraggedView = null;
        if (draggedViews.get(0).getItem() == dragItem) {
            firstDraggedView = draggedViews.remove(0);
            firstDraggedView.getParentGroup()
                    .removeView(firstDraggedView.getView());
        }

        float prevX = 0;
        float prevY = 0;
        ViewGroup prevGroup = null;
        ViewGroup.LayoutParams prevParams = null;
        // 2 step and 3 step
        for (int i = 0; i < draggedViews.size(); i++) {
            DraggedView draggedView = draggedViews.get(i);
            draggedView.getParentGroup().removeView(draggedView.getView());
            if (i == 0) {
                if (firstDraggedView == null) {
                    draggedView.setTarget(draggedView.getX() + (homeListAdapter.getColumnCount() - 1)
                            * columnGap, draggedView.getY() - rowGap);
                } else {
                    draggedView.setTarget(firstDraggedView.getX(), firstDraggedView.getY());
                    draggedView.getView().setLayoutParams(firstDraggedView.getLayoutParams());
                    firstDraggedView.getParentGroup()
                            .addView(draggedView.getView());
                }
            } else {
                draggedView.setTarget(prevX, prevY);
                draggedView.getView().setLayoutParams(prevParams);
                prevGroup.addView(draggedView.getView());
            }

            prevX = draggedView.getX();
            prevY = draggedView.getY();
            prevGroup = draggedView.getParentGroup();
            prevParams = draggedView.getLayoutParams();

            // The last slot in the range, the old slot of the target item, receives the dragged
            // item: its existing hidden view if one was taken out, or otherwise a new invisible
            // view from the adapter.
            if (i == draggedViews.size() - 1) {
                // 3 step
                if (firstDraggedView != null) {
                    firstDraggedView.getView()
                            .setLayoutParams(prevParams);
                    prevGroup.addView(firstDraggedView.getView());
                } else {
                    View dragView = getViewOfItem(dragItem);
                    dragView.setVisibility(INVISIBLE);
                    dragView.setLayoutParams(prevParams);
                    prevGroup.addView(dragView);
                }

                // The drag landing point moves to the new slot. The floating bitmap keeps
                // following the finger, because dispatchDraw draws from the touch point.
                dragLeft = draggedView.getX() - bitmapPadX;
                dragTop = draggedView.getY() - bitmapPadY;
            }
        }

        // Unlike the grouping and layout paths, this sets pendingAnimCount but not isBusy, so
        // touches stay with the ongoing drag.
        removeHiddenItems(draggedViews);
        pendingAnimCount = draggedViews.size();
        for (int i = 0; i < draggedViews.size(); i++) {
            DraggedView draggedView = draggedViews.get(i);
            animateItemBack(
                    draggedView.getView(), draggedView.getX(),
                    draggedView.getY(), draggedView.getTargetX(),
                    draggedView.getTargetY());
        }
    }

    /**
     * Mirror of shiftItemsUp for a backward drag. It collects the items from the target up to the
     * dragged item and walks them from the end, so each view moves one slot forward into its
     * successor's slot.
     */
    private void shiftItemsDown(BookItem targetItem) {
        // 1 step
        Vector<DraggedView> draggedViews = new Vector<DraggedView>();
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                BookItem item = getItemOfView(v);
                if (item.getIndex() >= targetItem.getIndex()
                        && item.getIndex() <= dragItem.getIndex()) {
                    float[] offset = getAbsoluteXY(page.getRowView(), v);
                    draggedViews.add(new DraggedView(v, page, offset[0],
                            offset[1]));
                }
            }
        }

        // The dragged item's hidden view, when visible, is the last collected view. It is taken
        // out so the item before it can take its slot.
        DraggedView lastDraggedView = null;
        if (draggedViews.get(draggedViews.size() - 1).getItem() == dragItem) {
            lastDraggedView = draggedViews.remove(draggedViews.size() - 1);
            lastDraggedView.getParentGroup().removeView(lastDraggedView.getView());
        }

        float prevX = 0;
        float prevY = 0;
        ViewGroup prevGroup = null;
        ViewGroup.LayoutParams prevParams = null;
        // 2 step and 3 step
        for (int i = draggedViews.size() - 1; i >= 0; i--) {
            DraggedView draggedView = draggedViews.get(i);
            draggedView.getParentGroup().removeView(draggedView.getView());

            if (i == draggedViews.size() - 1) {
                if (lastDraggedView == null) {
                    // When the dragged item is not on screen, the last shifting view targets one
                    // row down and (columns minus 1) times columnGap to the left. From the last
                    // column that is the first slot of the next row.
                    draggedView.setTarget(draggedView.getX() - (homeListAdapter.getColumnCount() - 1)
                            * columnGap, draggedView.getY() + rowGap);
                } else {
                    draggedView.setTarget(lastDraggedView.getX(), lastDraggedView.getY());
                    draggedView.getView().setLayoutParams(lastDraggedView.getLayoutParams());
                    lastDraggedView.getParentGroup()
                            .addView(draggedView.getView());
                }
            } else {
                draggedView.setTarget(prevX, prevY);
                draggedView.getView().setLayoutParams(prevParams);
                prevGroup.addView(draggedView.getView());
            }

            prevX = draggedView.getX();
            prevY = draggedView.getY();
            prevGroup = draggedView.getParentGroup();
            prevParams = draggedView.getLayoutParams();

            // The first slot in the range, the old slot of the target, receives the dragged item's
            // view, or a new invisible one when it was not visible.
            if (i == 0) {
                // 3 step
                if (lastDraggedView != null) {
                    lastDraggedView.getView().setLayoutParams(prevParams);
                    prevGroup.addView(lastDraggedView.getView());
                } else {
                    View dragView = getViewOfItem(dragItem);
                    dragView.setVisibility(INVISIBLE);
                    dragView.setLayoutParams(prevParams);
                    prevGroup.addView(dragView);
                }

                dragLeft = draggedView.getX() - bitmapPadX;
                dragTop = draggedView.getY() - bitmapPadY;
            }
        }

        removeHiddenItems(draggedViews);
        pendingAnimCount = draggedViews.size();
        for (int i = 0; i < draggedViews.size(); i++) {
            DraggedView draggedView = draggedViews.get(i);
            animateItemBack(
                    draggedView.getView(), draggedView.getX(),
                    draggedView.getY(), draggedView.getTargetX(),
                    draggedView.getTargetY());
        }
    }

    /**
     * Makes room for biToInsert at adapter index whereToInsert. Each visible item at or after that
     * index moves one slot forward, and the new view animates from (x, y) into the first freed
     * slot. With no visible items at or after the index, the new view animates to a point centred
     * horizontally below the list.
     */
    public void insertItemAt(BookItem biToInsert, int whereToInsert, float x,
            float y) {
        initMetrics();

        View childToInsert = getViewOfItem(biToInsert);
        DraggedView draggedViewToInsert = new DraggedView(
                childToInsert, null, x, y);

        Vector<DraggedView> draggedViews = new Vector<DraggedView>();

        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                // Selects by index rather than by identity, because biToInsert has no view on
                // screen yet.
                if (getItemOfView(v).getIndex() >= whereToInsert) {
                    float[] offset = getAbsoluteXY(page.getRowView(), v);
                    draggedViews.add(new DraggedView(v, page, offset[0],
                            offset[1]));
                }
            }
        }

        if (draggedViews.size() > 0) {
            float prevX = 0;
            float prevY = 0;
            ViewGroup prevGroup = null;
            ViewGroup.LayoutParams prevParams = null;

            // Walks backward so each view can take the slot of the one after it, which was
            // recorded on the previous pass.
            for (int i = draggedViews.size() - 1; i >= 0; i--) {
                DraggedView draggedView = draggedViews.get(i);
                draggedView.getParentGroup().removeView(draggedView.getView());

                if (i == draggedViews.size() - 1) {
                    // The last visible item in the last column wraps to the first column of the
                    // next row. For three columns, index 5 gives 5 % 3 = 2, so it wraps. Index 4
                    // instead moves one columnGap to the right and is stored in page slot (4 + 1)
                    // % 3 = 2.
                    if (draggedView.getItem().getIndex()
                            % homeListAdapter.getColumnCount() == homeListAdapter
                            .getColumnCount() - 1) {
                        draggedView.setTarget(draggedView.getX()
                                - (homeListAdapter.getColumnCount() - 1) * columnGap,
                                draggedView.getY() + rowGap);
                    } else {
                        draggedView.setTarget(draggedView.getX() + columnGap,
                                draggedView.getY());
                        int currentColumn = (draggedView.getItem().getIndex() + 1)
                                % homeListAdapter.getColumnCount();
                        ItemPage page1 = draggedView.getPage();
                        page1.setView(currentColumn,
                                draggedView.getView());
                    }
                } else {
                    draggedView.setTarget(prevX, prevY);
                    draggedView.getView().setLayoutParams(prevParams);
                    prevGroup.addView(draggedView.getView());
                }

                prevX = draggedView.getX();
                prevY = draggedView.getY();
                prevGroup = draggedView.getParentGroup();
                prevParams = draggedView.getLayoutParams();

                // Once the first collected view has moved, its old slot, group and params go to
                // the new view.
                if (i == 0) {
                    draggedViewToInsert.setTarget(prevX, prevY);
                    childToInsert.setLayoutParams(prevParams);
                    prevGroup.addView(childToInsert);
                }
            }
        } else {
            // Nothing on screen is shifted, so the new view's target is horizontally centred,
            // itemHeight below the bottom edge, which is off screen.
            draggedViewToInsert.setTarget(
                    (getWidth() - itemWidth) / 2, getHeight()
                            + itemHeight);
        }

        // The new view leads the list, so it is animated and counted together with the shifted
        // items.
        draggedViews.add(0, draggedViewToInsert);

        removeHiddenItems(draggedViews);
        pendingAnimCount = draggedViews.size();
        for (int i = 0; i < draggedViews.size(); i++) {
            DraggedView draggedView = draggedViews.get(i);
            animateItemBack(
                    draggedView.getView(), draggedView.getX(),
                    draggedView.getY(), draggedView.getTargetX(),
                    draggedView.getTargetY());
        }
    }

    /**
     * Puts biToInsert into the slot of the visible item with biNearby's index. The nearby view is
     * removed from its parent, the new view is appended there with its params, and it animates
     * from (x, y) to that slot.
     */
    public void placeItemBeside(BookItem biToInsert, BookItem biNearby,
            float x, float y) {
        DraggedView draggedViewBiNearby = null;
        initMetrics();

        View childToInsert = getViewOfItem(biToInsert);
        DraggedView draggedViewToInsert = new DraggedView(
                childToInsert, null, x, y);

        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                // The break only ends the scan of the current page, and the outer loop goes on
                // over later pages.
                if (getItemOfView(v).getIndex() == biNearby.getIndex()) {
                    float[] offset = getAbsoluteXY(page.getRowView(), v);
                    draggedViewBiNearby = new DraggedView(
                            v, page, offset[0], offset[1]);
                    break;
                }
            }
        }

        // If biNearby is not visible, the new view animates to a point centred horizontally below
        // the list instead of into a slot.
        if (draggedViewBiNearby != null) {
            draggedViewBiNearby.getParentGroup().removeView(draggedViewBiNearby.getView());

            draggedViewToInsert.setTarget(draggedViewBiNearby.getX(),
                    draggedViewBiNearby.getY());
            draggedViewToInsert.getView().setLayoutParams(
                    draggedViewBiNearby.getLayoutParams());
            draggedViewBiNearby.getParentGroup().addView(draggedViewToInsert.getView());
        } else {
            draggedViewToInsert.setTarget(
                    (getWidth() - itemWidth) / 2, getHeight()
                            + itemHeight);
        }

        // Exactly one animation is started, so the pending counter is set to 1 directly.
        pendingAnimCount = 1;
        animateItemBack(
                draggedViewToInsert.getView(), draggedViewToInsert.getX(),
                draggedViewToInsert.getY(),
                draggedViewToInsert.getTargetX(),
                draggedViewToInsert.getTargetY());
    }

    /**
     * Finds the cover under the finger that would take part in a drop and sets dropMode to match.
     * The dragged item itself, action items and slots without an item are skipped. The first
     * visible cover that is hit wins. Returns null when nothing is hit.
     */
    final View getChangeOrGroupView() {
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                if (getItemOfView(v) == dragItem) {
                    continue;
                }

                BookItem item = getItemOfView(v);

                // Each cover is split into zones across its width. With a width of 100, d is 25.
                // With columnGap 120 and itemWidth 100, gapDelta is 20, giving left edge x from
                // -10 to 25, centre from 25 to 75 and right edge from 75 to 110, relative to the
                // cover's left.
                float[] offset = getAbsoluteXY(page.getRowView(), v);
                int d = (int) (v.getWidth() / 4);
                // gapDelta is the blank space between neighbouring covers, because columnGap is
                // the step from one column's left edge to the next. Half of it is added to each
                // edge zone, so the gutter between two covers counts as an edge of both.
                int gapDelta = (int) (columnGap - itemWidth);
                Rect leftAlign = new Rect((int) (offset[0] - gapDelta / 2),
                        (int) offset[1],
                        (int) (offset[0] + d),
                        (int) (offset[1] + v.getHeight()));
                Rect rightAlign = new Rect(
                        (int) (offset[0] + v.getWidth() - d),
                        (int) offset[1],
                        (int) (offset[0] + v.getWidth() + gapDelta / 2),
                        (int) (offset[1] + v.getHeight()));

                Rect centerGroup = new Rect((int) (offset[0] + d),
                        (int) offset[1],
                        (int) (offset[0] + d * 3),
                        (int) (offset[1] + v.getHeight()));

                // Edge zones mean a position change and are checked first. The centre means
                // grouping, but only when grouping is enabled, the dragged item is not itself a
                // group and the target is not an action item.
                if (!item.isActionItem()
                        && (leftAlign.contains((int) touchX, (int) touchY) || rightAlign
                                .contains((int) touchX, (int) touchY))) {
                    dropMode = DROP_MODE_CHANGE;
                    return v;
                } else if (canBeGroup && !dragItem.isGroup()
                        && !item.isActionItem()
                        && centerGroup.contains((int) touchX, (int) touchY)) {
                    dropMode = DROP_MODE_GROUP;
                    return v;
                }
            }
        }

        // 最后一页如果放置了一个新建的空白项，当把新建的空白项挤出本页时会造成视图混乱
        // 所以要加些处理代码
        if (isAtBottom()) {
            // At the very bottom of the list the action slots on the last page are hit-tested too.
            // The loop overwrites the rectangles, so only the last action item on that page
            // defines them.
            ItemPage page = getPageAt(getChildCount() - 1);
            Rect changeRect = null;
            Rect holderRect = null;
            if (page != null) {
                for (int j = 0; j < page.size(); j++) {
                    View v = page.getView(j);
                    if (v == null) {
                        continue;
                    }
                    if (getItemOfView(v) == null) {
                        continue;
                    }
                    BookItem item = getItemOfView(v);
                    if (item.isActionItem()) {
                        // 只保留最后一个此类项所对应的区域
                        float[] offset = getAbsoluteXY(page.getRowView(), v);
                        // An action item in the first slot of its row claims everything from its
                        // top edge down, across the full width.
                        if (j == 0) {
                            changeRect = new Rect(0, (int) (offset[1]), getWidth(),
                                    getHeight());
                        } else {
                            // Elsewhere in a row, the action item claims the area from its own
                            // left and top to the right and bottom edges of the list. holderRect
                            // adds the area below that row to the left of it.
                            changeRect = new Rect((int) offset[0],
                                    (int) (offset[1]),
                                    getWidth(),
                                    getHeight());
                            holderRect = new Rect(0,
                                    (int) (offset[1] + itemHeight),
                                    (int) offset[0],
                                    getHeight());
                        }
                    }
                }
            }

            // A hit in the claimed area resolves to the last real, non-action item of the last
            // page, or of the page before it when the last page has none. That way the drop
            // targets a real cover and never the action slot.
            if (changeRect != null
                    && (changeRect.contains((int) touchX, (int) touchY)
                            || holderRect != null && holderRect.contains((int) touchX,
                                    (int) touchY))) {
                int childCount = getChildCount();
                View lastView = null;
                ItemPage lastPage = getPageAt((childCount - 1));
                if (lastPage != null) {
                    for (int i = lastPage.size() - 1; i >= 0; i--) {
                        lastView = lastPage.getView(i);
                        if (lastView != null && getItemOfView(lastView) != null
                                && !getItemOfView(lastView).isActionItem()) {
                            break;
                        }
                        lastView = null;
                    }
                }
                if (lastView == null) {
                    if (childCount - 2 >= 0) {
                        lastPage = getPageAt((childCount - 2));
                        if (lastPage != null) {
                            for (int i = lastPage.size() - 1; i >= 0; i--) {
                                lastView = lastPage.getView(i);
                                if (lastView != null && getItemOfView(lastView) != null
                                        && !getItemOfView(lastView).isActionItem()) {
                                    // 这一页将添加一个新项
                                    break;
                                }
                                lastView = null;
                            }
                        }
                    }
                }
                // Returning the dragged item itself would ask it to swap with itself, so null is
                // returned instead.
                if (lastView != null && getItemOfView(lastView) != dragItem) {
                    dropMode = DROP_MODE_CHANGE;
                    return lastView;
                }
            }
        }

        return null;
    }

    /**
     * Removes action items from an animation list, walking backward so that each removal leaves
     * the indices still to be checked unchanged.
     */
    private void removeHiddenItems(Vector<DraggedView> draggedViews) {
        for (int i = draggedViews.size() - 1; i >= 0; i--) {
            DraggedView draggedView = draggedViews.get(i);
            if (draggedView.getItem().isActionItem()) {
                draggedViews.remove(i);
            }
        }
    }

    /**
     * Children are drawn first, so the floating cover always paints on top. Nothing extra is drawn
     * unless a drag is active and a bitmap exists.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isDragging || dragBitmap == null) {
            return;
        }
        // animState 1 turns into 2 on the first frame, so the 110 ms grow animation is timed from
        // that first frame and not from startDrag.
        if (animState == 1) {
            animStartTime = SystemClock.uptimeMillis();
            animState = 2;
        }
        if (animState == 2) {
            // Progress is elapsed time over the duration, clamped to 1. After 55 of 110 ms it is
            // 0.5, and with minScale 0.806 the scale is about 0.903. The frame that reaches 1 sets
            // animState to 3 but still draws at full scale.
            float normalizedTime = ((float) (SystemClock.uptimeMillis() - animStartTime))
                    / animDuration;
            if (normalizedTime >= 1) {
                animState = 3;
            }
            normalizedTime = Math.min(normalizedTime, 1);
            float currentScale = minScale + normalizedTime * (maxScale - minScale);

            switch (animType) {
                case 1:
                    Bitmap drawable1 = dragBitmap;
                    canvas.save();
                    // Translates to the bitmap's top-left under the finger. The second translation
                    // centres the scaled bitmap, so it grows around its middle.
                    canvas.translate(
                            touchX - grabOffsetX
                                    - bitmapPadX,
                            touchY
                                    - grabOffsetY
                                    - bitmapPadY);
                    canvas.translate(drawable1.getWidth() * (1 - currentScale)
                            / 2, drawable1.getHeight() * (1 - currentScale) / 2);
                    canvas.scale(currentScale, currentScale);
                    canvas.drawBitmap(drawable1, 0, 0, new Paint());

                    int color = SkinManager.getInstance(getContext()).getColor(
                            R.color.popup_dialog_border_color);
                    Paint paint = new Paint();
                    paint.setColor(color);
                    float width = drawable1.getWidth();
                    float height = drawable1.getHeight();
                    canvas.drawLine(0, 0, width, 0, paint);
                    canvas.drawLine(width, 0, width, height, paint);
                    canvas.drawLine(0, height, width, height, paint);
                    canvas.drawLine(0, 0, 0, height, paint);

                    canvas.restore();

                    // Asks for the next frame, which keeps the grow animation running until
                    // animState reaches 3.
                    invalidate();
                    break;

                default:
                    break;
            }
        } else if (isHovering) {
            Bitmap drawable1 = dragBitmap;
            canvas.save();
            canvas.translate(
                    touchX - grabOffsetX
                            - bitmapPadX,
                    touchY
                            - grabOffsetY
                            - bitmapPadY);

            // While hovering over a grouping target, the cover is drawn at a fixed 80 percent,
            // centred in the same way.
            float currentScale = 0.8f;
            canvas.translate(drawable1.getWidth() * (1 - currentScale)
                    / 2, drawable1.getHeight() * (1 - currentScale) / 2);
            canvas.scale(currentScale, currentScale);

            canvas.drawBitmap(drawable1, 0, 0, new Paint());

            int color = SkinManager.getInstance(getContext()).getColor(
                    R.color.popup_dialog_border_color);
            Paint paint = new Paint();
            paint.setColor(color);
            float width = drawable1.getWidth();
            float height = drawable1.getHeight();
            canvas.drawLine(0, 0, width, 0, paint);
            canvas.drawLine(width, 0, width, height, paint);
            canvas.drawLine(0, height, width, height, paint);
            canvas.drawLine(0, 0, 0, height, paint);

            canvas.restore();
        } else {
            // After the grow animation and outside a hover, the bitmap is drawn at full size at
            // the finger's offset, with a border in the skin's popup border colour.
            canvas.drawBitmap(dragBitmap,
                    touchX
                            - grabOffsetX - bitmapPadX,
                    touchY
                            - grabOffsetY
                            - bitmapPadY, new Paint());
            float dragX = touchX - grabOffsetX - bitmapPadX;
            float dragY = touchY - grabOffsetY - bitmapPadY;
            int color = SkinManager.getInstance(getContext()).getColor(
                    R.color.popup_dialog_border_color);
            Paint paint = new Paint();
            paint.setColor(color);
            float width = dragBitmap.getWidth();
            float height = dragBitmap.getHeight();
            canvas.drawLine(dragX, dragY, dragX + width, dragY, paint);
            canvas.drawLine(dragX + width, dragY, dragX + width, dragY + height, paint);
            canvas.drawLine(dragX, dragY + height, dragX + width, dragY + height, paint);
            canvas.drawLine(dragX, dragY, dragX, dragY + height, paint);
        }

    }

    /**
     * Flies the drag bitmap on dragLayer. The image view is placed at (fromX, fromY), and the
     * translation starts at (toX - fromX, toY - fromY) and ends at zero. drop passes the slot as
     * from and the finger position as to, so the cover glides from the finger into the slot over
     * 300 ms.
     */
    private void animateBitmapToTarget(View dragView, Bitmap dragBitmap,
            float fromX,
            float fromY, float toX, float toY) {
        isBusy = true;
        AnimImageView animImageView = new AnimImageView(context);
        animImageView.setImageBitmap(dragBitmap);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                dragBitmap.getWidth(), dragBitmap.getHeight(),
                (int) fromX, (int) fromY);
        dragLayer.addView(animImageView, params);

        TranslateAnimation anim = new TranslateAnimation(toX - fromX, 0,
                toY - fromY, 0);

        DropAnimationListener2 listener = new DropAnimationListener2(
                this,
                animImageView, dragView);
        anim.setAnimationListener(listener);
        anim.setDuration(300);
        animImageView.startAnimation(anim);
    }

    /**
     * Moves a real item view from (fromX, fromY) to (toX, toY) with a snapshot on dropLayer. The
     * real view is hidden, the snapshot is placed at the destination and offset back to the
     * origin, and ReturnAnimationListener2 receives the view when the 300 ms animation ends.
     */
    private void animateItemBack(View oldView, float fromX, float fromY,
            float toX, float toY) {
        Bitmap bmp = getCachedBitmap(oldView);
        if (bmp == null) {
            bmp = createViewBitmap(oldView);
        }
        // Without a snapshot the view's animation counts as done at once: it is shown in place,
        // the counter is decremented, and when it reaches zero the layer is cleared and the busy
        // and drag state reset, as a finished animation would be.
        if (bmp == null) {
            pendingAnimCount--;
            oldView.setVisibility(VISIBLE);

            if (pendingAnimCount == 0) {
                dropLayer.removeAllViews();
            }

            if (itemsMoved && pendingAnimCount == 0) {
                isBusy = false;
                itemsMoved = false;
                homeListAdapter.setDragItem(null);
            }

            return;
        }
        oldView.setVisibility(View.INVISIBLE);

        AnimImageView animImageView = new AnimImageView(context);
        animImageView.setImageBitmap(bmp);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                bmp.getWidth(), bmp.getHeight(), (int) toX, (int) toY);
        dropLayer.addView(animImageView, params);
        // The translation runs from (fromX - toX, fromY - toY) to zero, so the snapshot starts
        // over the old slot and ends on its own layout position.
        TranslateAnimation anim = new TranslateAnimation(fromX - toX, 0,
                fromY - toY, 0);
        ReturnAnimationListener2 listener = new ReturnAnimationListener2(this,
                oldView);
        anim.setAnimationListener(listener);
        anim.setDuration(300);

        animImageView.startAnimation(anim);
    }

    /**
     * 为列表中的所有项添加item action
     */
    public void showItemActions() {
        // Asks the adapter to show the action control on every visible slot that holds an item.
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                homeListAdapter.showItemAction(v);
            }
        }
    }

    /**
     * 隐藏列表中所有项的item action
     */
    public void hideItemActions() {
        // Asks the adapter to hide the action control on every visible slot that holds an item.
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                homeListAdapter.hideItemAction(v);
            }
        }
    }

    /**
     * A fling while dragging sets isScrolling, which blocks page flips and target checks. Every
     * idle state posts scrollStopRunnable 500 ms later.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && isDragging) {
            isScrolling = true;
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            postDelayed(scrollStopRunnable, 500);
        }
    }

    /**
     * Loads the item size and the column and row steps from the adapter once. The array order is
     * width, height, columnGap, rowGap. A width of 0 from the adapter makes the next call load
     * them again.
     */
    private void initMetrics() {
        if (itemWidth == 0) {
            int[] result = homeListAdapter.getItemMetrics();
            itemWidth = result[0];
            itemHeight = result[1];
            columnGap = result[2];
            rowGap = result[3];
        }
    }

    /**
     * Action items, groups and plain items each take their view from their own adapter method,
     * checked in that order.
     */
    private View getViewOfItem(BookItem item) {
        if (item.isActionItem()) {
            return homeListAdapter.getActionItemView(item);
        } else if (item.isGroup()) {
            return homeListAdapter.getGroupView(item);
        } else {
            return homeListAdapter.getItemView(item);
        }
    }

    /**
     * Returns the ItemPage stored as the tag of the child at this index, or null when the tag is
     * something else. getChildAt returns null for an index out of range, and the exception that
     * follows is caught, so any index yields null instead of throwing.
     */
    public ItemPage getPageAt(int index) {
        try {
            ItemPage page;
            View v = getChildAt(index);

            if (v.getTag() instanceof ItemPage) {
                page = (ItemPage) v.getTag();
            } else {
                page = null;
            }

            return page;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Refreshes every visible view whose item is bi, compared by reference and not by index.
     */
    public void refreshItemView(BookItem bi) {
        for (int i = 0; i < getChildCount(); i++) {
            ItemPage page = getPageAt(i);
            if (page == null) {
                continue;
            }
            for (int j = 0; j < page.size(); j++) {
                View v = page.getView(j);
                if (v == null) {
                    continue;
                }
                if (getItemOfView(v) == null) {
                    continue;
                }
                if (bi == getItemOfView(v)) {
                    homeListAdapter.updateItemView(v, bi);
                }
            }
        }
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    /**
     * The tag is cast to ItemTag. A view without a tag yields null, which every scan above treats
     * as an empty slot.
     */
    private BookItem getItemOfView(View v) {
        ItemTag tag = (ItemTag) v.getTag();
        if (tag != null) {
            return tag.getBookItem();
        }
        return null;
    }

    /**
     * Creates the edge flipper on first use and starts it in the given direction.
     */
    private void scheduleFlip(int direction) {
        if (edgeFlipper == null) {
            edgeFlipper = new EdgeFlipper(this);
        }
        edgeFlipper.start(direction);
    }

    /**
     * Does nothing if no flipper was ever created.
     */
    private void cancelFlip() {
        if (edgeFlipper != null) {
            edgeFlipper.stop();
        }
    }

    /**
     * Target was hit on an edge zone: the dragged cover takes that position.
     */
    private static final int DROP_MODE_CHANGE = 0;

    /**
     * Target was hit in its centre zone: the dragged cover joins it as a group.
     */
    private static final int DROP_MODE_GROUP = 1;

    /**
     * True from startDrag until the drag ends through drop, a group drop or a removal. It makes
     * onInterceptTouchEvent claim the gesture and dispatchDraw paint the floating cover.
     */
    boolean isDragging;

    /**
     * Set together with isBusy when a layout change starts animations. animateItemBack checks it
     * before resetting the busy and drag state once the counter reaches zero.
     */
    boolean itemsMoved = false;
}
