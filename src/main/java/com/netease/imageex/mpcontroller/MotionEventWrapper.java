/*
 * Wraps a MotionEvent behind a single-pointer interface, and when the class loads it probes
 * MotionEvent by reflection for multi-touch support and the pointer action constants. wrap returns
 * a MotionEventMultiTouchWrapper when getPointerCount exists and otherwise returns this base
 * class, which reports one pointer and zero per-pointer coordinates.
 */
package com.netease.imageex.mpcontroller;

import android.view.MotionEvent;

import java.lang.reflect.Field;

public class MotionEventWrapper {

    protected MotionEvent event;

    public static final boolean multiTouchSupported;

    public static final int actionPointerDown;

    public static final int actionPointerUp;

    static {

        boolean temp = false;
        // If getPointerCount is absent, getMethod throws and temp stays false.
        try {
            MotionEvent.class.getMethod("getPointerCount");
            temp = true;
        } catch (Exception e) {
        }

        multiTouchSupported = temp;

        // These are the defaults kept if the fields are not found or cannot be read, so both final
        // constants are assigned on every path.
        int apd = MotionEvent.ACTION_UP + 4;
        int apu = MotionEvent.ACTION_UP + 5;

        if (multiTouchSupported) {
            try {
                Field f = MotionEvent.class.getField("ACTION_POINTER_DOWN");
                apd = f.getInt(null);
                f = MotionEvent.class.getField("ACTION_POINTER_UP");
                apu = f.getInt(null);
            } catch (Exception e) {
            }
        }

        actionPointerDown = apd;

        actionPointerUp = apu;

    }

    public MotionEventWrapper(MotionEvent event) {
        this.event = event;
    }

    public static MotionEventWrapper wrap(MotionEvent event) {
        return multiTouchSupported ? new MotionEventMultiTouchWrapper(event) : new MotionEventWrapper(event);
    }

    /**
     * The base wrapper always reports a single pointer, whatever the event holds.
     */
    public int getPointerCount() {
        return 1;
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }

    /**
     * Ignores pointerIndex and returns 0, matching the one-pointer count above.
     */
    public float getPointerX(int pointerIndex) {
        return 0f;
    }

    public float getPointerY(int pointerIndex) {
        return 0f;
    }

}
