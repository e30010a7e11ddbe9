/*
 * Turns raw touch callbacks into pan and pinch-zoom calls on a ZoomController. onDown enters
 * single-finger pan mode. onSecondPointerDown switches to pinch mode only when the two pointers
 * are more than 10 pixels apart, and keeps their midpoint as the zoom focus. onMove then pans by
 * the finger delta or zooms by the ratio of the new to the previous pointer distance. onUp clears
 * the mode and asks the controller to restore its scale around that focus. touchMode, lastPoint,
 * lastDistance and zoomCenter carry state between calls, so the callbacks must arrive in gesture
 * order.
 */
package com.netease.comic.controller;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;

import com.netease.imageex.mpcontroller.MotionEventWrapper;

public class ZoomMutiTouchManager {

	private static final int NONE = 0;
	private static final int BASIC = 1;
	private static final int MULTI = 2;

	/**
	 * NONE after onUp, so move events between gestures change nothing.
	 */
	private int touchMode = NONE;

	// set while the controller animates; moves are ignored until the gesture ends
	private boolean blocked;

	private PointF lastPoint = new PointF();
	private PointF zoomCenter = new PointF();
	private ZoomController controller;
	private float lastDistance = 1;
	/**
	 * Created on the constructing thread; zoom steps are queued to that thread's looper.
	 */
	private Handler handler;

	public ZoomMutiTouchManager(Context context, ZoomController controller) {
		super();
		this.controller = controller;
		this.handler = new Handler();
	}

	public void onDown(MotionEventWrapper event) {

		lastPoint.set(event.getX(), event.getY());
		touchMode = BASIC;
	}

	public void onSecondPointerDown(MotionEventWrapper event) {

		lastDistance = calculateDistance(event);
		// Two pointers 10 pixels apart or closer do not start a pinch, and the mode stays BASIC,
		// so such a touch keeps panning.
		if (lastDistance > 10f) {
			setMidpoint(zoomCenter, event);
			touchMode = MULTI;
		}
	}

	public void onMove(MotionEventWrapper event) {

		// Once set, blocked stays true until onUp even if the animation ends mid-gesture.
		if (controller.isAnimating()) {
			blocked = true;
		}

		if (!blocked) {
			if (touchMode == BASIC) {

				// Pans by the delta since the last event: last (100,200), now (110,190) gives
				// panBy(10,-10).
				controller.panBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
				lastPoint.set(event.getX(), event.getY());

			} else if (touchMode == MULTI) {

				float newDistance = calculateDistance(event);
				if (newDistance > 10f) {

					// Ratio between consecutive events, e.g. 200 px to 220 px gives 1.1,
					// multiplied onto the scale read when the runnable runs.
					final float scale = newDistance / lastDistance;
					handler.post(new Runnable() {

						@Override
						public void run() {
							controller.zoomTo(
									controller.getScale() * scale,
									zoomCenter.x, zoomCenter.y);
						}
					});
				}
				// Each move's ratio is relative to the previous event, not to the gesture's start.
				lastDistance = newDistance;

			}
		}
	}

	private float calculateDistance(MotionEventWrapper event) {
		// Reads pointer indices 0 and 1.
		float x = event.getPointerX(0) - event.getPointerX(1);
		float y = event.getPointerY(0) - event.getPointerY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void setMidpoint(PointF point, MotionEventWrapper event) {
		float x = event.getPointerX(0) + event.getPointerX(1);
		float y = event.getPointerY(0) + event.getPointerY(1);
		point.set(x / 2, y / 2);
	}

	public void onUp() {
		touchMode = NONE;
		if (!controller.isAnimating()) {
			controller.restoreScale(zoomCenter.x, zoomCenter.y);
		}
		// Cleared last, so the next gesture starts unblocked whether or not restoreScale ran.
		blocked = false;
	}

}
