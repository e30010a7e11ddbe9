package com.netease.framework.ui.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with pull-to-refresh, header and footer rows and a load-more footer. The adapter
 * given to setIAdapter is wrapped in a WrapperAdapter whose first row is the refresh header: a pull
 * at the top grows that row (half the finger's move, at most the final move offset); let go with
 * the whole header shown, the list refreshes until setRefreshing(false).
 */
public class RecyclerViewHelper extends RecyclerView {
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_PULLING = 1;
    private static final int STATUS_REFRESHING = 2;

    private final RefreshHeaderLayout refreshHeaderContainer;
    private final HeaderViewLayout headerViewContainer;
    private final FooterViewLayout footerViewContainer;
    private final LoadMoreFooterLayout loadMoreFooterContainer;
    private final View refreshHeaderView;
    private final View loadMoreFooterView;

    private int status = STATUS_DEFAULT;
    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private int refreshFinalMoveOffset;
    private float lastY;
    private float pulled;
    private ValueAnimator animator;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public RecyclerViewHelper(Context context) {
        this(context, null);
    }

    public RecyclerViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeaderContainer = new RefreshHeaderLayout(context);
        refreshHeaderContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshHeaderView = new ClassicRefreshHeaderView(context);
        refreshHeaderContainer.addView(refreshHeaderView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        headerViewContainer = new HeaderViewLayout(context);
        footerViewContainer = new FooterViewLayout(context);
        for (LinearLayout container : new LinearLayout[]{headerViewContainer, footerViewContainer}) {
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        loadMoreFooterContainer = new LoadMoreFooterLayout(context);
        loadMoreFooterContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterView = new LoadMoreFooterView(context);
        loadMoreFooterContainer.addView(loadMoreFooterView);
        addOnScrollListener(new OnLoadMoreScrollListener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                if (loadMoreEnabled && status == STATUS_DEFAULT && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore(loadMoreFooterView);
                }
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter, refreshHeaderContainer, headerViewContainer,
                footerViewContainer, loadMoreFooterContainer));
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        loadMoreFooterContainer.setVisibility(enabled ? VISIBLE : GONE);
    }

    /** The farthest the header can be pulled, in pixels; 0 for no limit. */
    public void setRefreshFinalMoveOffset(int offset) {
        this.refreshFinalMoveOffset = offset;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void addFooterView(View footerView) {
        footerViewContainer.addView(footerView);
    }

    /** true shows the header and starts a refresh; false ends a running one. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && status == STATUS_DEFAULT && refreshEnabled) {
            startRefresh();
        } else if (!refreshing && status == STATUS_REFRESHING) {
            trigger().onComplete();
            animateHeader(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    trigger().onReset();
                    status = STATUS_DEFAULT;
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefreshEnd();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshEnabled && (status == STATUS_DEFAULT || status == STATUS_PULLING)) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float dy = e.getY() - lastY;
                    lastY = e.getY();
                    if (status == STATUS_PULLING || (dy > 0 && !canScrollVertically(-1))) {
                        if (status == STATUS_DEFAULT) {
                            status = STATUS_PULLING;
                            pulled = 0;
                            trigger().onPrepare();
                        }
                        pulled = Math.max(0, pulled + dy / 2);
                        if (refreshFinalMoveOffset > 0) {
                            pulled = Math.min(pulled, refreshFinalMoveOffset);
                        }
                        setHeaderHeight((int) pulled);
                        trigger().onMove(false, (int) pulled, headerHeight());
                        if (pulled > 0) {
                            return true;
                        }
                        status = STATUS_DEFAULT;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (status == STATUS_PULLING) {
                        boolean ableToRefresh = pulled >= headerHeight();
                        trigger().onRelease(false, ableToRefresh, headerHeight());
                        if (ableToRefresh) {
                            startRefresh();
                        } else {
                            animateHeader(0, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    trigger().onReset();
                                    status = STATUS_DEFAULT;
                                }
                            });
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    private void startRefresh() {
        status = STATUS_REFRESHING;
        trigger().onRefreshing();
        animateHeader(headerHeight(), null);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private RefreshTrigger trigger() {
        return (RefreshTrigger) refreshHeaderView;
    }

    /** The refresh header's own height. */
    private int headerHeight() {
        if (refreshHeaderView.getMeasuredHeight() == 0) {
            refreshHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return refreshHeaderView.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        refreshHeaderContainer.getLayoutParams().height = height;
        refreshHeaderContainer.requestLayout();
    }

    private void animateHeader(int to, Animator.AnimatorListener listener) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(refreshHeaderContainer.getLayoutParams().height, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
