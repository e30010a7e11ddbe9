/*
 * Turns single-finger gestures on a ZoomView into panning, flinging and double-tap zoom. It reads
 * position, scale and bounds from the view and drives its moveTo, scroller and zoom methods.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * Default implementation of {@link GestureDetector.OnGestureListener} for {@link ZoomView}
 * 
 * 
 */
public class SimpleZoomViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final String LOG_TAG = "SimpleZoomViewOnGestureListener";
	
	private ZoomView mZoomView;

	
	/**
	 * Constructor
	 * @param zoomView ZoomView 
	 */
	public SimpleZoomViewOnGestureListener(ZoomView zoomView) {
		super();
		mZoomView = zoomView;
	}	

	@Override
	public boolean onDown(MotionEvent e) {
		LogUtil.v(LOG_TAG, "onDown");
		// must return true 
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		LogUtil.v(LOG_TAG, "onScroll");
		// Scroll distance is in screen pixels; dividing by scale turns it into content units, so
		// at scale 2 a 10 px drag moves 5. Subtracting makes the content follow the finger,
		// because the detector reports distance as previous minus current.
		return mZoomView.moveTo(mZoomView.getPosition().x - distanceX / mZoomView.getScale(),
				mZoomView.getPosition().y - distanceY / mZoomView.getScale());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		LogUtil.v(LOG_TAG, "onFling " + velocityX + " " + velocityY);

		PointF pos = mZoomView.getPosition();

		// A fling starts only from a valid position; otherwise false leaves the event unhandled.
		if (mZoomView.isPositionIsValid(pos)) {
			int minX = (int) mZoomView.getMinX();
			int minY = (int) mZoomView.getMinY();
			int maxX = (int) mZoomView.getMaxX();
			int maxY = (int) mZoomView.getMaxY();

			// Velocity is damped by 3 and converted to content units: 600 px/s at scale 2 gives
			// 100.
			int velX = (int) (velocityX / 3 / mZoomView.getScale());
			int velY = (int) (velocityY / 3 / mZoomView.getScale());

			// Any running fling is stopped, so the new one starts cleanly from the current
			// position.
			mZoomView.getScroller().abortAnimation();
			mZoomView.getScroller().fling((int)pos.x, (int)pos.y, velX, velY, minX, maxX, minY, maxY);

			mZoomView.invalidate();
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		LogUtil.v(LOG_TAG, "onDoubleTap");
		float scale = mZoomView.getScale();
		// At any scale other than the minimum, a double tap resets position and scale. At the
		// minimum it zooms around the tap point to twice the minimum, so a minimum of 1 becomes 2.
		if (scale != mZoomView.getMinimumScale()) {
			mZoomView.resetPositionAndScale();
			return true;
		}
		return mZoomView.zoomWithPoint(new PointF(event.getX(), event.getY()), mZoomView.getMinimumScale() * 2);
	}
}
