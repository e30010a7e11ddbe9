/*
 * Plain view that passes each size change to one optional listener through onSizeChanged2, after
 * the base class has handled it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CommentModalView extends View {
    public CommentModalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommentModalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentModalView(Context context) {
        super(context);
    }

    public static interface ISizeChangeListener {
        public void onSizeChanged2(int w, int h, int oldw, int oldh);

    }

    private ISizeChangeListener sizeChangeListener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null)
            sizeChangeListener.onSizeChanged2(w, h, oldw, oldh);
    }

    /**
     * Holds a single listener: a new call replaces the previous one, and null stops forwarding.
     */
    public void setSizeChangeListener(ISizeChangeListener listener) {
        sizeChangeListener = listener;
    }
}
