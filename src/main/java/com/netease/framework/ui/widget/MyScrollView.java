/*
 * Limits the scroll view's height to half of the display height when the parent offers more than
 * that. The display is read through the Context, which is cast to Activity; if that fails, the
 * stack trace is printed and the view measures with the original spec.
 */
package com.netease.framework.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{
	
	private Context context;

	public MyScrollView(Context context) {
		super(context);
		setContext(context);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}
	
	private void setContext(Context mContext){
		context = mContext;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try{
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
	        display.getMetrics(dm);
			int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
	        // Integer math: a display 1920 px tall caps at 960, so an offered height of 1500 is
	        // replaced by AT_MOST 960, while 800 is left as it is.
	        if (maxHeight > dm.heightPixels * 50/100){
	        	// The replacement is always AT_MOST, even when the original spec was EXACTLY, so
	        	// the view can end up shorter than the cap.
	        	int expandSpec = MeasureSpec.makeMeasureSpec( 
	        			dm.heightPixels * 50/100, MeasureSpec.AT_MOST); 
	        	heightMeasureSpec = expandSpec;
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	}
}
