/*
 * Static Android UI helpers: tie a clear button to an EditText, hide or show the soft keyboard,
 * convert dip to pixels, and filter rapid clicks. The click filter keeps the last accepted click's
 * time and view id in static fields, so every view in the process is throttled against every
 * other.
 */
package com.netease.pris.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommonUtil {

	private static String logTag = "CommonUtil";

	/**
	 * 给输入框绑定清空按钮
	 */
	public static void bindClearButton(final EditText et, final View bv) {
		// The button follows the text after each edit and is shown only while there is something
		// to clear; INVISIBLE keeps its layout space.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					bv.setVisibility(View.VISIBLE);
				} else {
					bv.setVisibility(View.INVISIBLE);
				}
			}
		});
		bv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged with empty text, which hides the button.
				et.setText("");
			}

		});
		// 初始第一次显示
		if (et.getText().length() == 0) {
			bv.setVisibility(View.INVISIBLE);
		} else {
			bv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideSoftInput(Context context) {
		// Non-Activity contexts return silently, because the focused view and the window come from
		// an Activity.
		if(context == null || !(context instanceof Activity))
		{
			return;
		}
		Activity con = (Activity) context;
		InputMethodManager inputMethodManager = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (con.getCurrentFocus() != null) {
			if (con.getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(con.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// This mode keeps the keyboard hidden when the window regains focus, and the layout is not
		// resized for it.
		con.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static void showSoftInput(Context con, EditText et) {
		// The view is made focusable first, since requestFocus fails on a view that cannot take
		// focus.
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	public static int dipToPx(Context context, float dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: at density 1.5, 3 dip gives 4.5 + 0.5 = 5
		// px.
		return (int) (dip * scale + 0.5f);
	}
	
	private static long lastClickTime;  
	private static int lastClickViewId;
	
	/**
	 * 判断是否快速双击<br>
	 * <b>使用范例：</b><pre>if(CommonUtil.isFastDoubleClick(v)) return;</pre>
	 * @return	<code>true</code>快速双击<br><code>false</code>不是快速双击
	 */
	public static boolean isFastDoubleClick(View v) {  
	    long time = System.currentTimeMillis();  
		//若v标记了禁止点击的截止时间，在此之前的点击都被拦截
	    if(v.getTag(-20000) != null && v.getTag(-20000) instanceof Long && (Long)v.getTag(-20000) > time) {
        	Log.d(logTag, "Click prevented before "+(Long)v.getTag(-20000));
	    	return true;
	    }
	    //判断两次点击是否为同一视图，若连续多次点击，且视图为同一个则认为是双击（若两次点击间隔时间大于某个值，也不会认为是双击）
	    long timeD = time - lastClickTime; 
	    // Both gaps count from the last accepted click, since blocked clicks return before the
	    // fields below are updated: accept A at 0 ms, then A at 400 ms is blocked while B at 400
	    // ms passes (400 is not under 300).
	    if(lastClickViewId == v.getId() && timeD < 500)
		{
        	Log.d(logTag, "isFastDoubleClick:same view");
			return true;  
		}
	    //不同视图连续快速点击
	    if(timeD < 300) {
        	Log.d(logTag, "isFastDoubleClick:not same view");
	    	return true;
	    }
	    lastClickViewId = v.getId();
	    lastClickTime = time; 
	    
	    return false;  
	}

}
