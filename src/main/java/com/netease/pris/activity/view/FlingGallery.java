/*
 * Shows adapter items one page at a time in a horizontally swiped gallery built from three
 * reusable slots arranged in a ring: the current slot rests at scroll offset zero and its
 * neighbours rest one gallery width, plus padding, to either side. Touch events pass through
 * onInterceptTouchEvent and handleTouch into a GestureDetector whose listener drags the slots. On
 * release, settle picks the previous, next or same slot, and scrollToView animates there with a
 * Scroller stepped by a Runnable on the handler. finishScroll rebinds the slot beyond the new
 * current one, notifies listeners and sends message 100, which replays swipes queued in
 * pendingDirections while the animating flag was set.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.netease.activity.util.ImageViewRecycleUtil;
import com.netease.imageex.mpcontroller.MotionEventWrapper;

import java.util.LinkedList;

/**
 * Its three slot containers are added as direct children, so they overlap in the frame and are
 * told apart only by their horizontal scroll offsets.
 */
public class FlingGallery extends FrameLayout {
    /**
     * Minimum fling displacement in dp; init multiplies it by screen density, e.g. 25 dp at
     * density 3 gives 75 px.
     */
    private int swipeDistanceDp = 25;
    private int unusedDelay = 300;
    private int swipeMaxOffPath = 250;
    private int paddingWidth = 0;
    /**
     * Duration in ms used by onScroll to cap drag speed; with 500 a drag can cover at most one
     * gallery width per half second.
     */
    private int animationDuration = 500;
    /**
     * A drag covering more than (1 - ratio) of the width snaps to a neighbour, so 0.7 means 30
     * percent; see checkScrollThreshold.
     */
    private float snapBorderRatio = .7f;
    /**
     * When false, positions before the first and after the last map to out-of-range numbers that
     * bind the placeholder; when true they wrap around.
     */
    private boolean galleryCircular = false;
    private int galleryWidth = 0;
    private int galleryHeight = 0;
    private Context context;
    private Adapter adapter;
    /**
     * Ring of three slots indexed 0 to 2; currentViewNumber says which one is current, and
     * previousViewNumber and nextViewNumber wrap around the ring.
     */
    private FlingGalleryView[] views;
    private FlingGalleryAnimation animation;
    protected GestureDetector gestureDetector; 
    private Interpolator interpolator;
    private boolean dragged = false;
    /**
     * Direction lock for the current gesture, reset on ACTION_DOWN and by settle; once horizontal
     * is set the gallery intercepts the rest of the gesture, once vertical it leaves it to
     * children.
     */
    private boolean horizontalScrolling = false;
    private boolean verticalScrolling = false;
    /**
     * Scroll offset of the current slot when horizontal dragging began; onScroll adds the finger
     * displacement to it.
     */
    private float startScrollX = 0f;
    /**
     * Start time of horizontal dragging, used for the speed cap in onScroll.
     */
    private long scrollStartTime = 0;
    /**
     * Anchor for the direction tests; isHorizontalDrag moves it whenever vertical motion reverses.
     */
    private float downX;
    private float downY;
    /**
     * Move decided by a gesture: 1 means to the previous page, -1 to the next, 0 to stay; settle
     * consumes it and resets it to 0.
     */
    private int scrollDirection = 0;
    /**
     * currentPosition is the adapter position shown in the current slot and currentViewNumber that
     * slot's index in views; settle changes them together.
     */
    private int currentPosition = 0;
    private int currentViewNumber = 0;
    private IGalleryonDoubleTap doubleTapListener;
    private IGalleryonSingleTap singleTapListener;
    private IGalleryonLongPress longPressListener;
    private IGalleyActionResponse actionResponse = null;
    /**
     * Only when true does onScroll weigh horizontal against vertical movement; otherwise any
     * scroll starts horizontal dragging.
     */
    private boolean verticalScrollEnabled = false;

    /**
     * Platform touch slop in pixels, set in init; movement within it decides no direction.
     */
    private int touchSlop = 0;

    /**
     * Swipes that arrived while animating, 1 for next and -1 for previous, guarded by their own
     * lock and replayed one per finished scroll by the handler.
     */
    private LinkedList<Integer> pendingDirections = new LinkedList<Integer>();

    /**
     * Fling thresholds, set in init from screen density and the platform minimum fling velocity.
     */
    private int minFlingDistance = 0;
    private int minFlingVelocity = 0;
    /**
     * Runs on the thread that created the view. Message 100 arrives after each finished scroll: it
     * starts one queued swipe, or clears animating once the queue is empty, so touches stay
     * blocked until the last queued swipe has ended.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    synchronized (pendingDirections) {
                        if (pendingDirections.size() > 0) {
                            // At either end the whole queue is dropped whatever its directions,
                            // e.g. with 5 items a queued next at position 0 is discarded too.
                            if(currentPosition == getLastPosition() ||
                                    currentPosition == getFirstPosition()){
                                pendingDirections.clear();
                                animating = false;
                                break;
                            }
                            if (pendingDirections.getFirst() > 0) {
                                scrollToNext();
                            } else {
                                scrollToPrevious();
                            }
                      
                            // The entry is removed after its scroll starts; scrollToView sets
                            // animating again, so the next entry waits for the next message.
                            pendingDirections.removeFirst();
                        } else {
                            animating = false;

                        }

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Children implementing this receive the gallery's action response each time their slot binds
     * a position.
     */
    public static interface IGalleysetActionResponseCallback {
        public void onActionResponse(IGalleyActionResponse response);
    }

