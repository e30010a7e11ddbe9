/*
 * A DrawerLayout that catches anything thrown by the superclass while intercepting touches or
 * measuring, prints the stack trace and carries on.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 拦截触摸和测量时吞掉异常的DrawerLayout
 */
public class PrisDrawerLayout extends DrawerLayout {

    public PrisDrawerLayout(Context context) {
        super(context);
    }

    public PrisDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrisDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(event);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return intercept;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
