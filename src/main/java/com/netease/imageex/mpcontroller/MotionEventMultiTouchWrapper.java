package com.netease.imageex.mpcontroller;

import android.view.MotionEvent;

/**
 * The multi-touch form: pointer count and positions come from the event, and the action is
 * reduced to its masked part (ACTION_POINTER_DOWN/UP without the pointer index).
 */
public class MotionEventMultiTouchWrapper extends MotionEventWrapper {

    public MotionEventMultiTouchWrapper(MotionEvent event) {
        super(event);
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }

    @Override
    public int getAction() {
        return event.getAction() & MotionEvent.ACTION_MASK;
    }

    @Override
    public float getPointerX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getPointerY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