    /**
     * Has no methods; the gallery only stores it and passes it to children.
     */
    public static interface IGalleyActionResponse {
    }

    /**
     * Consulted on double tap; returning true consumes the gesture.
     */
    public static interface IGalleryonDoubleTap {
        public boolean onDoubleTapped();
    }

    /**
     * Called on each tap-up; its return value becomes the detector result.
     */
    public static interface IGalleryonSingleTap {
        public boolean onSingleTapConfirmed();
    }

    public static interface IGalleryonLongPress {
        public void onLongPressed(MotionEvent e);
    }

    /**
     * Called with the new current position after each finished scroll.
     */
    public static interface IPageChange {
        public void onPageChanged(int page);
    }

    /**
     * Told when a swipe or snap-back meets the first or last position without changing page.
     */
    public static interface IViewChange {
        public void onFirstPageReached();

        public void onLastPageReached();
    }

    /**
     * Last vertical direction seen by isHorizontalDrag, true meaning upward; reset to true on
     * ACTION_DOWN.
     */
    private boolean lastHorizontalDirection = true;
    /**
     * Set when a second pointer goes down before horizontal dragging; interception then stops
     * until ACTION_UP clears it.
     */
    private boolean gestureCancelled = false;

    /**
     * When true, onInterceptTouchEvent lets every event pass to children.
     */
    private boolean ignoreEvent = false;

