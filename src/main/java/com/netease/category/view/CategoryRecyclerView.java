/*
 * Tells an edge listener when a user drag moves the list toward or away from its top, and pauses
 * image requests while a fling settles. The scroll listener raises dragging when a drag begins,
 * and onScrolled consumes that flag for one direction report. dispatchTouchEvent can report
 * reaching the top on each downward move, and it sets interceptingTouch to mute onScrolled until
 * the finger lifts.
 */
package com.netease.category.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.util.ImageUtilNew;

public class CategoryRecyclerView extends RecyclerView {
    private Context context;
    private float lastTouchY;
    private boolean interceptingTouch;
    private OnScrollListener edgeListener;
    private boolean dragging;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Image loading pauses only while settling and resumes once idle or when a drag
            // starts.
            switch (newState) {
                case SCROLL_STATE_IDLE:
                    ImageUtilNew.resumeRequests(context);
                    break;
                case SCROLL_STATE_DRAGGING:
                    dragging = true;
                    ImageUtilNew.resumeRequests(context);
                    break;
                case SCROLL_STATE_SETTLING:
                default:
                    ImageUtilNew.pauseRequests(context);
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only the first scroll after a drag starts is reported, and the flag is cleared even
            // when dy is 0; dy > 0 means the content moved up, away from the top.
            if (dragging && edgeListener != null && !interceptingTouch) {
                dragging = false;
                if (dy > 0) {
                    edgeListener.onLeaveTop();
                } else if (dy < 0) {
                    edgeListener.onReachTop();
                }
            }
        }
    };


    public CategoryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is measured from the ACTION_DOWN point, since lastTouchY is not updated
                // on moves.
                float deltaY = e.getY() - lastTouchY;
                if (isAtTop() && deltaY > 0 && edgeListener != null && dragging) {
                    interceptingTouch = true;
                    edgeListener.onReachTop();
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                interceptingTouch = false;
                break;
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * Returns true when there is no layout manager or no child. Otherwise it returns true only
     * when position 1 is first visible and the child at that index has top 0. The layout manager
     * must be a GridLayoutManager, or the cast throws.
     */
    public boolean isAtTop() {
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        if (layoutManager != null && layoutManager.getChildCount() > 0) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            View firstView = getChildAt(firstVisibleItem);
            return firstVisibleItem == 1 && firstView != null && firstView.getTop() == 0;
        }

        return true;
    }

    /**
     * Sets the edge listener, replacing any earlier one; it is separate from the scroll listeners
     * added with addOnScrollListener.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.edgeListener = listener;
    }

    public interface OnScrollListener {

        void onReachTop();

        void onLeaveTop();
    }
}
