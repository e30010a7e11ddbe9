/*
 * A ListView whose first header stretches while the user drags down and shrinks back to its
 * resting height with an animation on release. It draws a rotating refresh icon over the list
 * while spinning is set. onTouchEvent grows the header by changing its layout height. A release
 * more than the threshold below the touch-down point calls startRefresh, which starts SpinRunnable
 * and notifies the IPullToRefresh listener; the caller ends the spin with stopRefresh. The context
 * must be an Activity, because init reads the screen width through it.
 */
package com.netease.social.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.pris.R;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;

public class SocialPullListView extends ListView {
    private View headerView;

    private Bitmap spinBitmap;

    private int spinAngle;

    private SpinRunnable spinRunnable;

    private Paint paint;

    private int spinCenterX;

    private int spinCenterY;

    private int spinHalfWidth;

    private int spinHalfHeight;

    private int screenWidth;

    /**
     * Minimum downward travel in pixels from touch-down to release that starts a refresh.
     */
    private final int pullThreshold = 10;

    /**
     * The header grows by half the finger movement: a 40 px drag adds 20 px.
     */
    private final float dragFactor = 0.5f;

    private int downY;

    private int lastY;

    /**
     * True until the first header is added; only that header becomes the stretchable area.
     */
    private boolean canPull = true;

    /**
     * While true, dispatchDraw paints the rotated icon. It is set by SpinRunnable.start and by
     * downward drags past the resting height, and cleared on stop, release and cancel.
     */
    private boolean spinning = false;

    /**
     * Filled on each move. Release and cancel reuse the last value to decide whether the header
     * was on screen and should shrink.
     */
    private int[] headerLocation = new int[2];

    private IPullToRefresh pullListener;

    /**
     * Resting header height, 295 dp in pixels. The maximum is the screen width, past which further
     * downward drags only scroll.
     */
    private int pullHeight;

    private int maxPullHeight;

    public SocialPullListView(Context context) {
        super(context);
        init(context);
    }

    public SocialPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SocialPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

        maxPullHeight = screenWidth;

        if (screenWidth >= 480 && (screenWidth < 720)) {
        } else if (screenWidth >= 720 && (screenWidth < 800)) {
        } else if (screenWidth >= 800 && (screenWidth < 1081)) {
        } else {
        }

        pullHeight = Util.dpToPx(context, 295.0F);

        spinCenterX = screenWidth / 2;
        // The icon is centred horizontally and sits at a dimension-based offset from the top.
        spinCenterY = getResources().getDimensionPixelSize(R.dimen.social_banner_circle_padding);
        spinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mypro_icon_refresh);
        spinHalfWidth = spinBitmap.getWidth() / 2;
        spinHalfHeight = spinBitmap.getHeight() / 2;
        spinRunnable = new SpinRunnable();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Turns off over-scroll on API 9 and above when AndroidUtil asks for it.
        if (VersionUtils.getSdkVersion() >= 9 && AndroidUtil.shouldDisableOverScroll()) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public void setPullToRefreshListener(IPullToRefresh pullListener) {
        this.pullListener = pullListener;
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
        // only the first header becomes the stretchable pull area
        if (canPull) {
            headerView = v;
            headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    pullHeight));
            headerView.requestLayout();
            canPull = false;
        }
    }

    public void startRefresh() {
        spinRunnable.start();
        if (pullListener != null) {
            pullListener.onRefresh();
        }
    }

    public void stopRefresh() {
        spinRunnable.stop();
        spinning = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Records the touch-down position here as well, so that move deltas start from the real
        // touch point even when a child receives the down event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = lastY = (int) event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (headerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = (int) event.getY();
                spinRunnable.stop();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                int deltaY = y - lastY;
                lastY = y;
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                if (deltaY > 0 && params.height > pullHeight) {
                    spinning = deltaY > 0 ? true : false;
                }
                // Past the maximum height a downward drag scrolls the list instead. At or below the
                // resting height an upward drag does the same, so the header never shrinks by
                // dragging.
                if (params.height > maxPullHeight && deltaY > 0) {
                    return super.onTouchEvent(event);
                }
                if (params.height <= pullHeight && deltaY < 0) {
                    return super.onTouchEvent(event);
                }
                headerView.getLocationInWindow(headerLocation);
                // The header only grows while its top lies below the window's top. For example, a
                // 40 px move at a height of 600 gives 620.
                if (headerLocation[1] > 0) {
                    params.height += (int) (deltaY * dragFactor);
                    headerView.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                spinning = false;
                if (headerLocation[1] > 0) {
                    headerView.startAnimation(new ShrinkAnimation(headerView, pullHeight));
                    // For example, touching down at y 100 and releasing at y 115 moves 15 px,
                    // which is more than 10, so a refresh starts.
                    if (event.getY() - downY > pullThreshold) {
                        startRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                spinning = false;
                if (headerLocation[1] > 0) {
                    headerView.startAnimation(new ShrinkAnimation(headerView, pullHeight));
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (spinning) {
            int count = canvas.save();
            canvas.rotate(spinAngle, spinCenterX, spinCenterY);
            canvas.drawBitmap(spinBitmap, spinCenterX - spinHalfWidth, spinCenterY - spinHalfHeight,
                    paint);
            canvas.restoreToCount(count);
        }
    }

    private class ShrinkAnimation extends Animation {
        /**
         * Animates the view's layout height from its current value to the target over 500 ms with
         * deceleration. For example, going from 700 to 590 gives a delta of 110, so at an
         * interpolated time of 0.5 the height is 645.
         */
        private View targetView;

        private int originalHeight;

        private int heightDelta;

        public ShrinkAnimation(View view, int newHeight) {
            originalHeight = 0;
            setDuration(500L);
            targetView = view;
            if (view != null) {
                ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
                originalHeight = layoutparams.height;
                heightDelta = originalHeight - newHeight;
                setInterpolator(new DecelerateInterpolator());
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (targetView != null) {
                int newHeight = (int) (heightDelta * interpolatedTime);
                ViewGroup.LayoutParams layoutparams = targetView.getLayoutParams();
                layoutparams.height = originalHeight - newHeight;
                targetView.requestLayout();
            }
        }
    }

    /**
     * The first tick comes after 100 ms and then one every 50 ms, each turning the icon 10 degrees
     * and redrawing, until stop removes the pending tick.
     */
    private class SpinRunnable implements Runnable {
        private boolean stopped;

        public void start() {
            spinning = true;
            // Removing any queued tick before posting keeps repeated starts from running several
            // loops at once.
            removeCallbacks(this);
            stopped = false;
            SocialPullListView.this.postDelayed(this, 100L);
        }

        public void stop() {
            spinning = false;
            stopped = true;
            SocialPullListView.this.removeCallbacks(this);
        }

        @Override
        public void run() {
            advanceSpin(10);
            invalidate();
            if (!stopped) {
                SocialPullListView.this.postDelayed(this, 50L);
            }
        }
    }

    /**
     * Turns the angle backwards and wraps it: an angle of 5 with a delta of 10 becomes -5, which
     * is reset to 360.
     */
    private void advanceSpin(int delta) {
        spinAngle -= delta;
        if (spinAngle < 0) {
            spinAngle = 360;
        }
    }

    /**
     * Notified by startRefresh when a pull passes the threshold; the listener ends the spin with
     * stopRefresh.
     */
    public interface IPullToRefresh {
        public void onRefresh();
    }
}