    /**
     * Turns detector callbacks into slot movement and listener calls; all its state lives in the
     * enclosing gallery.
     */
    private class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Resets per-gesture drag state at the start of every touch.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            dragged = false;
            scrollDirection = 0;
            return false;
        }

        /**
         * The first qualifying move only sets the direction lock and records start time and
         * offset; later moves turn the displacement from the first touch into a clamped offset
         * applied to the slots.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            if (e2.getAction() != MotionEvent.ACTION_MOVE) {
                return false;
            }

            // delegate to subclass
            if (onScrollIntercept(e1, e2, distanceX, distanceY)) {
                return true;
            }

            // Until the lock is set no slot moves; the move only decides the direction.
            if (!horizontalScrolling) {
                if (verticalScrollEnabled) {
                    // After a vertical lock the rest of the gesture is left to children.
                    if (verticalScrolling) {
                        return false;
                    }
                    if (isHorizontalDrag(e1, e2, distanceY)) {
                        verticalScrolling = false;
                        horizontalScrolling = true;
                        dragged = false;
                        scrollStartTime = System.currentTimeMillis();
                        startScrollX = views[currentViewNumber].getScrollOffset();
                    } else {
                        // Vertical movement past the slop from the anchor locks the gesture as
                        // vertical.
                        int dx = (int) Math.abs(e2.getY() - downY);
                        if (dx > touchSlop) {
                            verticalScrolling = true;
                            return false;
                        }
                    }
                } else {
                    // Without vertical scrolling, any move starts horizontal dragging at once.
                    if (!horizontalScrolling) {
                        dragged = false;
                        horizontalScrolling = true;
                        scrollDirection = 0;
                        scrollStartTime = System.currentTimeMillis();
                        startScrollX = views[currentViewNumber].getScrollOffset();
                    }

                }
                return true;
            }

            // Caps the drag by elapsed time: with width 1080 and duration 500 the cap grows by
            // 2160 px per second, so 0.1 s after dragging starts deltaX is held within 216 px
            // either way.
            float maxScrollFactor = galleryWidth
                    / (animationDuration / 1000f) * ((System.currentTimeMillis() - scrollStartTime) / 1000f);
            float deltaX = e1.getX() - e2.getX();

            if (deltaX < -1 * maxScrollFactor) {
                deltaX = -1 * maxScrollFactor;
            } else if (deltaX > maxScrollFactor) {
                deltaX = maxScrollFactor;
            }

            // Offset is relative to the current slot's rest, e.g. base 0 and deltaX 300 moves
            // content 300 px left and reveals the next slot.
            int scrollTo = Math.round(startScrollX + deltaX);

            // Without wrapping, dragging toward the next page at the last position or toward the
            // previous at the first is held at zero.
            if (!galleryCircular) {
                if (currentPosition == getLastPosition()
                        && deltaX > 0) {
                    if (scrollTo > 0) {
                        scrollTo = 0;
                    }
                } else if (currentPosition == getFirstPosition()
                        && deltaX < 0) {
                    // Swiping right on first position
                    if (scrollTo < 0) {
                        scrollTo = 0;
                    }
                }
            }

            // Limited to one full width either way so a neighbour never passes the resting place.
            if (scrollTo >= galleryWidth) {
                scrollTo = galleryWidth;
            } else if (scrollTo <= -1 * galleryWidth) {
                scrollTo = -1 * galleryWidth;
            }

            // Moves the current slot and the one being revealed; the slot on the far side would
            // only move further out of view and is left as it is.
            for (int i = 0; i < 3; i++) {
                if ((deltaX < 0 && i != nextViewNumber(currentViewNumber))
                        || (deltaX > 0 && i != previousViewNumber(currentViewNumber))) {
                    views[i].scrollContent(scrollTo, 0, currentViewNumber);
                }
            }

            return true;
        }

        /**
         * Used for flings: horizontal when the x travel from the first touch exceeds the slop and
         * the x distance from the anchor is at least the y distance.
         */
        private boolean isHorizontalSwipe(MotionEvent e1, MotionEvent e2) {
            float x = e2.getX();
            float y = e2.getY();
            int dx = (int) Math.abs(x - downX);
            int dy = (int) Math.abs(y - downY);
            if ((int) Math.abs(e2.getX() - e1.getX()) > touchSlop && dy <= dx) {
                return true;
            }
            return false;
        }

        /**
         * Like isHorizontalSwipe but needs x strictly greater than y, and restarts the anchor at
         * each reversal of vertical motion so earlier wobble is not counted.
         */
        private boolean isHorizontalDrag(MotionEvent e1, MotionEvent e2, float distanceY) {
            float x = e2.getX();
            float y = e2.getY();
            boolean isInsertingUpDirection = false;
            // distanceY is previous minus current y, so a positive value means the finger moved
            // up.
            if (distanceY > 0) {
                isInsertingUpDirection = true;
            } else {
                isInsertingUpDirection = false;
            }
            if (lastHorizontalDirection != isInsertingUpDirection) {
                lastHorizontalDirection = isInsertingUpDirection;
                downX = e2.getX();
                downY = e2.getY();
            }
            int dx = (int) Math.abs(x - downX);
            int dy = (int) Math.abs(y - downY);
            if ((int) Math.abs(e2.getX() - e1.getX()) > touchSlop && dy < dx) {
                return true;
            }
            return false;
        }

        /**
         * Leftward flings show the next page and rightward ones the previous, each needing both
         * the minimum velocity and the minimum displacement, e.g. velocityX -1200 with deltaX -100
         * against 75 px moves forward. When the move starts at once, settle has already cleared
         * the drag flags, so handleTouch does not settle a second time on the same up.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (isHorizontalSwipe(e1, e2)) {
                boolean result = false;
                float deltaX = e2.getX() - e1.getX();
                float deltaY = e2.getY() - e1.getY();
                if (velocityX < 0 && (int) velocityX < -minFlingVelocity) {
                    if (deltaX < -minFlingDistance) {
                        showNext();
                        result = true;
                    }

                } else if (velocityX > 0 && (int) velocityX > minFlingVelocity) {
                    if (deltaX > minFlingDistance) {
                        showPrevious();
                        result = true;
                    }
                }
                return result;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Clears any pending direction before handing the event to the listener.
            scrollDirection = 0;
            if (longPressListener != null) {
                longPressListener.onLongPressed(e);
            }
        }

        public void onShowPress(MotionEvent e) {

        }

        /**
         * Fires on every tap-up, including the first tap of a double tap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            scrollDirection = 0;
            return singleTapListener != null && singleTapListener.onSingleTapConfirmed();
        }

        /**
         * A listener returning false falls back to the default handling, which does not consume
         * the tap.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean result;
            if (doubleTapListener != null) {
                result = doubleTapListener.onDoubleTapped();
                if (result) {
                    return true;
                }
            }
            return super.onDoubleTap(e);
        }
    }

    /**
     * Returns the internal slot array itself, so callers see and affect the live slots.
     */
    public FlingGalleryView[] getFlingGalleryViews() {
        return views;
    }

    /**
     * Animation-based stepping that mirrors scrollRunnable and finishScroll: it moves slots by
     * animDelta over the animation time and rebinds a slot when it ends.
     */
    private class FlingGalleryAnimation extends Animation {
        private int lastOffset = -1;
        private boolean running = false;
        private int viewNumber = 0;
        private int animStartOffset = 0;
        private int animTargetOffset = 0;
        private int animDelta = 0;

        public FlingGalleryAnimation() {
            super();
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            // interpolatedTime may overshoot 1
            if (interpolatedTime > 1f)
                interpolatedTime = 1f;

            // E.g. start -600, delta 600 and interpolated time 0.5 give offset -300.
            int pendingScrollOffset = this.animStartOffset
                    + (int) (this.animDelta * interpolatedTime);

            for (int i = 0; i < 3; i++) {
                if ((this.animDelta > 0 && i != nextViewNumber(viewNumber))
                        || (this.animDelta < 0 && i != previousViewNumber(viewNumber))) {
                    views[i].scrollContent(pendingScrollOffset, 0, viewNumber);
                }
            }

            this.lastOffset = pendingScrollOffset;
        }

        /**
         * Picks the slot beyond the new current one from the sign of animDelta, rebinds it only if
         * it holds another position, snaps every slot to the target offset and then sends message
         * 100.
         */
        private void onAnimationFinished() {
            int currentViewNumber = viewNumber;
            int currentPosition = FlingGallery.this.currentPosition;
            int pendingViewNumber;
            int pendingPosition;
            int oldViewNumber;

            if (this.animDelta > 0) {
                pendingViewNumber = nextViewNumber(currentViewNumber);
                pendingPosition = nextPosition(currentPosition);
                oldViewNumber = previousViewNumber(currentViewNumber);
            } else {
                pendingViewNumber = previousViewNumber(currentViewNumber);
                pendingPosition = previousPosition(currentPosition);
                oldViewNumber = nextViewNumber(currentViewNumber);
            }

            // Cleanup
            views[currentViewNumber].onPageSelected(currentViewNumber);

            if (views[pendingViewNumber].getPosition() != pendingPosition) {
                views[pendingViewNumber].bindPosition(pendingPosition);
            }

            if (pendingViewNumber != oldViewNumber) {
                views[oldViewNumber].onPageSelected(currentViewNumber);
            }

            views[0].scrollContent(animTargetOffset, 0, currentViewNumber);
            views[1].scrollContent(animTargetOffset, 0, currentViewNumber);
            views[2].scrollContent(animTargetOffset, 0, currentViewNumber);
            views[0].onPageSettled(currentViewNumber);
            views[1].onPageSettled(currentViewNumber);
            views[2].onPageSettled(currentViewNumber);

            running = false;

            // fire notifier
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(currentPosition);
            }
            if (handler != null) {
                handler.sendEmptyMessage(100);
            }
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation t) {
            if (super.getTransformation(currentTime, t)) {
                // While the base animation still has frames, a new drag or an offset that has
                // reached zero ends it early; otherwise frames continue.
                if (dragged || horizontalScrolling || lastOffset == 0) {
                    onAnimationFinished();
                } else {
                    return true;
                }
            } else {
                onAnimationFinished();
            }
            return false;
        }
    }

    public FlingGallery(Context context) {
        this(context, null);
    }

    public FlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the three slots, which add their containers to this layout, and reads platform touch
     * constants; later methods index views and use the detector, so this runs from every
     * constructor.
     */
    private void init(Context context) {
        this.context = context;
        adapter = null;
        views = new FlingGalleryView[3];
        views[0] = new FlingGalleryView(0, this);
        views[1] = new FlingGalleryView(1, this);
        views[2] = new FlingGalleryView(2, this);
        animation = new FlingGalleryAnimation();
        gestureDetector = new GestureDetector(new FlingGestureDetector());
        interpolator = AnimationUtils.loadInterpolator(this.context,
                android.R.anim.decelerate_interpolator);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This scroller drives scrollToView, so its decelerating curve sets the easing of every
        // page change.
        scroller = new Scroller(context, new DecelerateInterpolator(
        ));
        final DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        // E.g. density 2.0 turns 25 dp into 50 px.
        minFlingDistance = (int) (metrics.density * swipeDistanceDp);
        minFlingVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
    }

    /**
     * Empties the slots, recycling their children, removes pending scroll steps and queued
     * messages, and drops adapter and listener references.
     */
    public void release() {
        if (views != null) {
            for (int i = 0, j = views.length; i < j; i++) {
                views[i].clearViews();
            }
        }
        if (pendingDirections != null) {
            pendingDirections.clear();
        }

        if (handler != null) {
            handler.removeMessages(100);
            handler.removeCallbacks(scrollRunnable);
            handler = null;
        }
        animation = null;
        gestureDetector = null;
        interpolator = null;
        adapter = null;
        viewChangeListener = null;
        pageChangeListener = null;
        doubleTapListener = null;
        singleTapListener = null;
        longPressListener = null;
        actionResponse = null;
        scroller = null;
        context = null;

    }

    public void setVerticalScrollEnabled(boolean enable) {
        verticalScrollEnabled = enable;
    }

    /***
     * 设置offset
     * 
     * @param paddingWidth
     */
    public void setPaddingWidth(int paddingWidth) {
        this.paddingWidth = paddingWidth;
    }

    public void setSwipeMaxOffPath(int MaxOffPath) {
        swipeMaxOffPath = MaxOffPath;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setSnapBorderRatio(float snapBorderRatio) {
        this.snapBorderRatio = snapBorderRatio;
    }

    /**
     * Rebinds the slot beyond an end when the mode changes, e.g. with 5 items at position 0 the
     * previous slot gets 4 when wrapping turns on and -1, the placeholder, when it turns off.
     */
    public void setIsGalleryCircular(boolean galleryCircular) {
        if (this.galleryCircular != galleryCircular) {
            this.galleryCircular = galleryCircular;
            /*
             * Check if we are on an end and if so bind the next or previous
             * view to the last or first entry
             */
            if (currentPosition == getFirstPosition()) {
                views[previousViewNumber(currentViewNumber)]
                        .bindPosition(previousPosition(currentPosition));
            }

            if (currentPosition == getLastPosition()) {
                views[nextViewNumber(currentViewNumber)]
                        .bindPosition(nextPosition(currentPosition));
            }
        }
    }

    public int getGalleryCount() {
        // Zero when no adapter is set.
        return (adapter == null) ? 0 : adapter.getCount();
    }

    public int getFirstPosition() {
        return 0;
    }

    public int getLastPosition() {
        // An empty gallery reports 0, so first and last are then the same position.
        return (getGalleryCount() == 0) ? 0 : getGalleryCount() - 1;
    }

    /**
     * Steps back one position; below the first it wraps to the last or returns -1, which
     * bindPosition shows as the placeholder.
     */
    private int previousPosition(int position) {
        int previous = position - 1;
        if (previous < getFirstPosition()) {
            if (galleryCircular) {
                previous = getLastPosition();
            } else {
                previous = getFirstPosition() - 1;
            }
        }

        return previous;
    }

    /**
     * Steps forward; past the last it wraps to 0 or returns the count, e.g. 5 for 5 items, which
     * binds the placeholder.
     */
    private int nextPosition(int position) {
        int next = position + 1;
        if (next > getLastPosition()) {
            if (galleryCircular) {
                next = getFirstPosition();
            } else {
                next = getLastPosition() + 1;
            }
        }
        return next;
    }

    /**
     * Ring arithmetic over three slots: 0 goes back to 2, and nextViewNumber takes 2 to 0.
     */
    private int previousViewNumber(int viewNumber) {
        return (viewNumber == 0) ? 2 : viewNumber - 1;
    }

    private int nextViewNumber(int viewNumber) {
        return (viewNumber == 2) ? 0 : viewNumber + 1;
    }

    public int getGalleryWidth() {
        return galleryWidth;
    }

    public int getGalleryHeight() {
        return galleryHeight;
    }

    /**
     * Records the size used for offsets; on a change each child learns the new height and every
     * slot returns to rest, dropping any drag in progress.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        this.galleryWidth = right - left;
        this.galleryHeight = bottom - top;

        if (changed && views != null) {
            if (views[0] != null) {
                views[0].applyHeight(this.galleryHeight);
                views[0].scrollContent(0, 0, currentViewNumber);
            }
            if (views[1] != null) {
                views[1].applyHeight(this.galleryHeight);
                views[1].scrollContent(0, 0, currentViewNumber);
            }
            if (views[2] != null) {
                views[2].applyHeight(this.galleryHeight);
                views[2].scrollContent(0, 0, currentViewNumber);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Binds the current slot and both neighbours around position without rotating the ring, then
     * puts all three at rest; the page listener is not called.
     */
    public void setAdapter(Adapter adapter, int position) {
        this.adapter = adapter;
        currentPosition = position;

        views[currentViewNumber].bindPosition(currentPosition);
        views[nextViewNumber(currentViewNumber)].bindPosition(nextPosition(currentPosition));
        views[previousViewNumber(currentViewNumber)].bindPosition(previousPosition(currentPosition));

        views[currentViewNumber].scrollContent(0, 0, currentViewNumber);
        views[nextViewNumber(currentViewNumber)].scrollContent(0, 0, currentViewNumber);
        views[previousViewNumber(currentViewNumber)].scrollContent(0, 0, currentViewNumber);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentViewNumber() {
        return currentViewNumber;
    }

    /**
     * Jumps without animation, restarting the ring with slot 0 current, 1 next and 2 previous.
     * Asking for the position already shown does nothing, even after a new adapter.
     */
    public void setCurrentPosition(int position) {
        if (currentPosition == position) {
            return;
        }
        currentPosition = position;
        currentViewNumber = 0;

        views[0].bindPosition(currentPosition);
        views[1].bindPosition(nextPosition(currentPosition));
        views[2].bindPosition(previousPosition(currentPosition));

        views[0].scrollContent(0, 0, currentViewNumber);
        views[1].scrollContent(0, 0, currentViewNumber);
        views[2].scrollContent(0, 0, currentViewNumber);
    }

    /**
     * One slot of the ring: its container, added to the gallery, holds either the adapter's view
     * for its position or the placeholder for positions outside the adapter's range.
     */
    public class FlingGalleryView {
        /**
         * index is this slot's fixed place in views; position is the adapter position last bound.
         */
        private int index;
        private int position;
        private FrameLayout parent;
        /**
         * Empty frame shown for out-of-range positions; it is never handed to the adapter as a
         * view to convert.
         */
        private FrameLayout placeholder = null;
        private FrameLayout container = null;
        private View child = null;

        public FlingGalleryView(int Index, FrameLayout parent) {
            this.index = Index;
            this.parent = parent;
            placeholder = new FrameLayout(context);
            placeholder.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            container = new FrameLayout(context);
            container.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            this.parent.addView(container);
        }

        /**
         * Empties both frames and recycles the child, first through ImageViewRecycleUtil and then
         * through its onRecycle callback.
         */
        public void clearViews() {
            if (this.placeholder != null) {
                this.placeholder.removeAllViews();
            }
            if (this.container != null) {
                this.container.removeAllViews();
            }
            if (this.child != null) {
                ImageViewRecycleUtil.recycle(this.child);
                this.recycleChild();
                this.child = null;
            }
        }
        
        /**
         * This and the methods below reach the child only when it implements
         * FlingGalleryViewInterface; other children get no callback.
         */
        public void applyHeight(int height) {
            if (this.child instanceof FlingGalleryViewInterface) {
                ((FlingGalleryViewInterface) this.child).onSizeChanged(height);
            }
        }

        public synchronized void setHeight(int height) {
            if (this.child instanceof FlingGalleryViewInterface) {
                ((FlingGalleryViewInterface) this.child).onHeightChanged(height);
            }
        }

        public void applyOffset(int start, int end) {
            if (this.child instanceof FlingGalleryViewInterface) {
                ((FlingGalleryViewInterface) this.child).onOffsetChanged(start, end);
            }
        }

        /**
         * Forwards to the child's onPageSettled, while onPageSettled below forwards to the child's
         * onPageSelected.
         */
        public void onPageSelected(int page) {
            if (this.child instanceof FlingGalleryViewInterface) {
                ((FlingGalleryViewInterface) this.child).onPageSettled(page);
            }
        }

        public void onPageSettled(int page) {
            if (this.child instanceof FlingGalleryViewInterface) {
                ((FlingGalleryViewInterface) this.child).onPageSelected(page);
            }
        }

        public void recycleChild() {
            if (this.child instanceof FlingGalleryViewInterface) {
                ((FlingGalleryViewInterface) this.child).onRecycle();
            }
        }

        /**
         * A null response is not passed on.
         */
        public void setActionResponse(IGalleyActionResponse actionResponse) {
            if (actionResponse != null) {
                if (this.child instanceof IGalleysetActionResponseCallback) {
                    ((IGalleysetActionResponseCallback) this.child).onActionResponse(actionResponse);
                }
            }
        }

        public int getPosition() {
            return this.position;
        }

        /**
         * Recycles the current child, then asks the adapter for the view at position; positions
         * outside 0 to count-1 get the placeholder. With no adapter the child stays as it was.
         */
        public synchronized void bindPosition(int position) {
            this.position = position;
            View oldChild = this.child;
            this.recycleChild();

            if (adapter != null) {
                if (position < getFirstPosition() || position >= getGalleryCount()) {
                    this.child = this.placeholder;
                } else {
                    // Null is passed while the placeholder shows so the adapter never converts it;
                    // otherwise the old child is offered for reuse.
                    if (this.child == this.placeholder) {
                        this.child = adapter.getView(position, null, container);
                    } else {
                        this.child = adapter.getView(position, this.child, container);
                    }
                }
            }

            // The container changes only when a different view came back, so an adapter that
            // reuses the view causes no remove and add.
            if (oldChild != this.child) {
                if (oldChild != null) {
                    this.container.removeView(oldChild);
                }

                if (this.child != null) {
                    this.container.addView(this.child,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT));
                }
            }

            // The bound child learns the current slot and its own index, the action response and
            // the gallery height.
            if (this.child != null) {
                this.applyOffset(currentViewNumber, index);
                this.setActionResponse(actionResponse);
                this.setHeight(galleryHeight);
            }
        }

        /**
         * Sets the slot to its rest relative to the given current slot plus pendingOffset; e.g.
         * width 1080 and no padding put the next slot with pendingOffset 300 at -780, 300 px left
         * of its rest.
         */
        public void scrollContent(int pendingOffset, int y, int currentViewNumber) {
            container.scrollTo(computeViewOffset(index, currentViewNumber)
                    + pendingOffset, y);
        }

        /**
         * Includes the resting offset, so it is 0 only for the current slot at rest.
         */
        public int getScrollOffset() {
            return container.getScrollX();
        }

        /**
         * Null until a position is bound with an adapter; may be the placeholder.
         */
        public View getChildView() {
            return this.child;
        }
    }

    /**
     * Children implementing it receive size, offset, page and recycle callbacks from their slot.
     */
    public static interface FlingGalleryViewInterface {
        public void onRecycle();

        public void onHeightChanged(int height);

        public void onOffsetChanged(int firstOffset, int secondOffset);

        public void onSizeChanged(int height);

        public void onPageSettled(int page);

        public void onPageSelected(int page);
    }

    /**
     * Rest offset of a slot: the previous slot sits at plus (padding + width), showing its content
     * to the left, the next at minus that, the current at 0; e.g. width 1080 and padding 20 give
     * 1100 and -1100.
     */
    private int computeViewOffset(int subjectView, int currentViewNumber) {
        int offset = 0;

        int deltaOffset = 0;
        if (subjectView == previousViewNumber(currentViewNumber)) {
            offset = 0;
            deltaOffset = paddingWidth + galleryWidth;
        } else if (subjectView == nextViewNumber(currentViewNumber)) {
            offset = 0;
            deltaOffset = -(paddingWidth + galleryWidth);
        } else {
            offset = 0;
            deltaOffset = 0;
        }
        return offset + deltaOffset;
    }

    /**
     * Set when scrollToView starts a page change and cleared by message 100 once no queued swipe
     * remains; while set, touches are swallowed and showNext and showPrevious queue.
     */
    private boolean animating = false;

    public void showPrevious() {
        synchronized (pendingDirections) {
            if (animating) {
                pendingDirections.add((1 * -1));
            } else {
                scrollToPrevious();
            }
        }

    }

    public void showNext() {
        synchronized (pendingDirections) {
            if (animating) {
                pendingDirections.add((1));
            } else {
                scrollToNext();
            }
        }

    }

    /**
     * Starts a move to the previous page directly, bypassing the queue; in a non-circular gallery
     * at the first position settle keeps the same page.
     */
    public void scrollToPrevious() {
        scrollDirection = 1;
        settle();
    }

    public void scrollToNext() {
        scrollDirection = -1;
        settle();
    }

    /**
     * While a page change runs every event is consumed unhandled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (animating) {
            return true;
        }
        return handleTouch(event);
    }

    
    public void setIgnoreEvent(boolean flag){
        ignoreEvent = flag;
    }
    /**
     * Decides per event whether the gallery takes the gesture from its children, feeding the
     * detector along the way so a horizontal lock can be found before children consume the moves.
     */
    public boolean onInterceptTouchEvent(MotionEvent originEvent) {
        if(ignoreEvent){
            return false;
        }
        int action = MotionEventWrapper.wrap(originEvent).getAction();
        // Once a lock is set the decision is fixed: horizontal drags are taken over, vertical ones
        // left to children.
        if (action != MotionEvent.ACTION_DOWN) {
            if (horizontalScrolling) {
                return true;
            }
            if (verticalScrolling) {
                return false;
            }
        }

        // A second finger before horizontal dragging cancels the detector's gesture and leaves
        // events to children until the up.
        if (!horizontalScrolling
                && action == MotionEventWrapper.actionPointerDown) {
            gestureCancelled = true;
            MotionEvent transformed = MotionEvent.obtain(originEvent);
            transformed.setAction(MotionEvent.ACTION_CANCEL);
            gestureDetector.onTouchEvent(transformed);
            return false;
        }
        if (action == MotionEvent.ACTION_UP && gestureCancelled) {
            gestureCancelled = false;
            return false;
        }
        if (gestureCancelled) {
            return false;
        }
        switch (action) {
            // A down during a page change is swallowed; otherwise anchor and direction state
            // restart and the detector sees the down.
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                horizontalScrolling = false;
                verticalScrolling = false;
                if (animating) {
                    return true;
                }
                downX = originEvent.getX();
                downY = originEvent.getY();
                lastHorizontalDirection = true;
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(originEvent);
                }
                return false;

            // Moves only feed the detector; once onScroll sets the horizontal lock, the next move
            // is intercepted by the check above.
            case MotionEvent.ACTION_MOVE:
                gestureDetector.onTouchEvent(originEvent);
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (animating) {
                    return true;
                }
                // A copy is fed so the detector can finish the gesture, e.g. detect a fling.
                MotionEvent transformed = MotionEvent.obtain(originEvent);
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(transformed);
                }
                return false;
            default:
                return false;
        }

    }

    // subclasses may override
    protected boolean onScrollIntercept(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Returning true skips all of the gallery's own drag handling for that move.
        return false;
    }

    public boolean handleTouch(MotionEvent event) {
        boolean result = false;
        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(event);
        }
        // On release after any drag the threshold check sets the direction and settle snaps to a
        // page.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dragged || horizontalScrolling || verticalScrolling) {
                checkScrollThreshold();
                settle();
            }
        }
        return result;
    }

    /**
     * Turns scrollDirection into a new current slot and position, then scrolls to rest. The drag
     * flags are cleared first so a later up does not settle again. E.g. with 5 items, at position
     * 4 with direction -1 in a non-circular gallery, slot and position stay, so only a listener
     * call or a snap-back follows.
     */
    void settle() {
        int pendingViewNumber = currentViewNumber;
        dragged = false;
        horizontalScrolling = false;
        verticalScrolling = false;
        if (scrollDirection > 0) {
            if ((currentPosition > getFirstPosition()) || galleryCircular) {
                pendingViewNumber = previousViewNumber(currentViewNumber);
                currentPosition = previousPosition(currentPosition);
            }
        } else if (scrollDirection < 0) {
            if ((currentPosition < getLastPosition()) || galleryCircular) {
                pendingViewNumber = nextViewNumber(currentViewNumber);
                currentPosition = nextPosition(currentPosition);
            }
        }
        if (pendingViewNumber != currentViewNumber) {
            currentViewNumber = pendingViewNumber;
        } else {
            if (viewChangeListener != null) {

                if (currentPosition == getFirstPosition()
                        && scrollDirection > 0) {
                    viewChangeListener.onFirstPageReached();
                    scrollDirection = 0;
                    return;

                } else if (currentPosition == getLastPosition()
                        && scrollDirection < 0) {
                    viewChangeListener.onLastPageReached();
                    scrollDirection = 0;
                    return;
                }
            }
        }
        // Animates only when the current slot is off its rest or a direction was requested.
        if (views[currentViewNumber].getScrollOffset() != 0
                || scrollDirection != 0) {
            if (animation != null) {
                scrollToView(currentViewNumber);
            }
        }
        scrollDirection = 0;
    }

    /**
     * State of the running page change: targetView is the slot brought to rest, startOffset and
     * targetOffset its scroll at start and end, scrollDelta their difference, scrolling true until
     * finishScroll, and targetChanged whether the target differs from the previous one.
     */
    private boolean targetChanged;
    private int targetView;
    private int startOffset;
    private int targetOffset;
    private int scrollDelta;
    private boolean scrolling;
    private Scroller scroller;

    /**
     * Scrolls slot viewNumber from its current offset to rest, which is 0 since a slot's offset
     * relative to itself is 0; e.g. after a 400 px drag toward the next page on width 1080 the new
     * current slot sits at -680, so scrollDelta is 680.
     */
    public void scrollToView(int viewNumber) {
        // ebenen start und ziel berechnen
        animating = true;
        targetChanged = false;
        if (targetView != viewNumber) {
            // If an earlier scroll still runs and the new target lies one more step the same way,
            // every slot first jumps to where that scroll would end, so the new scroll starts from
            // a settled ring.
            if (scrolling
                    && ((viewNumber == previousViewNumber(targetView) && (scrollDelta < 0 ? 1
                            : -1) == 1)
                            || (viewNumber == nextViewNumber(targetView) && (scrollDelta < 0 ? 1
                                    : -1) == -1))) {
                views[0].scrollContent(targetOffset, 0, targetView);
                views[1].scrollContent(targetOffset, 0, targetView);
                views[2].scrollContent(targetOffset, 0, targetView);
            }
            targetView = viewNumber;
            targetChanged = true;
        }
        startOffset = views[targetView].getScrollOffset();
        targetOffset = computeViewOffset(targetView, targetView);
        scrollDelta = targetOffset - startOffset;

        // Each step of the scroll is taken by scrollRunnable on the handler.
        scrolling = true;
        scroller.startScroll(startOffset, 0, scrollDelta, 0);
        handler.post(scrollRunnable);
    }

    /**
     * Advances the scroller one step and moves the slots, rescheduling itself until the scroller
     * is done or gone, then ends the page change through finishScroll.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            Scroller s = FlingGallery.this.scroller;
            if (s == null) {
                finishScroll();
                return;
            }
            if (!s.computeScrollOffset()) {
                finishScroll();
                return;
            }
            // Same rule as onScroll: the slot moving away from view is left in place.
            for (int i = 0; i < 3; i++) {
                if ((scrollDelta > 0 && i != nextViewNumber(targetView))
                        || (scrollDelta < 0 && i != previousViewNumber(targetView))) {
                    views[i].scrollContent(s.getCurrX(), 0, targetView);
                }
            }
            // 1000 / 60 is integer division, so steps are about 16 ms apart.
            handler.postDelayed(this, 1000 / 60);
        }
    };

    private void finishScroll() {
        // current view und position bestimmen
        int currentView;
        int oldView;
        int currentPosition;
        // currentView here is the slot beyond the new target in the direction of travel and
        // currentPosition the position it must now hold; e.g. arriving at position 3 moving
        // forward binds that slot to 4.
        if (scrollDelta > 0) {
            currentView = nextViewNumber(targetView);
            currentPosition = nextPosition(this.currentPosition);
            oldView = previousViewNumber(targetView);
        } else {
            currentView = previousViewNumber(targetView);
            currentPosition = previousPosition(this.currentPosition);
            oldView = nextViewNumber(targetView);
        }

        // Cleanup
        if (targetView < views.length && views[targetView] != null) {
            views[targetView].onPageSelected(targetView);
        }

        if (currentView < views.length && views[currentView] != null) {
            if (views[currentView].getPosition() != currentPosition) {
                views[currentView].bindPosition(currentPosition);
            }
        }
        if (currentView != oldView && oldView < views.length
                && views[oldView] != null) {
            views[oldView].onPageSelected(targetView);
        }
        // All three slots, including the one skipped while stepping, are set to their rest around
        // the target.
        views[0].scrollContent(targetOffset, 0, targetView);
        views[1].scrollContent(targetOffset, 0, targetView);
        views[2].scrollContent(targetOffset, 0, targetView);
        views[0].onPageSettled(targetView);
        views[1].onPageSettled(targetView);
        views[2].onPageSettled(targetView);
        // fire notifier
        scrolling = false;

        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(this.currentPosition);
        }

        // When the scroll returned to the same slot, a snap-back toward the previous side at the
        // first position, or toward the next side at the last, reports that end.
        if (!targetChanged && scrollDelta > 0 && viewChangeListener != null
                && this.currentPosition == getFirstPosition()) {
            viewChangeListener.onFirstPageReached();
        }
        if (!targetChanged && scrollDelta < 0 && viewChangeListener != null
                && this.currentPosition == getLastPosition()) {
            viewChangeListener.onLastPageReached();
        }
        // Message 100 then starts any queued swipe or clears animating.
        if (handler != null) {
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Sets scrollDirection from how far the current slot was dragged; e.g. width 1000 and ratio
     * 0.7 give scrollSnap 300, so an offset of -300 or less means previous and 300 or more means
     * next, and smaller drags keep the direction already set.
     */
    void checkScrollThreshold() {
        float checkRatio = galleryWidth * snapBorderRatio;
        int scrollSnap = galleryWidth - (int) checkRatio;
        int scrollOffset = views[currentViewNumber].getScrollOffset();

        if (scrollOffset <= -1 * scrollSnap) {
            scrollDirection = 1;
        }

        if (scrollOffset >= scrollSnap) {
            scrollDirection = -1;
        }
    }

    /**
     * Both listeners are optional and checked for null before each call.
     */
    private IPageChange pageChangeListener;
    private IViewChange viewChangeListener;

    /**
     * Child of the current slot; null before binding with an adapter, and the placeholder frame
     * for out-of-range positions.
     */
    public View getCurrentView() {
        return views[getCurrentViewNumber()].getChildView();
    }

    public View getPrevView() {
        return views[previousViewNumber(getCurrentViewNumber())]
                .getChildView();
    }

    public View getNextView() {
        return views[nextViewNumber(getCurrentViewNumber())].getChildView();
    }

    public void setGalleryonDoubleTap(IGalleryonDoubleTap ondotap) {
        doubleTapListener = ondotap;
    }

    public void setGalleryonSingleTap(IGalleryonSingleTap onstap) {
        singleTapListener = onstap;
    }

    public void setGalleryOnLongPressListener(IGalleryonLongPress listener) {
        longPressListener = listener;
    }

    public void setPageEvent(IPageChange pageEvent) {
        pageChangeListener = pageEvent;
    }

    public void setViewChage(IViewChange change) {
        viewChangeListener = change;
    }

    /**
     * Passed to each child when its slot next binds a position; children already bound do not
     * receive it now.
     */
    public void setGalleyActionResponse(IGalleyActionResponse response) {
        actionResponse = response;
    }
}
