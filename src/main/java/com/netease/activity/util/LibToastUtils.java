/*
 * Shows toast messages by routing every call into showToastAtPosition. Resource ids are resolved
 * to text, and the default position is bottom-centre with a vertical offset read from the
 * toast_y_offset dimension. One static Toast is kept and replaced on each call, so a new message
 * cancels the one on screen.
 */
package com.netease.activity.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pris.base.R;

/**
 * Shows toasts through a single shared Toast instance.
 */
public class LibToastUtils {
	
	/*default show 2s,show text in the bottom of screen*/
	
	private static Toast toast = null;
	
	public static void showToast(Context context, int resId) {
		showToastWithDuration(context, resId, Toast.LENGTH_SHORT);
	}
	
	public static void showToastText(Context context, String text) {
		showTextToastWithDuration(context, text, Toast.LENGTH_SHORT);
	}
	
	
	public static void showToastWithDuration (Context context, int resId, int duration) {
		showToastWithGravity(context, resId, duration, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
	}
	
	public static void showTextToastWithDuration (Context context, String text, int duration) {
		showTextToastWithGravity(context, text, duration, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
	}
	
	public static void showToastWithGravity (Context context, int resId, int duration, int gravity) {		
		final String content = context.getString(resId);		
		showTextToastWithGravity(context, content, duration, gravity);
	}
	
	public static void showTextToastWithGravity (Context context, String text, int duration, int gravity) {		
		// The caller's context is used only for resources; the Toast itself is built from
		// ContextUtil.getContext().
		final int yOffset = context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset);
		showToastAtPosition(context, text, duration, gravity, 0, yOffset);
	}
	
	/**
	 * every toast can cancel old toast and show new
	 */
	public static void showToastAtPosition (Context context, String text, int duration,  
			int gravity, int xOffset, int yOffset) {
		try {
			if (toast == null) {
				toast = Toast.makeText(ContextUtil.getContext(), "", duration);				
			}
			else {
				// The previous toast is cancelled and a new one made, so only the latest message
				// stays visible; any exception is printed and dropped.
				toast.cancel();
				toast = Toast.makeText(ContextUtil.getContext(), "", duration);
			}
			
			toast.setText(text);
			toast.setDuration(duration);
			toast.setGravity(gravity, xOffset, yOffset);
			toast.show();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

}
