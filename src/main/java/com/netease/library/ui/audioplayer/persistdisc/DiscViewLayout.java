/*
 * Wraps a DiscView in a transparent layout that fills its parent and places the disc 24 dp from
 * the left and 73 dp above the bottom. show moves the overlay into a new parent: if it already has
 * one, the disc fades out first. attach then adds the overlay and fades the disc in, which starts
 * rotation. Disc taps reach OnDiscActionListener with the disc's current rotating state.
 */
package com.netease.library.ui.audioplayer.persistdisc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.netease.pris.util.Util;

public class DiscViewLayout extends FrameLayout {

    /**
     * When dragHelper is null, both touch methods fall back to FrameLayout's default handling.
     */
    protected ViewDragHelper dragHelper;
    private DiscView discView;
    private OnDiscActionListener actionListener;

    public DiscViewLayout(Context context) {
        this(context, null);
    }

    public DiscViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        discView = new DiscView(getContext());

        LayoutParams topViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topViewParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        topViewParams.leftMargin = Util.dpToPx(getContext(), 24f);
        topViewParams.bottomMargin = Util.dpToPx(getContext(), 73f);

        discView.setOnDiscClickListener(new DiscView.OnDiscClickListener() {
            @Override
            public void onDiscClick(View view) {
                if (actionListener != null) {
                    actionListener.onDiscAction(discView.isRotating());
                }
            }
        });

        addView(discView, topViewParams);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragHelper != null) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = false;
        if (dragHelper != null) {
            // With a drag helper present, every event is reported as consumed.
            dragHelper.processTouchEvent(event);
            eventHandled = true;
        } else {
            eventHandled = super.onTouchEvent(event);
        }
        return eventHandled;
    }

    public void setOnDiscActionListener(OnDiscActionListener listener) {
        actionListener = listener;
    }

    public void setCoverUrl(String url) {
        if (discView != null) {
            discView.setCoverUrl(url);
        }
    }

    /**
     * Returns false only when an exception is thrown during this call. The attach that follows a
     * fade-out runs later, so its failures are not reported here.
     */
    public boolean show(final Activity activity, final ViewGroup parent) {
        boolean succcess = true;
        try {
            if (getParent() != null) {
                discView.fadeOut(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        attach(activity, parent);
                    }
                });
            } else {
                attach(activity, parent);
            }
        } catch (Exception e) {
            succcess = false;
        }
        return succcess;
    }

    public void remove() {
        try {
            // Exceptions from detaching or stopping are swallowed, so remove never throws.
            if (getParent() != null) {
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(this);
            }
            if (discView != null) {
                discView.stopRotation();
            }
        } catch (Exception e) {

        }
    }

    public void hide() {
        remove();
        if (discView != null) {
            discView.reset();
        }
    }

    public void startRotation() {
        discView.startRotation();
    }

    public void stopRotation() {
        discView.stopRotation();
    }

    private void attach(Activity activity, ViewGroup parent) {
        // Detaching first matters because addView throws IllegalStateException for a view that
        // already has a parent.
        remove();

        // A finishing activity gets no overlay. With no explicit parent, the first child of the
        // activity's content frame is used.
        if (activity != null && !activity.isFinishing()) {
            ViewGroup rootView;
            if (parent != null) {
                rootView = parent;
            } else {
                rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                rootView = (ViewGroup) rootView.getChildAt(0);
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            // MATCH_PARENT makes the layout cover the whole root, while the disc keeps its gravity
            // and margins inside it.
            rootView.addView(this, params);
            discView.fadeIn();
        }
    }

    public void refreshBackground() {
        if (discView != null) {
            discView.updateBackground();
        }
    }

    public interface OnDiscActionListener {
        void onDiscAction(boolean playing);
    }
}
