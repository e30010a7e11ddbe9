/*
 * Acts as a nested-scrolling parent for vertical scrolls of a child, collapsing or expanding a
 * header view found by id up the view tree. Within one nested scroll, the first step that can
 * change the header starts a 150 ms animation of the header's layout height between 0 and its
 * original height. That animation also scales the tab layout's top margin and toggles an optional
 * shadow view. No scroll or fling distance is consumed, so the child keeps scrolling too. The
 * header, tab and shadow views are found lazily by ids read from XML attributes and then cached.
 */
package com.netease.library.ui.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.netease.pris.base.R;

/**
 * 垂直方向的嵌套滚动，有一个dependent的view，用tablayout做分开标签
 */
public class NestingScrollRelativeLayout extends RelativeLayout implements NestedScrollingParent {

    private View headerView;
    private int headerViewId = 0;
    /**
     * Animation started during the current gesture. While non-null, later scroll steps start
     * nothing.
     */
    private ValueAnimator scrollAnimator;
    /**
     * The previous gesture's animation, kept only so a new gesture can cancel it.
     */
    private ValueAnimator finishingAnimator;
    private final NestedScrollingParentHelper scrollingHelper;
    /**
     * Header's layout height when first found, used as the expanded size and as the divisor for
     * the tab margin. It is a real size only when the header's height is a fixed dimension.
     */
    private int headerExpandedHeight = 0;
    private View tabLayoutView;
    private int tabLayoutId = 0;
    private View shadowView;
    private int shadowViewId = 0;
    /**
     * Tab layout's top margin when first found, reached again when the header is fully expanded.
     */
    private int tabLayoutTopMargin = 0;
    public NestingScrollRelativeLayout(Context context) {
        this(context, null);
    }

    public NestingScrollRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestingScrollRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestingScrollRelativeLayout, 0, 0);
        // Each id falls back to 0 when the attribute is absent. Only the shadow is treated as
        // optional; the header and tab are used directly after lookup.
        headerViewId = a.getResourceId(R.styleable.NestingScrollRelativeLayout_headerView, 0);
        tabLayoutId = a.getResourceId(R.styleable.NestingScrollRelativeLayout_tabLayout, 0);
        shadowViewId = a.getResourceId(R.styleable.NestingScrollRelativeLayout_shadowView, 0);
        a.recycle();
        scrollingHelper = new NestedScrollingParentHelper(this);
    }

    private View getHeaderView() {
        if (headerView == null) {
            // A view with headerViewId must be reachable by findHeaderView before the first nested
            // scroll, since its layout params are read right away.
            headerView = findHeaderView(this);
            headerExpandedHeight = headerView.getLayoutParams().height;
        }
        return headerView;
    }

    private View getTabLayoutView() {
        if(tabLayoutView == null) {
            tabLayoutView = findTabLayoutView(this);
            tabLayoutTopMargin = ((LayoutParams) tabLayoutView.getLayoutParams()).topMargin;
        }
        return tabLayoutView;
    }

    private View getShadowView() {
        if(shadowView== null && shadowViewId > 0) {
            shadowView = findViewById(shadowViewId);
        }
        return shadowView;
    }

    /**
     * Searches the parent's subtree, which covers this view and its siblings, then each ancestor's
     * in turn. At the root it searches the given group itself and returns null if nothing matches.
     */
    private View findHeaderView(ViewGroup viewGroup) {
        ViewParent parent = viewGroup.getParent();
        View p;
        if (parent == null) {
            p = viewGroup.findViewById(headerViewId);
        } else {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            p = parentViewGroup.findViewById(headerViewId);
            if (p == null) {
                // if not found, walk up the tree
                p = findHeaderView(parentViewGroup);
            }
        }
        return p;
    }

    /**
     * Same upward search as findHeaderView, for the tab layout id.
     */
    private View findTabLayoutView(ViewGroup viewGroup) {
        ViewParent parent = viewGroup.getParent();
        View p;
        if (parent == null) {
            p = viewGroup.findViewById(tabLayoutId);
        } else {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            p = parentViewGroup.findViewById(tabLayoutId);
            if (p == null) {
                // if not found, walk up the tree
                p = findTabLayoutView(parentViewGroup);
            }
        }
        return p;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only gestures with a vertical axis, and only while enabled.
        return isEnabled() && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        this.scrollingHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Don't consume anything here. This doesn't impact the ability of the
        // wrapped scrolling child to scroll on its own.
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Nothing to do when the header is already collapsed or expanded in the scroll direction
        if (dyConsumed >= 0 && getHeaderView().getLayoutParams().height == 0 || dyConsumed <= 0
                && getHeaderView().getLayoutParams().height == headerExpandedHeight) {
            return;
        }

        // Only one animation per gesture; onStopNestedScroll clears this so the next gesture can
        // start another.
        if (scrollAnimator != null) {
            return;
        }

        if (scrollAnimator != null) {
            return;
        }

        // Cancels the previous gesture's animation so two animators never write the header height
        // at once.
        if (finishingAnimator != null) {
            finishingAnimator.cancel();
            finishingAnimator = null;
        }

        scrollAnimator = new ValueAnimator();
        scrollAnimator.setDuration(150);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();

                getHeaderView().getLayoutParams().height = value;
                getHeaderView().requestLayout();

                RelativeLayout.LayoutParams layoutParams = (LayoutParams) getTabLayoutView().getLayoutParams();
                // Top margin scales with header height: expanded height 300, margin 60 and value
                // 150 give 30. The bottom margin is set to 10.
                layoutParams.setMargins(0, (int) ((float)value/headerExpandedHeight * tabLayoutTopMargin), 0, 10);
                getTabLayoutView().setLayoutParams(layoutParams);
            }
        });
        // Non-positive dyConsumed expands from 0 and hides the shadow; positive dyConsumed
        // collapses from full height and shows it. Each animation starts from an end value, not
        // the header's current height.
        if (dyConsumed <= 0) {
            scrollAnimator.setIntValues(0, headerExpandedHeight);
            setShadowViewVisibility(false);
        } else {
            if (dyConsumed > 0) {
                scrollAnimator.setIntValues(headerExpandedHeight, 0);
                setShadowViewVisibility(true);
            }
        }
        scrollAnimator.start();
    }

    private void setShadowViewVisibility(boolean visibel) {
        // Does nothing when no shadow view id was given.
        View shadowView = getShadowView();
        if (shadowView != null) {
            shadowView.setVisibility(visibel ? VISIBLE : GONE);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return this.scrollingHelper.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View target) {
        this.scrollingHelper.onStopNestedScroll(target);
        // The reference is dropped, so an animation still running finishes on its own unless the
        // next gesture starts another one.
        finishingAnimator = scrollAnimator;
        scrollAnimator = null;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings are never consumed here or in onNestedFling, so the child handles them itself.
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

}
