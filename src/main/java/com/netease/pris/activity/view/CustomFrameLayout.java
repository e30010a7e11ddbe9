/*
 * Turns horizontal flings on this frame into callbacks for one chosen direction. Each setter
 * builds a fresh GestureDetector around the matching inner listener, so only the direction set
 * last is detected. onTouchEvent passes every touch to that detector. A callback fires when the
 * horizontal travel points the right way and the horizontal speed is above 200.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
	
	OnFlingRightListener rightFlingListener;
	
	OnFlingLeftListener leftFlingListener;
	
	GestureDetector gestureDetector = null;

	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnFlingRightListener(OnFlingRightListener listener){
		gestureDetector = new GestureDetector(new GestureRightListener());
		this.rightFlingListener = listener;
	}
	
	public void setOnFlingLeftListener(OnFlingLeftListener listener){
		gestureDetector = new GestureDetector(new GestureLeftListener());
		this.leftFlingListener = listener;
	}
	
	class GestureRightListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep receiving the rest of the gesture,
			// which onFling depends on.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Start X minus end X below zero means the finger moved right; for example, from 100
			// to 300 gives -200.
			if (e1.getX() - e2.getX() < 0 && Math.abs(velocityX) > 200 && rightFlingListener != null) {
				rightFlingListener.onFlingRight();
			}
			return true;
		}
	}
	
	class GestureLeftListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1.getX() - e2.getX() > 0 && Math.abs(velocityX) > 200 && leftFlingListener != null) {
				leftFlingListener.onFlingLeft();
			}
			return true;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	public interface OnFlingRightListener{
		void onFlingRight();
	}
	
	public interface OnFlingLeftListener{
		void onFlingLeft();
	}

}
