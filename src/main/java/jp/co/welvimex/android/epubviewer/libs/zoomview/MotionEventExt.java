package jp.co.welvimex.android.epubviewer.libs.zoomview;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility for multi touch event. Most of methods check if event has multi
 * touch information, so if the current device is not support multi touch
 * then fails.
 * @see MotionEvent
 */
public class MotionEventExt {

	/**
	 * Whether multi touch is available
	 */
	private static boolean mIsMultitouchAvailable = false;
	
	
    /**
     * Constants for MultiTouch
     * @see {@link MotionEvent}
     * 
     */
    public static final int ACTION_POINTER_1_DOWN;
    public static final int ACTION_POINTER_2_DOWN;
    public static final int ACTION_POINTER_3_DOWN;

    public static final int ACTION_POINTER_1_UP;
    public static final int ACTION_POINTER_2_UP;
    public static final int ACTION_POINTER_3_UP;

    public static final int ACTION_POINTER_DOWN;
    public static final int ACTION_POINTER_UP;

	public static final int ACTION_MASK;

    /**
     * Instance of the methods for multitouch functions
     */
	private static Method mGetX_int;

	private static Method mGetY_int;

	private static Method mGetPressure_int;

	private static Method mGetPointerCount_void;
	

	/**
	 * Initialize maintained variables; constants that could not be read stay -1
	 */
	static {
		// Every constant starts at -1 and is assigned once after the try. This way the blank
		// finals are definitely assigned whether or not reflection succeeds.
		int pointer1Down = -1;
		int pointer2Down = -1;
		int pointer3Down = -1;

		int pointer1Up = -1;
		int pointer2Up = -1;
		int pointer3Up = -1;
		
		int pointerDown = -1;
		int pointerUp = -1;
		int actionMask = -1;

		try {
			// Lookups run in sequence. The first missing field or method skips the rest, so later
			// constants stay -1 even if they exist, and multitouch is reported unavailable.
			pointer1Down = MotionEvent.class.getField("ACTION_POINTER_1_DOWN").getInt(null);
			pointer2Down = MotionEvent.class.getField("ACTION_POINTER_2_DOWN").getInt(null);
			pointer3Down = MotionEvent.class.getField("ACTION_POINTER_3_DOWN").getInt(null);
			pointer1Up = MotionEvent.class.getField("ACTION_POINTER_1_UP").getInt(null);
			pointer2Up = MotionEvent.class.getField("ACTION_POINTER_2_UP").getInt(null);
			pointer3Up = MotionEvent.class.getField("ACTION_POINTER_3_UP").getInt(null);
			pointerDown = MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(null);
			pointerUp = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(null);
			actionMask = MotionEvent.class.getField("ACTION_MASK").getInt(null);
			
			// initialize methods
			mGetX_int = MotionEvent.class.getMethod("getX", int.class);
			mGetY_int = MotionEvent.class.getMethod("getY", int.class);
			mGetPressure_int = MotionEvent.class.getMethod("getPressure", int.class);
			mGetPointerCount_void = MotionEvent.class.getMethod("getPointerCount");
			// Set only after every field and method lookup has succeeded.
			mIsMultitouchAvailable = true;
		} catch (Exception e) {
			mIsMultitouchAvailable = false;
		}

		ACTION_POINTER_1_DOWN = pointer1Down;
		ACTION_POINTER_2_DOWN = pointer2Down;
		ACTION_POINTER_3_DOWN = pointer3Down;
		ACTION_POINTER_1_UP = pointer1Up;
		ACTION_POINTER_2_UP = pointer2Up;
		ACTION_POINTER_3_UP = pointer3Up;
		ACTION_POINTER_DOWN = pointerDown;
		ACTION_POINTER_UP = pointerUp;
		ACTION_MASK = actionMask;
		
	}

    
	/**
	 * Returns whether multi touch is available or not
	 * @return whether multi touch is available or not 
	 */
	public static boolean isMultitouchAvailable() {
		return mIsMultitouchAvailable;
	}

	/**
	 * Returns the value of multi touch event's pointer X
	 * @param event target event
	 * @param pointerId pointer id
	 * @return multi touch event's pointer
	 */
	public static float getX(MotionEvent event, int pointerId) {
		// Throws instead of returning a default when multitouch is unavailable, so callers check
		// isMultitouchAvailable() first.
		if (!mIsMultitouchAvailable || mGetX_int == null) {
			throw new RuntimeException("No such method:getX");
		}
		
		try {
			// The argument goes unchanged to MotionEvent.getX(int), and the boxed Float result is
			// unboxed.
			return (Float) mGetX_int.invoke(event, pointerId);
		} catch (IllegalAccessException e) {
			// Reflection failures are rethrown unchecked with the cause attached, including
			// exceptions thrown by getX itself.
			throw new RuntimeException("Invocation failed", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Invocation failed", e);
		}
	}

	/**
	 * Returns the value of multi touch event's pointer Y
	 * @param event target event
	 * @param pointerId pointer id
	 * @return multi touch event's pointer
	 */
	public static float getY(MotionEvent event, int pointerId) {
		if (!mIsMultitouchAvailable || mGetY_int == null) {
			throw new RuntimeException("No such method:getY");
		}
		
		try {
			return (Float) mGetY_int.invoke(event, pointerId);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Invocation failed", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Invocation failed", e);
		}
	}

	
	/**
	 * Returns the pressure of multi touch event
	 * @param event target event
	 * @param pointIndex pointer index
	 * @return pressure of multi touch
	 */
	public static float getPressure(MotionEvent event, int pointIndex) {
		if (!mIsMultitouchAvailable || mGetPressure_int == null) {
			throw new RuntimeException("No such method:getPressure");
		}
		
		try {
			return (Float) mGetPressure_int.invoke(event, pointIndex);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Invocation failed", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Invocation failed", e);
		}
	}
	
	
	/**
	 * Returns the value of multi touch event's pointer count
	 * @param event target event
	 * @return multi touch event's pointer count
	 */
	public static int getPointerCount(MotionEvent event) {
		if (!mIsMultitouchAvailable || mGetPointerCount_void == null) {
			throw new RuntimeException("No such method:getPointerCount");
		}
		
		try {
			return (Integer) mGetPointerCount_void.invoke(event);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Invocation failed", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Invocation failed", e);
		}
	}
	
	/**
	 * Returns the distance between two touch points
	 * @param event target event
	 * @return distance between two touch points
	 */
	public static float getPointDistance(MotionEvent event) {
		if (!mIsMultitouchAvailable) {
			throw new RuntimeException("Multi touch is not available");
		}
		
		// Only pointers 0 and 1 are read, so an event with a single pointer fails in the
		// underlying call. Example: points (0,0) and (3,4) give 5.
		float x = getX(event, 1) - getX(event, 0);
		float y = getY(event, 1) - getY(event, 0);
		return (float) Math.sqrt(x * x + y * y);
	
	}

	/**
	 * Returns the middle point of two touch points 
	 * @param event target event
	 * @return middle point of two touch points
	 */
	public static PointF getPointMiddle(MotionEvent event) {
		if (!mIsMultitouchAvailable) {
			throw new RuntimeException("Multi touch is not available");
		}
		
		// Example: points (2,4) and (6,8) give the middle point (4,6).
		float x = getX(event, 0) + getX(event, 1);
		float y = getY(event, 0) + getY(event, 1);
		return new PointF(x / 2, y / 2);
	}
	
}
