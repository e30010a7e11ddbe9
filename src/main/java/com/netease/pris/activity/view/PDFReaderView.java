package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Page-by-page reader of the PDF pages. The current page sits in the middle with its neighbours
 * laid out beside it; a drag moves the pages, a quick horizontal fling or a drag past half the
 * width turns the page, and a pinch zooms the current page (1x to 5x), which then pans inside the
 * screen. Subclasses hear about the pages through the hooks: onChildSetup when a page view is
 * given its page, onMoveToChild when the current page changes, onSettle/onUnsettle when the
 * current page comes to rest or starts moving, onNotInUse when a page view goes back to the
 * cache.
 */
public class PDFReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, Runnable {

    /** Told when a turn is asked for beyond the first or the last page. */
    public interface OnTurnPageLimitListener {
        void onReachFirstPage();

        void onReachLastPage();
    }

    private static final int GAP = 20;
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;
    // a horizontal fling faster than this (pixels per second) turns the page
    private static final int TURN_VELOCITY = 1000;

    private Adapter adapter;
    private int current;
    private boolean resetLayout;
    private final SparseArray<View> childViews = new SparseArray<View>();
    private final LinkedList<View> viewCache = new LinkedList<View>();
    private boolean userInteracting;
    private boolean scaling;
    private float scale = 1.0f;
    private int xScroll;
    private int yScroll;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final Scroller scroller;
    private int scrollerLastX;
    private int scrollerLastY;
    private OnTurnPageLimitListener turnPageLimitListener;

