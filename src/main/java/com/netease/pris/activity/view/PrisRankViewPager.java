package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the rank lists. While scrolling is not allowed, swipes are left to the pages (the
 * rank tabs change the page instead), and setCurrentItem still works.
 */
public class PrisRankViewPager extends ViewPager {

    private boolean allowedScrolling = true;

    public PrisRankViewPager(Context context) {
        super(context);
    }

    public PrisRankViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedScrolling(boolean allowed) {
        allowedScrolling = allowed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowedScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowedScrolling && super.onTouchEvent(ev);
    }
}
