/*
 * Full-screen vertical layout for a picture ad. It stacks a background layout, a fade image view
 * and a bottom image in that order, all hidden until setBackResID or setBottomResID shows them.
 * The bottom strip's height is a fraction of the screen height, kept in a static field. Posted as
 * a Runnable on its handler, the view raises an alpha value step by step, and onDraw applies it to
 * the fade view while fading is enabled.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.util.AdUtil;

/**
 * Ad full picture view
 *
 */
public class AdFullPicView extends LinearLayout implements Runnable { 
	
	private LinearLayout backLayout 		= null ;
	private GImageView fadeView				= null;
	private ImageView   bottomImage     	= null;
	private boolean   fadeEnabled			= false; 
	private Bitmap fadeBitmap				= null;
    /**
     * Current fade alpha on the 0 to 255 scale; it starts at 5 and run raises it.
     */
    private int alpha						= 5;
    /**
     * Fraction of the screen height used for the bottom picture strip.
     */
    private static float ratio				= 0.17f;
    /**
     * Static, so each new view overwrites the value for all instances; other code can read the
     * last computed height.
     */
    public  static int picHeight			= 306;
    
	Handler handler							= new Handler();
 
   public AdFullPicView(Context context){
	   super(context);
	   initViews();
    }   
    
	private void initViews() { 
		
    	// Example: a 1280-pixel screen gives 0.17 × 1280 = 217; a 480-pixel screen gives 81, which
    	// is below 100, so 108 is used.
    	picHeight = (int) (ratio * AdManager.getInstance().screenHeight);
 		if (picHeight < 100)
			picHeight = 108;
    	this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		this.setGravity(Gravity.CENTER);
		
		fadeView = new GImageView(getContext());
		fadeView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		fadeView.setVisibility(View.GONE);
		
		bottomImage = new ImageView(getContext());
		bottomImage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, picHeight));
		bottomImage.setVisibility(View.GONE);
 		 
		 backLayout = new LinearLayout(getContext());
		 backLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		 backLayout.setOrientation(LinearLayout.HORIZONTAL);
		 backLayout.setGravity(Gravity.CENTER);
		 
		 backLayout.setVisibility(View.GONE);
		 
		 addView(backLayout);
		 addView(fadeView);
		 addView(bottomImage);
 	}
	
	@Override
	@SuppressLint("NewApi")
 	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(this.fadeEnabled) 
		{ 
			// setImageAlpha exists from API 16; older versions use setAlpha instead, which is why
			// the NewApi lint check is suppressed.
			if (AdUtil.sdkVersion >= 16)
				this.fadeView.setImageAlpha(this.alpha);
			else 
			this.fadeView.setAlpha(this.alpha);
		} 
	} 
	
    @Override
    public void run() {
    	// Each run adds 5 and reposts itself after 10 ms, until the next step would pass 255; then
    	// it clamps at 255 and stops. Starting from 5 that takes 50 steps, about half a second
    	// plus scheduling delay.
    	if(this.alpha + 5 > 255)
    	{
			this.handler.removeCallbacks(this);
		    this.alpha = 255; 
    	} else {
    		this.alpha = this.alpha + 5;
			this.handler.postDelayed(this, 10L);
		} 
		// postInvalidate requests the redraw through the message queue, so onDraw picks up the new
		// alpha even when run is called off the UI thread.
		this.postInvalidate();
    }  

	public void setBackResID(int resID){
		
		// A zero resource ID is ignored; showing the background hides the bottom image.
		if(backLayout != null && resID != 0)
		{
			bottomImage.setVisibility(View.GONE); 
			backLayout.setBackgroundResource(resID);
			backLayout.setVisibility(View.VISIBLE);
			return;
		} 
	}
	
	public void setBottomResID(int resID){
		
		if(bottomImage != null && resID != 0)
		{ 
			// The fade view is resized to fill the screen height above the bottom strip, for
			// example 1280 - 217 = 1063 pixels.
			fadeView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, AdManager.getInstance().screenHeight - picHeight));
			fadeView.setVisibility(View.VISIBLE);
	        bottomImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        bottomImage.setImageResource(resID); 	
	        bottomImage.setVisibility(View.VISIBLE);
			return;
		}
	}
	
	public AdFullPicView getView(){
		return this;
	}
 
}
