package com.netease.pris.activity.view.newListStyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * The pull-down header of SubRefreshableListView: the list sets its height while the finger
 * pulls; past the resting height plus the pull range a release refreshes. A refresh or a reset
 * shrinks it back to the resting height, and the end of a reset gives the list back state 0.
 */
public class SubRefreshableHeaderView extends LinearLayout {

    SubRefreshableListView.HeaderViewChangedListener headerViewChangedListener;

    private RefreshStateHolder stateHolder;

    private int screenWidth;

    /** How far past the resting height the header must be pulled before a release refreshes. */
    private int pullRange;

    private int headInitHeight;

    private boolean pullReady = false;

    /** Set by prepareRefresh(): the next canRefresh() answers true without a pull. */
    private boolean refreshPrepared = false;

    public SubRefreshableHeaderView(Context context) {
        super(context);
    }

    public SubRefreshableHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(RefreshStateHolder holder, int screenWidth, int pullRange) {
        this.stateHolder = holder;
        this.screenWidth = screenWidth;
        this.pullRange = pullRange;
    }

    public void setHeadInitHeight(int height) {
        headInitHeight = height;
        applyHeight(height);
    }

    public int getHeadInitHeight() {
        return headInitHeight;
    }

    /** The pulled height, never below the resting height; tells the listener when readiness flips. */
    public void setHeaderHeight(int height) {
        applyHeight(Math.max(height, headInitHeight));
        boolean ready = height - headInitHeight >= pullRange;
        if (ready != pullReady) {
            pullReady = ready;
            if (headerViewChangedListener != null) {
                headerViewChangedListener.onViewChanged(this, ready);
            }
        }
    }

    public void prepareRefresh() {
        refreshPrepared = true;
    }

    public boolean canRefresh() {
        return refreshPrepared || pullReady;
    }

    public void startRefresh() {
        refreshPrepared = false;
        pullReady = false;
        if (headerViewChangedListener != null) {
            headerViewChangedListener.onViewUpdating(this);
        }
        shrink(false);
    }

    /** State 0 ends a pull or a refresh: the header shrinks back and the list turns idle. */
    public void updateState(int state) {
        if (state == 0) {
            refreshPrepared = false;
            pullReady = false;
            shrink(true);
        }
    }

    private void applyHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new android.widget.AbsListView.LayoutParams(screenWidth > 0 ? screenWidth
                    : ViewGroup.LayoutParams.MATCH_PARENT, height);
            setLayoutParams(lp);
        } else if (lp.height != height) {
            lp.height = height;
            requestLayout();
        }
    }

    private void shrink(final boolean reset) {
        final int from = getHeight() > 0 ? getHeight() : headInitHeight;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation tr) {
                applyHeight((int) (from + (headInitHeight - from) * t));
            }
        };
        animation.setDuration(200);
        if (reset) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                }

                public void onAnimationRepeat(Animation a) {
                }

                public void onAnimationEnd(Animation a) {
                    if (stateHolder != null) {
                        stateHolder.setState(0);
                    }
                    if (headerViewChangedListener != null) {
                        headerViewChangedListener.onViewUpdateFinish(SubRefreshableHeaderView.this);
                    }
                }
            });
        }
        startAnimation(animation);
    }
}