    public PDFReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        scroller = new Scroller(context);
    }

    public void setOnTurnPageLimitListener(OnTurnPageLimitListener listener) {
        turnPageLimitListener = listener;
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    public void setDisplayedViewIndex(int index) {
        if (adapter != null && index >= 0 && index < adapter.getCount()) {
            current = index;
            scale = 1.0f;
            onMoveToChild(index);
            resetLayout = true;
            requestLayout();
        }
    }

    public View getDisplayedView() {
        return childViews.get(current);
    }

    /** Turns to the next page with a slide, or tells the listener that this is the last one. */
    public void moveToNext() {
        View next = childViews.get(current + 1);
        if (adapter != null && current + 1 < adapter.getCount()) {
            slideViewOntoScreen(next);
        } else if (turnPageLimitListener != null) {
            turnPageLimitListener.onReachLastPage();
        }
    }

    /** Turns to the previous page with a slide, or tells the listener that this is the first. */
    public void moveToPrevious() {
        View previous = childViews.get(current - 1);
        if (current > 0) {
            slideViewOntoScreen(previous);
        } else if (turnPageLimitListener != null) {
            turnPageLimitListener.onReachFirstPage();
        }
    }

    /** Sets up every page view on screen again (search boxes, link highlights). */
    public void resetupChildren() {
        for (int i = 0; i < childViews.size(); i++) {
            onChildSetup(childViews.keyAt(i), childViews.valueAt(i));
        }
    }

    /** Drops every page view and builds them again at the fit scale (after the crop changed). */
    public void refresh() {
        resetLayout = true;
        scale = 1.0f;
        xScroll = yScroll = 0;
        for (int i = 0; i < childViews.size(); i++) {
            onNotInUse(childViews.valueAt(i));
        }
        childViews.clear();
        viewCache.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    // Hooks for subclasses.
    protected void onChildSetup(int page, View v) {
    }

    protected void onMoveToChild(int page) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    protected void onNotInUse(View v) {
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        childViews.clear();
        viewCache.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (!scaling) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            userInteracting = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            userInteracting = false;
            View v = childViews.get(current);
            if (v != null) {
                if (scroller.isFinished()) {
                    slideViewOntoScreen(v);
                }
                if (scroller.isFinished()) {
                    postSettle(v);
                }
            }
        }
        requestLayout();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scroller.forceFinished(true);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scaling) {
            xScroll -= (int) distanceX;
            yScroll -= (int) distanceY;
            requestLayout();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (scaling) {
            return true;
        }
        View v = childViews.get(current);
        if (v == null) {
            return true;
        }
        int[] bounds = scrollBounds(v);
        boolean horizontal = Math.abs(velocityX) > Math.abs(velocityY);
        // A page that shows its whole width (or is pushed against the edge it is flung away
        // from) turns; otherwise the fling pans the zoomed page.
        if (horizontal && velocityX < -TURN_VELOCITY && v.getRight() <= getWidth()) {
            if (adapter != null && current + 1 < adapter.getCount()) {
                slideViewOntoScreen(childViews.get(current + 1));
            } else if (turnPageLimitListener != null) {
                turnPageLimitListener.onReachLastPage();
            }
            return true;
        }
        if (horizontal && velocityX > TURN_VELOCITY && v.getLeft() >= 0) {
            if (current > 0) {
                slideViewOntoScreen(childViews.get(current - 1));
            } else if (turnPageLimitListener != null) {
                turnPageLimitListener.onReachFirstPage();
            }
            return true;
        }
        scrollerLastX = scrollerLastY = 0;
        scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                bounds[0], bounds[1], bounds[2], bounds[3]);
        post(this);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float previous = scale;
        scale = Math.min(Math.max(scale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
        float factor = scale / previous;
        View v = childViews.get(current);
        if (v != null) {
            // keep the point under the fingers where it is
            int focusX = (int) detector.getFocusX() - (v.getLeft() + xScroll);
            int focusY = (int) detector.getFocusY() - (v.getTop() + yScroll);
            xScroll += focusX - focusX * factor;
            yScroll += focusY - focusY * factor;
            requestLayout();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        xScroll = yScroll = 0;
        View v = childViews.get(current);
        if (v != null) {
            onUnsettle(v);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

    /** One step of a fling or a slide. */
    @Override
    public void run() {
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            xScroll += x - scrollerLastX;
            yScroll += y - scrollerLastY;
            scrollerLastX = x;
            scrollerLastY = y;
            requestLayout();
            post(this);
        } else if (!userInteracting) {
            View v = childViews.get(current);
            if (v != null) {
                postSettle(v);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureView(getChildAt(i));
        }
    }

    private void measureView(View v) {
        // The page's own fit size first, then that size at the current zoom.
        v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        float fit = Math.min((float) getWidth() / Math.max(1, v.getMeasuredWidth()),
                (float) getHeight() / Math.max(1, v.getMeasuredHeight()));
        float s = (v == childViews.get(current) ? scale : 1.0f) * Math.min(fit, 1.0f);
        v.measure(MeasureSpec.makeMeasureSpec((int) (v.getMeasuredWidth() * s), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (v.getMeasuredHeight() * s), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (current >= adapter.getCount()) {
            current = adapter.getCount() - 1;
        }
        View cv = childViews.get(current);
        if (resetLayout) {
            resetLayout = false;
            xScroll = yScroll = 0;
            for (int i = 0; i < childViews.size(); i++) {
                View v = childViews.valueAt(i);
                onNotInUse(v);
                viewCache.add(v);
                removeViewInLayout(v);
            }
            childViews.clear();
            cv = null;
        } else if (cv != null) {
            // A page dragged more than half its way off screen gives its place to the neighbour;
            // the neighbours keep their places, so the scroll goes on applying to all of them.
            int cvLeft = cv.getLeft() + xScroll;
            int cvRight = cv.getRight() + xScroll;
            if (cvRight < getWidth() / 2 && current + 1 < adapter.getCount()) {
                postUnsettle(cv);
                post(this);
                current++;
                scale = 1.0f;
                onMoveToChild(current);
            } else if (cvLeft > getWidth() / 2 && current > 0) {
                postUnsettle(cv);
                post(this);
                current--;
                scale = 1.0f;
                onMoveToChild(current);
            }
            // Views of pages no longer next to the current one go back to the cache.
            for (int i = childViews.size() - 1; i >= 0; i--) {
                int page = childViews.keyAt(i);
                if (page < current - 1 || page > current + 1) {
                    View v = childViews.valueAt(i);
                    onNotInUse(v);
                    viewCache.add(v);
                    removeViewInLayout(v);
                    childViews.removeAt(i);
                }
            }
            cv = childViews.get(current);
        }

        boolean fresh = childViews.get(current) == null;
        cv = getOrCreateChild(current);
        Point origin = new Point(cv.getLeft(), cv.getTop());
        if (fresh) {
            origin.set((getWidth() - cv.getMeasuredWidth()) / 2, (getHeight() - cv.getMeasuredHeight()) / 2);
        }
        int cvLeft = origin.x + xScroll;
        int cvTop = origin.y + yScroll;
        xScroll = yScroll = 0;
        int cvRight = cvLeft + cv.getMeasuredWidth();
        int cvBottom = cvTop + cv.getMeasuredHeight();
        if (!userInteracting && scroller.isFinished()) {
            // At rest the page is kept inside the screen (or centred where it is smaller).
            int[] corr = correction(cvLeft, cvTop, cvRight, cvBottom);
            cvLeft += corr[0];
            cvTop += corr[1];
            cvRight += corr[0];
            cvBottom += corr[1];
        } else if (cv.getMeasuredHeight() <= getHeight()) {
            // While moving, a page no taller than the screen moves only sideways.
            int corrY = (getHeight() - cv.getMeasuredHeight()) / 2 - cvTop;
            cvTop += corrY;
            cvBottom += corrY;
        }
        cv.layout(cvLeft, cvTop, cvRight, cvBottom);

        if (current > 0) {
            View lv = getOrCreateChild(current - 1);
            int gap = lv.getMeasuredWidth() + GAP;
            int lvTop = (cvTop + cvBottom - lv.getMeasuredHeight()) / 2;
            lv.layout(cvLeft - gap, lvTop, cvLeft - GAP, lvTop + lv.getMeasuredHeight());
        }
        if (current + 1 < adapter.getCount()) {
            View rv = getOrCreateChild(current + 1);
            int rvTop = (cvTop + cvBottom - rv.getMeasuredHeight()) / 2;
            rv.layout(cvRight + GAP, rvTop, cvRight + GAP + rv.getMeasuredWidth(), rvTop + rv.getMeasuredHeight());
        }
        invalidate();
    }

    private View getOrCreateChild(int page) {
        View v = childViews.get(page);
        if (v == null) {
            v = adapter.getView(page, viewCache.isEmpty() ? null : viewCache.removeFirst(), this);
            LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(v, 0, params, true);
            childViews.append(page, v);
            onChildSetup(page, v);
            measureView(v);
        }
        return v;
    }

    /** Moves a neighbouring page onto the screen with a short slide. */
    private void slideViewOntoScreen(View v) {
        if (v == null) {
            return;
        }
        int[] corr = correction(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        if (corr[0] != 0 || corr[1] != 0) {
            scrollerLastX = scrollerLastY = 0;
            scroller.startScroll(0, 0, corr[0], corr[1], 400);
            post(this);
        }
    }

    /** The shift that brings a page's rectangle inside the screen, or centres it if smaller. */
    private int[] correction(int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int dx;
        if (width <= getWidth()) {
            dx = (getWidth() - width) / 2 - left;
        } else {
            dx = left > 0 ? -left : (right < getWidth() ? getWidth() - right : 0);
        }
        int dy;
        if (height <= getHeight()) {
            dy = (getHeight() - height) / 2 - top;
        } else {
            dy = top > 0 ? -top : (bottom < getHeight() ? getHeight() - bottom : 0);
        }
        return new int[] { dx, dy };
    }

    /** The range a fling may move the zoomed current page (minX, maxX, minY, maxY). */
    private int[] scrollBounds(View v) {
        int minX = Math.min(0, getWidth() - v.getRight());
        int maxX = Math.max(0, -v.getLeft());
        int minY = Math.min(0, getHeight() - v.getBottom());
        int maxY = Math.max(0, -v.getTop());
        return new int[] { minX, maxX, minY, maxY };
    }

    private void postSettle(final View v) {
        post(new Runnable() {
            @Override
            public void run() {
                onSettle(v);
            }
        });
    }

    private void postUnsettle(final View v) {
        post(new Runnable() {
            @Override
            public void run() {
                onUnsettle(v);
            }
        });
    }
}
