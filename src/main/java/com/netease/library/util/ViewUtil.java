package com.netease.library.util;

import android.graphics.Rect;
import android.view.View;

public class ViewUtil {
	/**
	 * 根据 item view被卷上去的部分来判断是否需要加载
	 * 当item 卷上去的部分超过 item本身的一半时 不加载
	 * */
	public static boolean isViewVisibleEnough(View view,int screenHeight){
		Rect r = new Rect();
		view.getLocalVisibleRect(r);
		boolean isVisble = false;
		if(r.bottom >= 0){
			int viewHeight = view.getMeasuredHeight(); 
			// Visible height is r.bottom - r.top. A 200 px view passes once at least 100 px of it
			// shows.
			if (r.top ==0 && (r.bottom-r.top) >= (viewHeight/2)) {
				isVisble = true;
			}else if((r.bottom - r.top) < viewHeight && (r.bottom - r.top) >= (viewHeight/2)){
				isVisble = true;
			}else if((r.bottom - r.top) == viewHeight && r.bottom < screenHeight){
				isVisble = true;
			}
			
		}
		return isVisble;
	}
	
	/**
	 * True once 500 ms or more have passed since lastModified.
	 */
	public static boolean isIntervalElapsed(long lastModified){
		return System.currentTimeMillis() - lastModified >= 500;
	}
}
