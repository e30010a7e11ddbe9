package com.netease.yq.common.adsdk.view.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The ad card's container; it tells a listener when it is shown or hidden (also when it is
 * attached to a window), which the ad uses to count its exposure.
 */
public class AdConstraintLayout extends ConstraintLayout {

    public interface OnVisibilityChangedListener {
        /** visible: whether this container is now shown on screen. */
        void onVisibilityChanged(View view, boolean visible);
    }

    private OnVisibilityChangedListener onVisibilityChangedListener;

    public AdConstraintLayout(Context context) {
        super(context);
    }

    public AdConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        onVisibilityChangedListener = listener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (onVisibilityChangedListener != null) {
            onVisibilityChangedListener.onVisibilityChanged(changedView, visibility == VISIBLE && isShown());
        }
    }
}
