package com.netease.pris.base.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.pris.R;

/**
 * A vertical layout holding a header, the refreshable view and a footer. Dragging down while the
 * refreshable view shows its start (or up while it shows its end) pulls the header (footer) out;
 * releasing it past its full height starts a refresh and calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int STATE_RESET = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;

    protected T mRefreshableView;
    private OnRefreshListener2<T> mListener;
    private final Bar mHeader;
    private final Bar mFooter;
    private Bar mPulling;
    private int mState = STATE_RESET;
    private final int mTouchSlop;
    private final int mBarHeight;
    private float mDownY;
    private boolean mBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBarHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mHeader = new Bar(context);
        mFooter = new Bar(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /** Shows the header refreshing and calls the listener's pull-down, as a pull would. */
    public final void setRefreshing() {
        if (isRefreshing()) {
            return;
        }
        mPulling = mHeader;
        mPulling.setHeight(mBarHeight);
        setState(STATE_REFRESHING);
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        setState(STATE_RESET);
        mHeader.setHeight(0);
        mFooter.setHeight(0);
        mPulling = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mListener == null || isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mPulling = mHeader;
                    mBeingDragged = true;
                } else if (dy < -mTouchSlop && isReadyForPullEnd()) {
                    mPulling = mFooter;
                    mBeingDragged = true;
                }
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mBeingDragged || mPulling == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (Math.abs(event.getY() - mDownY) / FRICTION);
                mPulling.setHeight(distance);
                setState(distance >= mBarHeight ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                if (mState == STATE_RELEASE && mListener != null) {
                    mPulling.setHeight(mBarHeight);
                    setState(STATE_REFRESHING);
                    if (mPulling == mHeader) {
                        mListener.onPullDownToRefresh(this);
                    } else {
                        mListener.onPullUpToRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private void setState(int state) {
        mState = state;
        if (mPulling != null) {
            mPulling.show(state);
        }
    }

    private static class Bar extends LinearLayout {
        private final TextView mText;
        private final ProgressBar mProgress;

        Bar(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context);
            mProgress.setVisibility(GONE);
            mText = new TextView(context);
            addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void setHeight(int height) {
            getLayoutParams().height = height;
            requestLayout();
        }

        void show(int state) {
            mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            mText.setText(state == STATE_REFRESHING ? R.string.ptr_refreshing
                    : state == STATE_RELEASE ? R.string.ptr_release : R.string.pull_to_fresh_text);
        }
    }
}
