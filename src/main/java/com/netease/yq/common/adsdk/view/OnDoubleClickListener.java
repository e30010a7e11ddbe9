/*
 * A touch listener that tells single taps from double taps with a GestureDetector and sends each
 * one to an abstract callback along with the touched view. onTouch records the view on every press
 * and lets a TextView's movement method consume the event first. If the movement method does not
 * consume it, the event goes to the detector. The view is held through a weak reference.
 */
package com.netease.yq.common.adsdk.view;

import android.text.Spannable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.yq.common.adsdk.tools.ContextHelper;

import java.lang.ref.WeakReference;

public abstract class OnDoubleClickListener implements View.OnTouchListener {
    /**
     * Replaced on each ACTION_DOWN and null before the first press.
     */
    private WeakReference<View> targetView;

    /**
     * Built on the application context rather than on the touched view's context.
     */
    private GestureDetector gestureDetector = new GestureDetector(
            ContextHelper.getApplicationContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    View view = targetView.get();
                    if (view != null) {
                        return onDoubleTap2(view, event);
                    }
                    // If the view has been collected, the tap is reported as handled and no
                    // callback runs.
                    return true;
                }


                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    View view = targetView.get();
                    if (view != null) {
                        return onSingleTapConfirmed2(view, e);
                    }
                    return true;
                }
            });

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (targetView == null) {
                targetView = new WeakReference<View>(v);
            } else {
                // A listener shared by several views targets whichever view was pressed most
                // recently.
                if (v != targetView.get()) {
                    targetView = new WeakReference<View>(v);
                }
            }
        }

        if (v instanceof TextView) {
            TextView view = (TextView) v;
            // A movement method gets the event first, and if it consumes the event, gesture
            // detection never sees it.
            if ((view.getMovementMethod() != null
                    || (view.onCheckIsTextEditor()
                    && view.isEnabled() && view.getText() instanceof Spannable && view.getLayout() != null))
                    && view.getMovementMethod() != null
                    && view.getMovementMethod().onTouchEvent(view, (Spannable) view.getText(), event)) {
                return true;
            }
        }

        return gestureDetector.onTouchEvent(event);
    }


    public abstract boolean onSingleTapConfirmed2(View view, MotionEvent e);

    public abstract boolean onDoubleTap2(View view, MotionEvent e);
}
