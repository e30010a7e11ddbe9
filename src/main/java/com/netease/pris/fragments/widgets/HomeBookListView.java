/*
 * Lets the user drag book icons around a paged bookshelf list, drop one onto another to form or
 * extend a group, or drag one out of a group into a strip at the top. Each list child carries an
 * ItemPage tag holding item views, and each item view carries an ItemTag pointing at its BookItem.
 * startDrag snapshots the touched icon into dragBitmap, which dispatchDraw paints over the rows
 * while move events arm edge-scroll and hover timers. handleRelease ends the drag by grouping,
 * removing from the group, or calling endDrag. The reorder methods re-parent item views into
 * neighbouring slots and animate bitmap copies in the removeLayout and addLayout overlays, with
 * pendingCount and animating tracking the running animations. The adapter and both overlay layouts
 * must be supplied before a drag, because they are used without null checks.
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
import android.widget.ImageView;

import com.netease.activity.util.ToastUtils;
import com.netease.pris.R;
import com.netease.pris.activity.view.BaseListView;
import com.netease.pris.theme.ThemeHelper;

import java.util.Vector;

/**
 * 书架界面布局
 */
public class HomeBookListView extends BaseListView
{
    /** 所有非组结构Item的宽度 */
    private int pageWidth;

    /** 所有非组结构Item的高度 */
    private int pageHeight;

    /** 顶部移出组区域的高度 */
    int removeRegionHeight;

    /** 非组结构Item的水平间隔 */
    private float horizontalGap;

    /**
     * Row pitch: the vertical distance between the origins of two rows, not the empty space
     * between them. An item that wraps to the previous or next row moves by this amount in y. It
     * is loaded by ensureMetrics from measures[3].
     */
    private float verticalGap;

    /**
     * Overlay that holds the ImageView snapshots animated by animateReturnView. It is emptied with
     * removeAllViews once pendingCount reaches zero on the path where a snapshot cannot be made.
     */
    AbsoluteLayout removeLayout;

    /**
     * Overlay that holds the ImageView animated by animateDropImage when the dragged icon is
     * released back into its slot.
     */
    AbsoluteLayout addLayout;

    /**
     * When true, hovering over the middle half of another item makes it a GROUP target. This is
     * skipped if the dragged item is itself a group or the hovered item is a placeholder.
     */
    boolean canBeGroup = false;;

    /**
     * When true, releasing inside the top strip of height removeRegionHeight removes the dragged
     * item from its group instead of dropping it. It also shifts the top auto-scroll band below
     * that strip.
     */
    boolean canRemoveFromGroup = false;

    /**
     * Supplies item views, item metrics, the item list and the drag callbacks. It is dereferenced
     * without null checks, so it must be set before any drag or insert method runs.
     */
    HomeListViewAdapter adapter;

    /**
     * The view the adapter is currently showing as a group candidate. It is non-null only between
     * setGroupTarget and clearGroupTarget.
     */
    View groupedView;

    /**
     * Mirrors whether groupedView is set. While true, dispatchDraw paints the dragged bitmap at
     * 0.8 scale so the icon looks like it is sinking into the target.
     */
    boolean groupMode;

    /**
     * True while drop or return animations are running. onTouchEvent keeps consuming events in
     * this state even after dragging has ended, so the list cannot scroll under the moving
     * snapshots.
     */
    boolean animating = false;

    /**
     * Last finger position in this view's coordinates, updated on down, move, up and cancel. It is
     * used for every hit test and for drawing the floating bitmap.
     */
    private float touchX;

    private float touchY;

    /** 当拖拽出组时，图标放下时动画的结束坐标 */
    float endX;

    /**
     * Pairs with endX. Both are written only in the remove-from-group branch of handleRelease and
     * are read back through getEndX and getEndY.
     */
    float endY;

    /**
     * Enlarged copy of the dragged icon. dispatchDraw paints it only while dragging is true and
     * this is non-null. endDrag clears it once the drop animation has its own ImageView.
     */
    private Bitmap dragBitmap;

    /**
     * Horizontal distance from the icon's left edge to the finger at drag start. Subtracting it
     * from touchX keeps the same point of the icon under the finger.
     */
    private float dragOffsetX;

    private float dragOffsetY;

    /**
     * Half of the width added by enlarging the snapshot. Subtracting it centres the larger bitmap
     * over the original slot; for example, a 100 px icon grown to 124 px gives an inset of 12.
     */
    private int bitmapInsetX;

    private int bitmapInsetY;

    /**
     * Zero when no edge timer is armed and 1 after delayedModeSwitch has been posted. This
     * prevents reposting the timer on every move event while the finger stays in an edge band.
     */
    int dragPhase = 0;

    /**
     * Selects the pickup animation drawn in dispatchDraw. Only the value 1 has drawing code.
     */
    private int animType;

    /**
     * Pickup animation state. Value 1 means requested, 2 means running and 3 means finished, in
     * which case dispatchDraw uses the default drawing. It starts at 3, so no animation runs
     * before startDrag.
     */
    private int animState = 3;

    /**
     * Uptime in milliseconds of the first frame of the pickup animation, stamped when animState
     * moves from 1 to 2.
     */
    private long animStartTime;

    /**
     * Length in milliseconds of the pickup animation. startDrag sets it to 110.
     */
    private int animDuration;

    /**
     * Scale applied to dragBitmap on the first pickup frame. It makes the enlarged bitmap start at
     * the icon's real size.
     */
    private float startScale;

    /**
     * Scale reached at the end of the pickup animation. A value of 1 shows the enlarged bitmap at
     * full size.
     */
    private float endScale;

    /**
     * Set together with animating by moveIntoGroup and animateItemsFrom. When pendingCount falls
     * to zero with this set, animating is cleared and the adapter's drag item is reset.
     */
    boolean hasPendingDrops = false;

    /**
     * Number of item animations started by the last reorder. Hover targets are not searched while
     * it is non-zero, so items cannot be swapped mid-animation.
     */
    int pendingCount = 0;

    /**
     * Top-left where the dragged bitmap should land, in list coordinates and already reduced by
     * the bitmap inset. startDrag sets it to the icon's own slot, and the shift methods move it to
     * the target slot.
     */
    float targetX;

    float targetY;

    /**
     * Item currently being dragged. It is compared by identity against each view's BookItem to
     * find the dragged view.
     */
    BookItem dragItem;

    Context context;

    /**
     * Reset to 0 each time an edge-scroll timer is armed.
     */
    int pressCount = 0;

    /**
     * changeType value meaning the dragged item takes the hovered item's position.
     */
    private static final int CHANGE = 0;

    /**
     * changeType value meaning the dragged item is merged with the hovered item.
     */
    private static final int GROUP = 1;

    /**
     * Written as a side effect of getChangeOrGroupView. It must be read right after that call,
     * because a miss leaves the previous value in place.
     */
    int changeType;

    /**
     * Set by startDrag once a snapshot exists and cleared on release. While true,
     * onInterceptTouchEvent steals every event from the rows.
     */
    boolean dragging;

    /**
     * Direction passed to delayedModeSwitch when the finger is in the top band, which scrolls to
     * the previous page.
     */
    private static final int LEFT = 0;

    /**
     * Direction used for the bottom band, which scrolls to the next page.
     */
    private static final int RIGHT = 1;

    /**
     * Posted 300 ms after the finger enters an edge band. Leaving the band calls stopScroll.
     */
    private DelayedModeSwitch delayedModeSwitch = new DelayedModeSwitch(this);

    /**
     * Posted 500 ms after the list reports SCROLL_STATE_IDLE.
     */
    private ScrollIdleRunnable scrollIdleRunnable = new ScrollIdleRunnable(this);

    /**
     * Posted 400 ms after a new hover target is chosen. It is cancelled and reposted whenever the
     * target or its changeType changes, so the finger must rest on one target for the full delay.
     */
    private GroupTargetRunnable groupTargetRunnable = new GroupTargetRunnable(
            this);

