/*
 * Extends FlingGallery so that the current PrisImageView's zoom is reset to 1 whenever a scroll
 * starts or ends. Flings go to a GestureListener when one is set, and to the base gallery
 * otherwise. Children are reached through sendEvent with numeric codes.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageFlingGallery extends FlingGallery {
    /**
     * When set, it takes over fling handling completely and the base gallery's fling logic is
     * skipped.
     */
    private GestureListener gestureListener;

	public ImageFlingGallery(Context context) {
		super(context);
	}

	public ImageFlingGallery(Context context, AttributeSet attrs) {
		super(context,attrs);

	}
	
    @Override
    protected void onScrollStarted() {
        // Resets the zoom before scrolling, so a zoomed image does not scroll in its zoomed state.
        PrisImageView view = getCurrentImageView();
        if (view != null) {
            view.setScale(1.0f);
        }
		super.onScrollStarted();
    }
    
    public void setGestureListener(GestureListener mGestureListener) {
        this.gestureListener = mGestureListener;
    }

    public void setChildEnabled(boolean enabled) {
    	GalleryChild[] children = getGalleryChildren();
    	// event code 101 passes the enabled flag to every child
		for (int i = 0; i < children.length; i++) {
			children[i].sendEvent(0, 101,
					Boolean.valueOf(enabled));
		}
    }
    
    @Override
    protected boolean onTouch(MotionEvent e) {
    	// gestureDetector is inherited; its result becomes this view's touch result.
    	return gestureDetector.onTouchEvent(e);
    }
    
    @Override
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (gestureListener != null) {
            return gestureListener.onFling(e1, e2, velocityX, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    protected void onScrollEnded() {
        PrisImageView view = getCurrentImageView();
        if (view != null) {
            view.setScale(1.0f);
        }
        super.onScrollEnded();
    }
    

    /**
     * Can return null, so callers check it as the scroll hooks do.
     */
    public PrisImageView getCurrentImageView() {
    	// event code 100 asks for the currently shown image view
    	return (PrisImageView)this.sendEvent(-1,100,Integer.valueOf(-1));
    }
    
    public GestureListener getGestureListener() {
    	return gestureListener;
    }
    
}
