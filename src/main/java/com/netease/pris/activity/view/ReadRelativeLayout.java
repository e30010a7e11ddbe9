/*
 * A RelativeLayout that tells an optional listener whenever a touch gesture begins anywhere inside
 * it, including over child views, without changing how touches are dispatched.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ReadRelativeLayout extends RelativeLayout {

    public ReadRelativeLayout(Context context) {
        super(context);
    }

    public ReadRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnActionListener {
        void onTouchDown();
    }
    
    private OnActionListener actionListener;
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (null != actionListener) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                actionListener.onTouchDown();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }
}