    /**
     * View for which groupTargetRunnable is currently armed, or null when no hover timer is
     * pending.
     */
    View groupTarget;

    /**
     * changeType captured when groupTarget was armed. A change of type alone rearms the timer.
     */
    int groupTargetType;

    /**
     * Set when the list flings during a drag. While true, edge timers and hover targets are not
     * armed.
     */
    boolean scrolling = false;

    /**
     * Created lazily by scheduleScroll. stopScroll does nothing while it is null.
     */
    AutoScroller autoScroller;

    /**
     * Registered in the constructor so list scroll states reach this view.
     */
    OnScrollListener scrollListener = new ScrollTracker(this);

    public HomeBookListView(Context context)
    {
        // Uses no XML attributes.
        this(context, null);
    }

    public HomeBookListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // Registering the listener here means fling and idle states are tracked from the first
        // scroll.
        setOnScrollListener(scrollListener);
        ThemeHelper.applyBackground(R.drawable.mainpage_bg_img, this);
    }

    public void setLayouts(AbsoluteLayout removeLayout,
            AbsoluteLayout addLayout)
    {
        // Both overlays must be placed so their coordinates line up with this list's coordinates,
        // because snapshot positions are computed in list space and used directly as
        // AbsoluteLayout positions.
        this.removeLayout = removeLayout;
        this.addLayout = addLayout;
    }

    public void setCanBeGroup(boolean canBeGroup)
    {
        this.canBeGroup = canBeGroup;
    }

    public void setRemoveRegionHeight(int height)
    {
        // A height of 0 means there is no remove strip: isInRemoveRegion then tests an empty
        // rectangle and never matches.
        this.removeRegionHeight = height;
    }

    public void setCanRemoveFromGroup(boolean canRemoveFromGroup)
    {
        this.canRemoveFromGroup = canRemoveFromGroup;
    }

    public void setIHomeListViewAdapter(HomeListViewAdapter adapter)
    {
        this.adapter = adapter;
    }

    /** 点击某个图标，开始拖拽 */
    public void startDrag(View itemView)
    {
        // Metrics are needed because the capture fallbacks measure the view at pageWidth by
        // pageHeight.
        ensureMetrics();
        // The drawing cache is tried first. If it fails, the view is measured and laid out
        // explicitly.
        Bitmap originalImg = buildDrawingCacheBitmap(itemView);

        if (originalImg == null)
        {
            originalImg = captureViewBitmap(itemView);
        }

        // If both captures fail, the user sees a toast and nothing else changes. dragging stays
        // false and the adapter is not told about a drag item.
        if (originalImg == null)
        {
            ToastUtils.showToast(context, R.string.common_exception_tips);
            return;
        }
        dragItem = getItemOf(itemView);
        adapter.setDragItem(dragItem);

        dragging = true;

        // Converts the adapter position under the finger into a child index. For example, a touch
        // on position 7 with position 5 first visible gives child 2.
        int index = pointToPosition((int) touchX, (int) touchY)
                - this.getFirstVisiblePosition();
        ItemPage vg = getPageAt(index);

        // The rest runs only when the row under the finger carries an ItemPage.
        if (vg != null)
        {
            // coor is the icon's top-left in list coordinates. Its difference from the touch point
            // is kept so the bitmap does not jump to the finger.
            float[] coor = computeOffset(vg.getContainer(), itemView);
            dragOffsetX = touchX - coor[0];
            dragOffsetY = touchY - coor[1];

            // 避免有2个被拖拽图标
            itemView.setVisibility(View.INVISIBLE);

            int width = originalImg.getWidth();
            int height = originalImg.getHeight();
            Matrix matrix = new Matrix();

            // Grows the snapshot by 24 px in width. For a 100 px icon the scale is 1.24, and
            // startScale is about 0.806, so the pickup animation begins at the real size and
            // grows.
            float scale = (itemView.getWidth() + 24.0f) / itemView.getWidth();
            matrix.setScale(scale, scale);
            endScale = 1.0f;
            startScale = 1.0f / scale;

            // Arms the pickup animation; dispatchDraw stamps the start time on the next frame.
            animDuration = 110;
            animState = 1;
            animType = 1;

            // The matrix scales the whole source bitmap. The copy yields an immutable ARGB_8888
            // bitmap for drawing.
            Bitmap scaledImage = Bitmap.createBitmap(originalImg, 0, 0, width,
                    height, matrix, true);
            dragBitmap = scaledImage.copy(Bitmap.Config.ARGB_8888, false);

            int originalWidth = width;
            int scaledWidth = dragBitmap.getWidth();

            // Half the growth on each side. For example, 100 to 124 px gives 12, so the enlarged
            // bitmap is centred over the original icon.
            bitmapInsetX = (scaledWidth - originalWidth) / 2;
            int originalHeight = height;
            int scaledHeight = dragBitmap.getHeight();
            bitmapInsetY = (scaledHeight - originalHeight) / 2;

            // Initial landing point is the icon's own slot. endDrag uses it if the slot scrolls
            // out of view.
            targetX = coor[0] - bitmapInsetX;
            targetY = coor[1] - bitmapInsetY;
            invalidate();
        }
    }

    /**
     * Adds the left and top of the container, the item's direct parent and the item itself. The
     * result is in the coordinates of the container's parent. For example, tops of 300, 10 and 5
     * give y 315. The item's parent must sit directly inside the container.
     */
    private float[] computeOffset(View gridView, View itemView)
    {
        View vg = (View) itemView.getParent();
        float x = gridView.getLeft() + vg.getLeft() + itemView.getLeft();
        float y = gridView.getTop() + vg.getTop() + itemView.getTop();
        return new float[] { x, y };
    }

    private Bitmap buildDrawingCacheBitmap(View v)
    {
        Bitmap bitmap = null;
        try
        {

            // The current caching flag is saved so it can be restored after the capture.
            boolean cached = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);
            // The background colour is forced to transparent. A cache built with a non-zero colour
            // is destroyed first so the rebuild uses the transparent background.
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);
            if (color != 0)
            {
                v.destroyDrawingCache();
            }
            v.buildDrawingCache();
            Bitmap cacheBitmap = v.getDrawingCache();
            // A null cache means the view could not be cached as it stands. The view is then
            // measured to exactly one item size, laid out at the origin and drawn into a fresh
            // bitmap.
            if (cacheBitmap == null)
            {
                v.measure(
                        View.MeasureSpec.makeMeasureSpec(pageWidth,
                                MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(pageHeight,
                                MeasureSpec.EXACTLY));
                int width = v.getMeasuredWidth();
                int height = v.getMeasuredHeight();

                // A zero measured size falls back to the item size, so createBitmap never receives
                // 0.
                width = width > 0 ? width : pageWidth;
                height = height > 0 ? height : pageHeight;

                v.layout(0, 0, width, height);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                v.draw(c);
                return bitmap;
            }

            // The cache bitmap belongs to the view and is destroyed on the next line, so a copy is
            // returned.
            bitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);
            // Restore the view
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(cached);
            v.setDrawingCacheBackgroundColor(color);
            return bitmap;
        } catch (Exception e)
        {
            // Any exception, or running out of memory, yields null so the caller can try
            // captureViewBitmap.
            e.printStackTrace();
        }catch(OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Second capture attempt: turns caching on, forces an exact item-size measure and layout, and
     * copies the cache. If the cache is still null, the copy throws, the exception is caught, and
     * null is returned.
     */
    private Bitmap captureViewBitmap(View v)
    {
        Bitmap bitmap = null;
        try
        {
            v.setDrawingCacheEnabled(true);
            v.measure(
                    View.MeasureSpec.makeMeasureSpec(pageWidth,
                            MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(pageHeight,
                            MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.buildDrawingCache();
            Bitmap cacheBitmap = v.getDrawingCache();
            bitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }catch(OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /** 正常拖拽时，图标放下出发的动画 */
    public void endDrag()
    {
        try
        {
            // Drag state and auto-scroll are cleared first, so that move events arriving during
            // the drop animation no longer arm timers.
            dragPhase = 0;
            dragging = false;
            stopScroll();
            // Current top-left of the floating bitmap, using the same formula as dispatchDraw. The
            // drop animation starts exactly where the icon is drawn.
            float imageX = touchX - dragOffsetX - bitmapInsetX;
            float imageY = touchY - dragOffsetY - bitmapInsetY;
            invalidate();

            // The first and last item views on the visible rows give the range of item indices
            // currently on screen.
            View topItem = getFirstViewInPage();
            BookItem topItem1 = getItemOf(topItem);
            View bottomItem = getLastViewInPage();
            BookItem bottomItem1 = getItemOf(bottomItem);

            float targetX, targetY;

            View target;
            // The dragged item lies above the visible range, so the landing point is pushed up by
            // one view height and the icon flies off the top. For example, a height of 800 turns
            // targetY 120 into -680.
            if (dragItem.getIndex() < topItem1.getIndex())
            {
                targetX = this.targetX;
                targetY = this.targetY - getHeight();
                target = null;
            } else if (dragItem.getIndex() > bottomItem1.getIndex())
            {
                targetX = this.targetX;
                targetY = this.targetY + getHeight();
                target = null;
            } else
            {
                // The dragged item is on screen, so its current view and container give the exact
                // landing slot.
                View[] result = getDragViewAndListItemView();
                target = result[0];
                float[] coor = computeOffset(result[1], target);
                targetX = coor[0] - bitmapInsetX;
                targetY = coor[1] - bitmapInsetY;
            }

            // Exact float equality: the bitmap already sits on the slot, so the real view is shown
            // again without animating.
            if (imageX == targetX && imageY == targetY)
            {

                adapter.setDragItem(null);

                target.setVisibility(View.VISIBLE);
            } else
            {
                // Otherwise an ImageView of the bitmap slides from the finger position to the
                // slot, and the listener handles the rest when it ends.
                animateDropImage(target, dragBitmap, targetX, targetY, imageX,
                        imageY);
            }
            // dispatchDraw stops painting the floating icon; the animation keeps its own reference
            // to the bitmap.
            dragBitmap = null;
        } catch (Exception e)
        {
            // Exceptions, such as a null view when no row holds items, are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Returns the dragged item's view and its page container in a two-element array, matching by
     * identity, or null if the dragged item is not on any visible row.
     */
    private View[] getDragViewAndListItemView()
    {

        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                if (getItemOf(itemView) == dragItem)
                {
                    return new View[]
                    { itemView, vg.getContainer() };
                }
            }
        }
        return null;
    }

    /**
     * Returns slot 0 of the first child that carries an ItemPage, or null if none does.
     */
    private View getFirstViewInPage()
    {
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            return vg.getItemView(0);
        }
        return null;
    }

    /**
     * Returns the last slot, counted from the end, of the last child whose view has an item. It
     * returns null if that child has no ItemPage or no tagged view.
     */
    private View getLastViewInPage()
    {
        ItemPage page = getPageAt(getChildCount() - 1);
        if (page != null)
        {
            for (int p = page.getItemCount() - 1; p >= 0; p--)
            {
                View itemView = page.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                return itemView;
            }
        }

        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action)
        {
        // The down position is recorded here because startDrag reads touchX and touchY, and down
        // events reach this method before any drag begins.
        case MotionEvent.ACTION_DOWN:
            touchX = x;
            touchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        // Cancel is handled like a release, so a drag always finishes even when the gesture is
        // taken away.
        case MotionEvent.ACTION_CANCEL:
            touchX = x;
            touchY = y;
            handleRelease();
            break;
        case MotionEvent.ACTION_UP:
            touchX = x;
            touchY = y;
            handleRelease();
            break;
        }

        // Once dragging, every event is intercepted so onTouchEvent receives the moves instead of
        // the rows.
        if (dragging)
            return dragging;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When neither dragging nor animating, the list behaves normally.
        if (!dragging && !animating)
            return super.onTouchEvent(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            touchX = x;
            touchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            touchX = x;
            touchY = y;

            // Top band: an edge timer is armed once per entry into the band. dragPhase 1 blocks
            // repeats until the finger leaves the band.
            if (isNearTopEdge())
            {
                if ((dragPhase == 0) && !scrolling)
                {
                    // Group mode is left before scrolling, so no candidate stays highlighted on a
                    // page that scrolls away.
                    clearGroupTarget();
                    pressCount = 0;
                    dragPhase = 1;
                    // 启动定时器（滚动上一页）
                    delayedModeSwitch.setDirection(LEFT);

                    postDelayed(delayedModeSwitch, 300L);

                }
            } else if (!isAtBottomEdge() && isNearBottomEdge())
            {
                if ((dragPhase == 0) && !scrolling)
                {
                    clearGroupTarget();
                    pressCount = 0;
                    dragPhase = 1;
                    // 启动定时器（滚动下一页）
                    delayedModeSwitch.setDirection(RIGHT);

                    postDelayed(delayedModeSwitch, 300L);
                }
            } else
            {
                // Middle area: any edge timer is disarmed and auto-scroll stops.
                dragPhase = 0;
                // 关闭定时器
                stopScroll();

                // Hover targets are only searched when no item animations are pending and the list
                // is not flinging.
                if ((pendingCount == 0) && !scrolling)

                {
                    View target = getChangeOrGroupView();
                    if (target == null)
                    {
                        // Nothing is under the finger, so any highlight is removed and a pending
                        // hover timer is cancelled.
                        clearGroupTarget();
                        if (groupTarget != null)
                        {
                            removeCallbacks(groupTargetRunnable);
                            groupTarget = null;
                        }
                    } else
                    {
                        // A swap target, or a group candidate other than the one already
                        // highlighted, drops the current highlight.
                        if (changeType == CHANGE)
                        {
                            clearGroupTarget();
                        } else if ((groupedView != null)
                                && (target != groupedView))
                        {
                            clearGroupTarget();
                        }

                        // The first target arms a 400 ms timer. A different view or type rearms
                        // it. The same target and type leave the running timer alone.
                        if (groupTarget == null)
                        {
                            groupTarget = target;
                            groupTargetType = changeType;

                            // 延迟启动定时器
                            postDelayed(groupTargetRunnable, 400L);
                        } else if ((groupTarget != target)
                                || (changeType != groupTargetType))
                        {
                            removeCallbacks(groupTargetRunnable);

                            groupTarget = target;
                            groupTargetType = changeType;
                            // 延迟启动定时器
                            postDelayed(groupTargetRunnable, 400L);
                        }
                    }
                }
            }

            // Redraws the floating bitmap at the new finger position.
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            touchX = x;
            touchY = y;
            handleRelease();
            break;
        case MotionEvent.ACTION_UP:
            touchX = x;
            touchY = y;
            handleRelease();
            break;
        }

        // Every event is consumed while dragging or animating.
        return true;
    }

    /**
     * True when the last adapter position is visible and its row's bottom lies within the view. In
     * that case there is no further content below.
     */
    private boolean isAtBottomEdge()
    {
        if (getLastVisiblePosition() == getCount() - 1)
        {
            View lastView = getChildAt(getChildCount() - 1);
            if (lastView.getBottom() <= getHeight())
            {
                return true;
            }
        }
        return false;
    }

    /** 手指离开屏幕时的处理 */
    private void handleRelease()
    {
        // Releases without an active drag do nothing.
        if (dragging)
        {
            View target = getChangeOrGroupView();
            // A GROUP target under the finger at release merges the dragged item into it.
            if (target != null && changeType == GROUP)
            {
                dragging = false;
                dragPhase = 0;
                stopScroll();
                clearGroupTarget();
                moveIntoGroup(target);
                // The adapter is notified only after the views have been rebuilt for the merge.
                adapter.onItemMovedIntoGroup(dragItem);
            } else if (canRemoveFromGroup && isInRemoveRegion())
            {
                dragging = false;

                dragPhase = 0;
                stopScroll();

                // 记录下按原来开启方式放下时，动画应该结束的位置
                endX = touchX - dragOffsetX - bitmapInsetX;
                endY = touchY - dragOffsetY - bitmapInsetY;

                // The items after the dragged one shift back to close its gap before the adapter
                // removes it.
                resetDragItem();
                adapter.onItemRemovedFromGroup(dragItem);
            } else
            {
                // Any other release animates the icon back to its slot.
                endDrag();
            }
        }
    }

    /**
     * Rectangle across the full width from y 0 to removeRegionHeight. An empty rectangle contains
     * no point, so a height of 0 never matches.
     */
    private boolean isInRemoveRegion()
    {
        Rect rect = new Rect(0, 0, getWidth(), removeRegionHeight);
        return rect.contains((int) touchX, (int) touchY);
    }

    /**
     * Band one tenth of the view's height, using integer division, placed just below the remove
     * strip. For example, a height of 1000 with a strip of 80 gives 80 < y < 180; with no strip it
     * is y < 100.
     */
    private boolean isNearTopEdge()
    {
        if (canRemoveFromGroup)
            return touchY < getHeight() / 10 + removeRegionHeight
                    && touchY > removeRegionHeight;
        else if (removeRegionHeight != 0)
            return touchY < getHeight() / 10 + removeRegionHeight
                    && touchY > removeRegionHeight;
        else
            return touchY < getHeight() / 10;
    }

    /** 拖拽图标已进入组状态，则修改groupedView的展现 */
    private void setGroupTarget(View target)
    {
        groupMode = true;
        this.groupedView = target;
        adapter.enterGroupMode(groupedView);
    }

    /**
     * 如果进组模式，拖拽到别的位置时 ，退出组模式，返回普通模式显示
     */
    private void clearGroupTarget()
    {
        // Does nothing when no view is highlighted, so callers invoke it on every move without
        // checking.
        if (groupedView != null)
        {
            groupMode = false;
            adapter.exitGroupMode(groupedView);
            groupedView = null;
        }
    }

    /**
     * Bottom tenth, computed with integer division. For example, a height of 1000 gives y > 900,
     * and 995 gives y > 891.
     */
    private boolean isNearBottomEdge()
    {
        return touchY > getHeight() / 10 * 9;
    }

    private void moveIntoGroup(View userData)
    {
        // The hovered view's item receives the dragged item as a child.
        BookItem gridData = getItemOf(userData);

        // 如果目标本身已是组，直接放入拖动的图标并刷新显示
        if (gridData.isGroup())
        {
            // The target is already a group, so only its view is rebound.
            gridData.addChild(dragItem);
            adapter.bindItemView(userData, gridData);
        } else
        {
            // A plain book becomes a group. Its view is replaced by a group view in the same
            // parent with the same layout params.
            gridData.addChild(dragItem);
            ViewGroup vg = (ViewGroup) userData.getParent();
            ViewGroup.LayoutParams oldParams = userData.getLayoutParams();
            vg.removeView(userData);
            View groupView = getViewForItem(gridData);

            groupView.setLayoutParams(oldParams);
            vg.addView(groupView);
        }

        // 检查有没有拖动图标本来占的位置
        Vector<DraggedView> movedViews = new Vector<DraggedView>();
        for (int j = 0; j < getChildCount(); j++)
        {
            ItemPage vgroup = getPageAt(j);
            if (vgroup == null)
                continue;
            for (int p = 0; p < vgroup.getItemCount(); p++)
            {
                View itemView = vgroup.getItemView(p);

                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                BookItem item = getItemOf(itemView);
                if (item.getIndex() >= dragItem.getIndex())
                {
                    float[] coor = computeOffset(
                            vgroup.getContainer(), itemView);
                    DraggedView dv = new DraggedView(itemView, vgroup,
                            coor[0], coor[1]);

                    movedViews.add(dv);
                }
            }
        }
        // 没有需要往前移动的图标
        if (movedViews.size() == 0)
            return;

        DraggedView dragged = null;
        // If the dragged view is visible it was collected first. It is detached and its slot
        // becomes the first destination.
        if (movedViews.get(0).getItem() == dragItem)
        {
            dragged = movedViews.remove(0);
            dragged.getParentGroup().removeView(dragged.getView());
        }
        DraggedView pendingDrop = null;
        View addingView = null;

        if (movedViews.size() > 0)
        {
            DraggedView prevItem = null;

            ViewGroup prevVG = null;
            ViewGroup.LayoutParams prevParams = null;

            // Each item is detached and reattached into the previous item's parent with the
            // previous item's params, so every item slides one slot back.
            for (int i = 0; i < movedViews.size(); i++)
            {
                DraggedView item = movedViews.get(i);

                item.getParentGroup().removeView(item.getView());
                if (i == 0)
                {
                    // 第一个可以移动到原来拖动占的那个位置
                    if (dragged == null)
                    {
                        // 拖动图标不在当前页面，第一个移到上一排的最后
                        item.setDestination(item.getOriginX() + (adapter.getNumColumns() - 1) * horizontalGap,
                                item.getOriginY()
                                        - verticalGap);

                    } else
                    {
                        // 移到拖动图标原来的位置
                        item.setDestination(dragged.getOriginX(), dragged.getOriginY());
                        item.getView().setLayoutParams(dragged.getLayoutParams());
                        dragged.getParentGroup().addView(item.getView());
                    }
                } else
                {
                    // 根据上一个Item的信息重新定位
                    // 并把Item放到上一个Item的父容器中
                    item.setDestination(prevItem.getOriginX(), prevItem.getOriginY());
                    item.getView().setLayoutParams(prevParams);
                    prevVG.addView(item.getView());
                }

                prevItem = item;
                prevVG = prevItem.getParentGroup();
                prevParams = prevItem.getLayoutParams();

                // 最后一个要补入一个新的View到页面的最后
                if (i == movedViews.size() - 1
                        && item.getItem().getIndex() + 1 < adapter.getItemCount())
                {
                    addingView = getViewForItem(adapter
                            .getItem(item.getItem().getIndex() + 1));
                    addingView.setLayoutParams(prevParams);

                    prevVG.addView(addingView);

                    pendingDrop = new DraggedView(addingView,
                            null,
                            prevItem.getOriginX() - (adapter.getNumColumns() - 1) * horizontalGap,
                            prevItem.getOriginY() + verticalGap);
                    pendingDrop.setDestination(prevItem.getOriginX(), prevItem
                            .getOriginY());
                }
            }
        } else
        {
            // Here the dragged view was the only one collected, so its slot takes the next adapter
            // item directly.
            if (dragged.getItem().getIndex() + 1 < adapter.getItemCount())
            {
                // 直接用拖动占的位置，放入下一个
                addingView = getViewForItem(adapter.getItem(dragged
                        .getItem().getIndex() + 1));
                addingView.setLayoutParams(dragged.getLayoutParams());
                dragged.getParentGroup().addView(addingView);

                pendingDrop = new DraggedView(addingView,
                        null, dragged.getOriginX() - (adapter.getNumColumns() - 1)
                                * horizontalGap, dragged.getOriginY()
                                + verticalGap);
                pendingDrop.setDestination(dragged.getOriginX(),
                        dragged.getOriginY());

            }
        }
        // The newly added view is animated along with the moved ones.
        if (addingView != null)
        {
            movedViews.add(pendingDrop);
        }
        // 去掉占位的项
        removeHiddenItems(movedViews);

        // Animations that finish lower pendingCount; reaching zero with hasPendingDrops set ends
        // the animating state.
        pendingCount = movedViews.size();
        if (pendingCount > 0)
        {
            animating = true;
            hasPendingDrops = true;
        }

        for (int i = 0; i < movedViews.size(); i++)
        {
            DraggedView item = movedViews.get(i);
            animateReturnView(item.getView(), item.getOriginX(),
                    item.getOriginY(), item.getDestX(), item.getDestY());
        }
    }

    /** 拖出组后，其后的图标依次前移补位 */
    private void resetDragItem()
    {
        // Closes the gap left by the dragged item after it leaves its group.
        animateItemsFrom(dragItem);
    }

    /**
     * Slides every visible item from targetItem's index on back one slot and fills the freed last
     * slot with the next adapter item. The steps are the same as the second half of moveIntoGroup,
     * but keyed on targetItem rather than dragItem. It is public, so callers can close a gap at
     * any item.
     */
    public void animateItemsFrom(BookItem targetItem)
    {
        ensureMetrics();

        Vector<DraggedView> movedViews = new Vector<DraggedView>();
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                BookItem item = getItemOf(itemView);
                // Only items at or after targetItem move; earlier ones keep their slots.
                if (item.getIndex() >= targetItem.getIndex())
                {
                    float[] coor = computeOffset(
                            vg.getContainer(), itemView);
                    DraggedView dv = new DraggedView(itemView, vg, coor[0],
                            coor[1]);

                    movedViews.add(dv);
                }
            }
        }

        // 没有需要往前移动的图标
        if (movedViews.size() == 0)
            return;

        DraggedView dragged = null;
        // targetItem's own view, if visible, is first in the list. Removing it frees the slot that
        // the next item fills.
        if (movedViews.get(0).getItem() == targetItem)
        {
            dragged = movedViews.remove(0);
            dragged.getParentGroup().removeView(dragged.getView());
        }
        DraggedView pendingDrop = null;
        View addingView = null;

        if (movedViews.size() > 0)
        {
            DraggedView prevItem = null;

            ViewGroup prevVG = null;
            ViewGroup.LayoutParams prevParams = null;

            for (int i = 0; i < movedViews.size(); i++)
            {
                DraggedView item = movedViews.get(i);

                item.getParentGroup().removeView(item.getView());
                if (i == 0)
                {
                    // 第一个可以移动到原来拖动占的那个位置
                    if (dragged == null)
                    {
                        // 拖动图标不在当前页面，第一个移到上一排的最后
                        item.setDestination(item.getOriginX() + (adapter.getNumColumns() - 1) * horizontalGap,
                                item.getOriginY() - verticalGap);
                    } else
                    {
                        // 移到拖动图标原来的位置
                        item.setDestination(dragged.getOriginX(), dragged.getOriginY());
                        item.getView().setLayoutParams(dragged.getLayoutParams());
                        dragged.getParentGroup().addView(item.getView());
                    }
                } else
                {
                    // 根据上一个Item的信息重新定位
                    // 并把Item放到上一个Item的父容器中
                    item.setDestination(prevItem.getOriginX(), prevItem.getOriginY());
                    item.getView().setLayoutParams(prevParams);
                    prevVG.addView(item.getView());
                }

                prevItem = item;
                prevVG = prevItem.getParentGroup();
                prevParams = prevItem.getLayoutParams();

                // 最后一个要补入一个新的View到页面的最后
                if (i == movedViews.size() - 1
                        && item.getItem().getIndex() + 1 < adapter.getItemCount())
                {
                    addingView = getViewForItem(adapter.getItem(item.getItem()
                            .getIndex() + 1));
                    addingView.setLayoutParams(prevParams);

                    prevVG.addView(addingView);

                    pendingDrop = new DraggedView(addingView,
                            null, prevItem.getOriginX() - (adapter.getNumColumns() - 1)
                                    * horizontalGap, prevItem.getOriginY()
                                    + verticalGap);
                    pendingDrop
                            .setDestination(prevItem.getOriginX(), prevItem.getOriginY());
                }
            }
        } else
        {
            // Only targetItem itself was visible, so the next adapter item goes straight into its
            // slot.
            if (dragged.getItem().getIndex() + 1 < adapter.getItemCount())
            {
                // 直接用拖动占的位置，放入下一个
                addingView = getViewForItem(adapter.getItem(dragged.getItem()
                        .getIndex() + 1));
                addingView.setLayoutParams(dragged.getLayoutParams());
                dragged.getParentGroup().addView(addingView);

                pendingDrop = new DraggedView(addingView,
                        null, dragged.getOriginX() - (adapter.getNumColumns() - 1)
                                * horizontalGap, dragged.getOriginY()
                                + verticalGap);
                pendingDrop.setDestination(dragged.getOriginX(), dragged.getOriginY());
            }
        }

        if (addingView != null)
        {
            movedViews.add(pendingDrop);
        }
        // 去掉占位的项
        removeHiddenItems(movedViews);

        // animating stays set until the pending count drains.
        pendingCount = movedViews.size();
        if (pendingCount > 0)
        {
            animating = true;
            hasPendingDrops = true;
        }

        for (int i = 0; i < movedViews.size(); i++)
        {
            DraggedView item = movedViews.get(i);
            animateReturnView(item.getView(), item.getOriginX(),
                    item.getOriginY(), item.getDestX(), item.getDestY());
        }
    }

    /**
     * Moving to a later index shifts the items in between back by one slot; moving to an earlier
     * index shifts them forward by one slot.
     */
    private void shiftItemsTo(BookItem targetItem)
    {
        if (dragItem.getIndex() < targetItem.getIndex())
        {
            shiftItemsForward(targetItem);
        } else
        {
            shiftItemsBackward(targetItem);
        }
    }

    /**
     * 一页或多页上的一部分图标，
     * 
     * @param targetItem 目标图标，拖拽图标将放到这个位置， 其它因为拖拽图标占了它的位置， 都需要往前移动一个位置
     */
    private void shiftItemsForward(BookItem targetItem)
    {
        // 收集所有需要移动的图标
        Vector<DraggedView> movedViews = new Vector<DraggedView>();
        // Collects the items from the dragged one through the target, inclusive. For example,
        // dragging index 2 onto 5 collects 2 to 5.
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                BookItem item = getItemOf(itemView);
                if (item.getIndex() >= dragItem.getIndex()
                        && item.getIndex() <= targetItem.getIndex())
                {
                    float[] coor = computeOffset(
                            vg.getContainer(), itemView);
                    DraggedView dv = new DraggedView(itemView, vg, coor[0],
                            coor[1]);

                    movedViews.add(dv);
                }
            }
        }
        DraggedView dragged = null;
        // The dragged view, if visible, is first. Detaching it frees the slot that item 3 slides
        // into in the example.
        if (movedViews.get(0).getItem() == dragItem)
        {
            dragged = movedViews.remove(0);
            dragged.getParentGroup().removeView(dragged.getView());
        }

        DraggedView prevItem = null;
        ViewGroup prevVG = null;
        ViewGroup.LayoutParams prevParams = null;

        for (int i = 0; i < movedViews.size(); i++)
        {
            DraggedView item = movedViews.get(i);
            item.getParentGroup().removeView(item.getView());
            if (i == 0)
            {
                // 第一个可以移动到原来拖动占的那个位置
                if (dragged == null)
                {
                    // 拖动图标不在当前页面，第一个移到上一排的最后
                    item.setDestination(item.getOriginX() + (adapter.getNumColumns() - 1) * horizontalGap,
                            item.getOriginY() - verticalGap);
                } else
                {
                    // 移到拖动图标原来的位置
                    item.setDestination(dragged.getOriginX(), dragged.getOriginY());
                    item.getView().setLayoutParams(dragged.getLayoutParams());
                    dragged.getParentGroup().addView(item.getView());
                }
            } else
            {
                // 根据上一个Item的信息重新定位
                // 并把Item放到上一个Item的父容器中
                item.setDestination(prevItem.getOriginX(), prevItem.getOriginY());
                item.getView().setLayoutParams(prevParams);
                prevVG.addView(item.getView());
            }

            prevItem = item;
            prevVG = prevItem.getParentGroup();
            prevParams = prevItem.getLayoutParams();

            // At the last item, which is the target, the dragged view takes the target's old slot.
            // If it is off screen, a new invisible view for dragItem is placed there so the slot
            // is filled when the drop animation ends.
            if (i == movedViews.size() - 1)
            {
                // 最后一个改用原来拖动图标的位置和动画
                if (dragged != null)
                {
                    dragged.getView().setLayoutParams(prevParams);
                    prevVG.addView(dragged.getView());
                } else
                {
                    // 拖动图标不在当前页面，新建它的View并隐藏
                    View currentView = getViewForItem(dragItem);
                    currentView.setVisibility(View.INVISIBLE);
                    currentView.setLayoutParams(prevParams);
                    prevVG.addView(currentView);
                }

                // 终点坐标为拖动图标
                // （所有的其它图标往前移动一个位置，只有拖动图标是从直接从拖动位置到终点位置
                targetX = item.getOriginX() - bitmapInsetX;
                targetY = item.getOriginY() - bitmapInsetY;
            }
        }
        removeHiddenItems(movedViews);

        // Only the shifted items are counted; the dragged icon lands through endDrag's own
        // animation.
        pendingCount = movedViews.size();

        // 移动所有需要移动的图标
        for (int i = 0; i < movedViews.size(); i++)
        {
            DraggedView item = movedViews.get(i);
            animateReturnView(item.getView(), item.getOriginX(),
                    item.getOriginY(), item.getDestX(), item.getDestY());
        }
    }

    /**
     * Mirror of shiftItemsForward for a move to an earlier index. For example, dragging 6 onto 3
     * collects 3 to 6, moves 5, 4 and 3 one slot later, and puts the dragged view in 3's old slot.
     */
    private void shiftItemsBackward(BookItem targetItem)
    {
        // 收集所有需要移动的图标
        Vector<DraggedView> movedViews = new Vector<DraggedView>();
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                BookItem item = getItemOf(itemView);
                // Range runs from the target up to the dragged item, inclusive.
                if (item.getIndex() >= targetItem.getIndex()
                        && item.getIndex() <= dragItem.getIndex())
                {
                    float[] coor = computeOffset(
                            vg.getContainer(), itemView);
                    DraggedView dv = new DraggedView(itemView, vg, coor[0],
                            coor[1]);

                    movedViews.add(dv);
                }
            }
        }
        DraggedView dragged = null;
        // Here the dragged view, if visible, is the last one collected.
        if (movedViews.get(movedViews.size() - 1).getItem() == dragItem)
        {
            dragged = movedViews.remove(movedViews.size() - 1);
            dragged.getParentGroup().removeView(dragged.getView());
        }

        DraggedView prevItem = null;
        ViewGroup prevVG = null;
        ViewGroup.LayoutParams prevParams = null;

        // Walks backwards so each item can take the slot of the item after it.
        for (int i = movedViews.size() - 1; i >= 0; i--)
        {
            DraggedView item = movedViews.get(i);

            item.getParentGroup().removeView(item.getView());
            if (i == movedViews.size() - 1)
            {
                // 最后一个可以移动到原来拖动占的那个位置
                if (dragged == null)
                {
                    // 拖动图标不在当前页面，最后一个移到下一排的第一个
                    item.setDestination(item.getOriginX() - (adapter.getNumColumns() - 1) * horizontalGap,
                            item.getOriginY() + verticalGap);
                } else
                {
                    // 移到拖动图标原来的位置
                    item.setDestination(dragged.getOriginX(), dragged.getOriginY());
                    item.getView().setLayoutParams(dragged.getLayoutParams());
                    dragged.getParentGroup().addView(item.getView());
                }
            } else
            {
                // 根据上一个Item的信息重新定位
                // 并把Item放到上一个Item的父容器中
                item.setDestination(prevItem.getOriginX(), prevItem.getOriginY());
                item.getView().setLayoutParams(prevParams);
                prevVG.addView(item.getView());
            }

            prevItem = item;
            prevVG = prevItem.getParentGroup();
            prevParams = prevItem.getLayoutParams();

            // The first item in index order is the target, and the dragged view takes its slot.
            if (i == 0)
            {
                // 最后一个改用原来拖动图标的位置和动画
                if (dragged != null)
                {
                    dragged.getView().setLayoutParams(prevParams);
                    prevVG.addView(dragged.getView());
                } else
                {
                    // 拖动图标不在当前页面，新建它的View并隐藏
                    View currentView = getViewForItem(dragItem);
                    currentView.setVisibility(View.INVISIBLE);
                    currentView.setLayoutParams(prevParams);
                    prevVG.addView(currentView);
                }
                // 终点坐标为拖动图标
                // （所有的其它图标往前移动一个位置，只有拖动图标是从直接从拖动位置到终点位置
                targetX = item.getOriginX() - bitmapInsetX;
                targetY = item.getOriginY() - bitmapInsetY;
            }
        }

        removeHiddenItems(movedViews);
        pendingCount = movedViews.size();

        for (int i = 0; i < movedViews.size(); i++)
        {
            DraggedView item = movedViews.get(i);
            animateReturnView(item.getView(), item.getOriginX(),
                    item.getOriginY(), item.getDestX(), item.getDestY());
        }
    }

    /** 在openedFromItem的位置放入openedGroup并播放动画 */
    public void placeItemAfter(BookItem openedGroup, BookItem openedFromItem,
            float imageX, float imageY)
    {
        ensureMetrics();

        // The new view starts at the given image position and animates to the chosen slot.
        View groupView = getViewForItem(openedGroup);

        DraggedView dragged = new DraggedView(groupView, null, imageX, imageY);

        DraggedView openedFromView = null;
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                if (getItemOf(itemView).getIndex() == openedFromItem.getIndex())
                {
                    float[] coor = computeOffset(
                            vg.getContainer(), itemView);
                    openedFromView = new DraggedView(itemView, vg, coor[0],
                            coor[1]);

                    // Only the inner slot loop stops here; the remaining rows are still scanned.
                    break;
                }
            }
        }

        if (openedFromView != null)
        {
            openedFromView.getParentGroup().removeView(openedFromView.getView());
            dragged.setDestination(openedFromView.getOriginX(), openedFromView.getOriginY());
            dragged.getView().setLayoutParams(openedFromView.getLayoutParams());
            openedFromView.getParentGroup().addView(dragged.getView());
        } else
        {
            dragged.setDestination((getWidth() - pageWidth) / 2, getHeight() + pageHeight);
        }

        // A single animation runs, so pendingCount is 1.
        pendingCount = 1;

        animateReturnView(dragged.getView(), dragged.getOriginX(),
                dragged.getOriginY(), dragged.getDestX(), dragged.getDestY());
    }

    /**
     * Inserts a view for gridData at index number. Every visible item at that index or later moves
     * one slot later, and the new view animates from (imageX, imageY) into the freed slot.
     */
    public void insertItemAt(BookItem gridData, int number, float imageX,
            float imageY)
    {
        ensureMetrics();
        View insertedView = getViewForItem(gridData);

        DraggedView dragged = new DraggedView(insertedView, null, imageX,
                imageY);

        Vector<DraggedView> movedViews = new Vector<DraggedView>();
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                BookItem item = getItemOf(itemView);
                if (item.getIndex() >= number)
                {
                    float[] coor = computeOffset(
                            vg.getContainer(), itemView);
                    DraggedView dv = new DraggedView(itemView, vg, coor[0],
                            coor[1]);
                    movedViews.add(dv);
                }
            }
        }
        // 目前没有图标，直接在界面中央插入一个
        if (movedViews.size() > 0)
        {
            DraggedView prevItem = null;
            ViewGroup prevVG = null;
            ViewGroup.LayoutParams prevParams = null;
            // Walks from the last collected item backwards, so each one can take the slot of the
            // item after it.
            for (int i = movedViews.size() - 1; i >= 0; i--)
            {
                DraggedView item = movedViews.get(i);
                item.getParentGroup().removeView(item.getView());
                if (i == movedViews.size() - 1)
                {
                    // 最后一个：在行尾则移到下一排的开头，否则后移一格
                    if (item.getItem().getIndex() % adapter.getNumColumns() == adapter.getNumColumns() - 1)
                    {
                        item.setDestination(item.getOriginX() - (adapter.getNumColumns() - 1)
                                * horizontalGap, item.getOriginY()
                                + verticalGap);

                    } else
                    {

                        item.setDestination(item.getOriginX() + horizontalGap,
                                item.getOriginY());

                        // The item's page records the view at its new column. For index 4 with 3
                        // columns, that column is 5 % 3 = 2.
                        int newIndex = (item.getItem().getIndex() + 1) % adapter.getNumColumns();
                        item.getPage().setItemView(newIndex, item.getView());
                    }
                } else
                {
                    // 根据上一个Item的信息重新定位
                    // 并把Item放到上一个Item的父容器中
                    item.setDestination(prevItem.getOriginX(), prevItem.getOriginY());
                    item.getView().setLayoutParams(prevParams);
                    prevVG.addView(item.getView());
                }

                prevItem = item;
                prevVG = prevItem.getParentGroup();
                prevParams = prevItem.getLayoutParams();

                // The first collected item holds the insert index, so the new view takes its old
                // slot and params.
                if (i == 0)
                {
                    dragged.setDestination(prevItem.getOriginX(), prevItem.getOriginY());
                    insertedView.setLayoutParams(prevParams);

                    prevVG.addView(insertedView);
                }
            }

        } else
        {
            dragged.setDestination((getWidth() - pageWidth) / 2, getHeight() + pageHeight);
        }
        // The inserted view is animated first, and it is counted in pendingCount together with the
        // shifted items.
        movedViews.add(0, dragged);
        removeHiddenItems(movedViews);
        pendingCount = movedViews.size();
        for (int i = 0; i < movedViews.size(); i++)
        {
            DraggedView item = movedViews.get(i);
            animateReturnView(item.getView(), item.getOriginX(),
                    item.getOriginY(), item.getDestX(), item.getDestY());
        }
    }

    /**
     * Finds what the finger hovers over and sets changeType as a side effect. A null result leaves
     * changeType unchanged.
     */
    final View getChangeOrGroupView()
    {
        View target = null;
        Rect left, right, middle;
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;

                // The dragged item can never be its own target.
                if (getItemOf(itemView) == dragItem)
                    continue;

                BookItem item = getItemOf(itemView);

                float[] coor = computeOffset(vg.getContainer(), itemView);
                // Empty space between two columns, since horizontalGap is the column pitch. Half
                // of it belongs to each neighbour's side zone.
                int iHorizontalG = (int) (horizontalGap - pageWidth);
                // left
                left = new Rect((int) (coor[0] - iHorizontalG / 2),
                        (int) (coor[1]), (int) (coor[0] + itemView.getWidth()
                                / 4),
                        (int) (coor[1] + itemView.getHeight()));
                // right
                right = new Rect((int) (coor[0] + itemView.getWidth()
                        - itemView.getWidth() / 4), (int) coor[1],
                        (int) (coor[0] + itemView.getWidth() + iHorizontalG / 2),
                        (int) (coor[1] + itemView.getHeight()));
                // middle
                middle = new Rect((int) (coor[0] + (itemView.getWidth() / 4)),
                        (int) coor[1], (int) (itemView.getWidth() / 4 * 3 + coor[0]),
                        (int) (coor[1] + itemView
                                .getHeight()));
                // Side zones of real items mean a swap. The first hit in row and slot order wins.
                if (!item.isPlaceholder()
                        && (left.contains((int) touchX, (int) touchY) || right.contains((int) touchX,(int) touchY)))
                {
                    changeType = CHANGE;
                    target = itemView;
                    return target;
                } else if (canBeGroup && !dragItem.isGroup()&& !item.isPlaceholder()
                        && middle.contains((int) touchX, (int) touchY))
                {
                    changeType = GROUP;
                    target = itemView;
                    return target;
                }
            }
        }

        // At the bottom of the list, the empty placeholder cells on the last row act as a drop
        // zone for moving the item to the end.
        if (isAtBottomEdge())
        {
            Rect lastRow = null;
            Rect afterLastRow = null;
            ItemPage vglast = getPageAt(getChildCount() - 1);
            if (vglast != null)
            {
                for (int p = 0; p < vglast.getItemCount(); p++)
                {
                    View itemView = vglast.getItemView(p);
                    if (itemView == null)
                        continue;
                    if (getItemOf(itemView) == null)
                        continue;
                    BookItem gridData = getItemOf(itemView);
                    if (gridData.isPlaceholder())
                    {

                        float[] coor = computeOffset(
                                vglast.getContainer(), itemView);

                        // Each placeholder rebuilds the rectangles, so the one scanned last
                        // defines them. From slot 0 the zone spans the whole width. From a later
                        // slot, the zone starts at that cell and also covers the strip below the
                        // row, to the left of the cell.
                        if (p == 0)
                        {
                            lastRow = new Rect(0, (int) coor[1], getWidth(),
                                    getHeight());
                        } else
                        {
                            lastRow = new Rect((int) coor[0], (int) coor[1],
                                    getWidth(), getHeight());
                            afterLastRow = new Rect(0,
                                    (int) (coor[1] + pageHeight),
                                    (int) coor[0], getHeight());
                        }
                    }
                }
            }
            if (lastRow != null
                    && (lastRow.contains((int) touchX, (int) touchY) || afterLastRow != null
                            && afterLastRow.contains((int) touchX,
                                    (int) touchY)))
            {
                // The swap target is the last real item on the last row, or on the row before it
                // when the last row holds only placeholders.
                int pageIndex = getChildCount() - 1;
                ItemPage vg = getPageAt(pageIndex);

                View lastCell = null;
                if (vg != null)
                {

                    for (int p = vg.getItemCount() - 1; p >= 0; p--)
                    {
                        View itemView = vg.getItemView(p);
                        if (itemView == null)
                            continue;

                        if (getItemOf(itemView) == null)
                            continue;

                        BookItem gridData = getItemOf(itemView);
                        if (gridData.isPlaceholder())
                        {
                            continue;
                        }
                        lastCell = itemView;
                        break;
                    }
                }

                if (lastCell == null)
                {
                    pageIndex--;
                    vg = getPageAt(pageIndex);

                    if (vg != null)
                    {

                        for (int p = vg.getItemCount() - 1; p >= 0; p--)
                        {
                            View itemView = vg.getItemView(p);
                            if (itemView == null)
                                continue;
                            if (getItemOf(itemView) == null)
                                continue;

                            BookItem gridData = getItemOf(itemView);
                            if (gridData.isPlaceholder())
                            {
                                continue;
                            }
                            lastCell = itemView;
                            break;
                        }
                    }
                }

                if (lastCell != null)
                {
                    // If the last real item is the dragged one, the item is already at the end, so
                    // there is no target.
                    if (getItemOf(lastCell) != dragItem)
                    {
                        target = lastCell;
                        changeType = CHANGE;
                    }

                }
            }
        }

        return target;
    }

    private void removeHiddenItems(Vector<DraggedView> movedViews)
    {
        // Walks backwards so removing an entry does not skip the one after it.
        for (int j = movedViews.size() - 1; j >= 0; j--)
        {
            DraggedView dv = movedViews.get(j);
            if (dv.getItem().isPlaceholder())
            {
                movedViews.remove(j);
                continue;
            }
        }
    }

    /**
     * 显示拖拽顶层修饰的图标，拖至进组的动画和原地放下的动画
     */

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first so the dragged icon floats above them.
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null)
        {
            // The first frame after startDrag stamps the start time, so the animation measures
            // from the moment it is actually drawn.
            if (animState == 1)
            {
                animStartTime = SystemClock.uptimeMillis();
                animState = 2;
            }
            switch (animState)
            {
            case 2:
                // Fraction of the duration elapsed. For example, 55 ms of 110 gives 0.5, so the
                // scale is about 0.806 + 0.5 × 0.194 ≈ 0.903.
                float value = (float) (SystemClock.uptimeMillis() - animStartTime)
                        / animDuration;
                // Reaching the end switches to state 3, so later frames use the default branch.
                if (value >= 1.0F)
                    animState = 3;
                value = Math.min(value, 1.0F);
                float scaleValue = startScale + value
                        * (endScale - startScale);
                switch (animType)
                {

                case 1:
                    Bitmap image = dragBitmap;
                    canvas.save();
                    // Moves to the bitmap's top-left, then offsets by half the shrunk size so
                    // scaling stays centred. For example, a 124 px bitmap at 0.9 scale shifts by
                    // 6.2.
                    canvas.translate(touchX - dragOffsetX - bitmapInsetX,
                            touchY - dragOffsetY - bitmapInsetY);
                    canvas.translate(image.getWidth() * (1.0F - scaleValue)
                            / 2.0F,
                            image.getHeight()
                                    * (1.0F - scaleValue) / 2.0F);
                    canvas.scale(scaleValue, scaleValue);
                    canvas.drawBitmap(image, 0.0F, 0.0F, new Paint());
                    canvas.restore();

                    // Requests the next frame until the animation completes.
                    invalidate();
                    break;
                }
                break;
            default:
                // 拖动到组结构
                if (groupMode)
                {
                    float scale = 0.8f;
                    Bitmap image = dragBitmap;
                    canvas.save();
                    canvas.translate(touchX - dragOffsetX - bitmapInsetX,
                            touchY - dragOffsetY - bitmapInsetY);
                    canvas.translate(image.getWidth() * (1.0F - scale) / 2.0F,
                            image.getHeight() * (1.0F - scale) / 2.0F);
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(image, 0.0F, 0.0F, new Paint());
                    canvas.restore();

                } else
                {
                    // Otherwise the bitmap is drawn at full size under the finger.
                    canvas.drawBitmap(dragBitmap, touchX - dragOffsetX
                            - bitmapInsetX, touchY
                            - dragOffsetY - bitmapInsetY, new Paint());
                }
                break;
            }
        }
    }

    /**
     * Places an ImageView at the final drop position in addLayout, then translates it from the
     * offset (imageX − dropX, imageY − dropY) to zero over 300 ms, so it appears to start under
     * the finger. For example, imageX 100 and dropX 260 start it 160 px to the left. The listener
     * receives the real view to reveal.
     */
    private void animateDropImage(final View realView, final Bitmap image,
            final float dropX, final float dropY, final float imageX,
            final float imageY)
    {
        animating = true;

        final ImageView iv = new ImageView(context);
        iv.setImageBitmap(image);

        final AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(image.getWidth(),
                image.getHeight(), (int) dropX, (int) dropY);

        addLayout.addView(iv, lp);

        TranslateAnimation moveAnimation = new TranslateAnimation(imageX
                - dropX, 0, imageY - dropY, 0);

        moveAnimation.setAnimationListener(new DropAnimationListener(this,iv,realView));
        moveAnimation.setDuration(300L);
        iv.startAnimation(moveAnimation);
    }

    /**
     * Animates one item from (imageX, imageY) to (dropX, dropY) using a snapshot in removeLayout.
     * Despite the parameter names, the image coordinates are the start and the drop coordinates
     * are the end.
     */
    private void animateReturnView(final View view, final float imageX,
            final float imageY, final float dropX, final float dropY)
    {
        Bitmap image = buildDrawingCacheBitmap(view);
        if (image == null)
        {
            image = captureViewBitmap(view);
        }

        // Without a snapshot the item is finished at once: it is shown in place and counted off,
        // and the shared animation state is cleared when it was the last one pending.
        if (image == null)
        {
            pendingCount--;
            view.setVisibility(View.VISIBLE);

            if (pendingCount == 0)
                removeLayout.removeAllViews();

            if (hasPendingDrops && pendingCount == 0)
            {
                animating = false;
                hasPendingDrops = false;

                // 清除拖拽项
                adapter.setDragItem(null);
            }
        } else
        {

            // The real view is hidden while its snapshot moves, so the item does not appear twice.
            view.setVisibility(View.INVISIBLE);

            final ImageView iv = new ImageView(context);
            iv.setImageBitmap(image);

            final AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(image.getWidth(),
                    image.getHeight(), (int) dropX, (int) dropY);

            removeLayout.addView(iv, lp);

            TranslateAnimation moveAnimation = new TranslateAnimation(imageX
                    - dropX, 0, imageY - dropY, 0);

            // The listener receives the real view to reveal once the 300 ms slide ends.
            moveAnimation.setAnimationListener(new ReturnAnimationListener(this,view));
            moveAnimation.setDuration(300L);
            iv.startAnimation(moveAnimation);
        }
    }

    /**
     * Passes every tagged item view on every visible row to the adapter, so each one can change
     * its look for the drag.
     */
    public void notifyDragStarted()
    {
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;

                adapter.onDragStarted(itemView);
            }
        }
    }

    /**
     * Counterpart of notifyDragStarted, giving every visible tagged item view back to the adapter.
     */
    public void notifyDragEnded()
    {
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;

                adapter.onDragEnded(itemView);
            }
        }
    }

    /**
     * Idle schedules scrollIdleRunnable after 500 ms. A fling during a drag sets scrolling, which
     * blocks edge and hover timers. Touch scrolling is ignored.
     */
    public void handleScrollState(AbsListView view, int scrollState)
    {

        switch (scrollState)
        {
        case OnScrollListener.SCROLL_STATE_IDLE:

            postDelayed(scrollIdleRunnable, 500);

            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            if (dragging)
            {
                scrolling = true;
            }
            break;
        }
    }

    /**
     * 这里获取item的固定宽高和间隔
     */
    private void ensureMetrics()
    {
        // A pageWidth of 0 means the metrics are not loaded yet. The array order is width, height,
        // horizontal pitch and vertical pitch. If the adapter reports width 0, they are fetched
        // again on the next call.
        if (pageWidth == 0)
        {
            int[] measures = adapter.getItemMetrics();
            pageWidth = measures[0];
            pageHeight = measures[1];
            horizontalGap = measures[2];
            verticalGap = measures[3];
        }
    }

    private View getViewForItem(BookItem gridData)
    {
        // Placeholders are checked before groups, so a placeholder always gets the placeholder
        // view.
        return gridData.isPlaceholder() ? adapter.getPlaceholderView(gridData) : gridData
                .isGroup() ? adapter.getGroupView(gridData) : adapter.getBookView(gridData);
    }

    /**
     * 返回页面
     */
    public ItemPage getPageAt(int index)
    {
        // Returns the child's ItemPage tag, or null when the child has another tag. An
        // out-of-range index gives a null child, whose NullPointerException is caught and printed,
        // so the result is null.
        ItemPage result = null;
        try
        {
            View view = getChildAt(index);
            result = view.getTag() instanceof ItemPage ? (ItemPage) view
                    .getTag() : null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 较重数据更新后，对应的图标 最新的 数据不变 名称图片 计数等可能变了 调用此方法刷新显示的图标显示
     * 
     * @param gridData
     */
    public void refreshItemView(BookItem gridData)
    {
        // Rebinds every visible view whose item is the same object as gridData, so its name, cover
        // or counts are redrawn.
        for (int i = 0; i < this.getChildCount(); i++)
        {
            ItemPage vg = getPageAt(i);
            if (vg == null)
                continue;
            for (int p = 0; p < vg.getItemCount(); p++)
            {
                View itemView = vg.getItemView(p);
                if (itemView == null)
                    continue;
                if (getItemOf(itemView) == null)
                    continue;
                BookItem gridData1 = getItemOf(itemView);
                if (gridData == gridData1)
                {
                    adapter.bindItemView(itemView, gridData);
                }
            }
        }
    }

    public float getEndX()
    {
        return endX;
    }

    public float getEndY()
    {
        return endY;
    }

    private BookItem getItemOf(View itemView)
    {
        // A tag of any other type throws ClassCastException; only a null tag gives null.
        ItemTag it = (ItemTag) itemView.getTag();
        return it != null ? it.getItem() : null;
    }

    private void scheduleScroll(int targetPage)
    {
        // Created on first use and then reused for later scroll requests.
        if (autoScroller == null)
            autoScroller = new AutoScroller(this);

        autoScroller.start(targetPage);
    }

    private void stopScroll()
    {
        if (autoScroller != null)
            autoScroller.stop();
    }
}
