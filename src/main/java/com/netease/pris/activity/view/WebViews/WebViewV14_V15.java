/*
 * Adds a different way to begin selecting on top of the V9–V13 behaviour: after the platform
 * select call and the shared preparation, a set selecting flag opens the context menu at WebView's
 * last touch point, otherwise the selection is cancelled. Both coordinates are read from WebView's
 * private fields through Field handles that are looked up once and cached. Any reflection failure
 * returns -1, and either value at -1 suppresses the menu.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class WebViewV14_V15 extends WebViewV9_V13 {

	public WebViewV14_V15(Context p_Context, AttributeSet p_AttributeSet,
			int p_DefStyle) {
		super(p_Context, p_AttributeSet, p_DefStyle);
	}

	public WebViewV14_V15(Context p_Context, AttributeSet p_AttributeSet) {
		super(p_Context, p_AttributeSet);
	}

	public WebViewV14_V15(Context p_Context) {
		super(p_Context);
	}

	@Override
	public void doBeginSelectText() {
		selectText_V14_V15();

		doPrepareSelectText();

		if (getSelectingTextFlag()) {
			int x = getLastTouchX();
			int y = getLastTouchY();

			if (x != -1 && y != -1) {
				showContextMenuForTouch(x, y);
			}
		} else {
			cancelSelection();
		}
	}

	protected int getLastTouchX() {
		int result = -1;
		try {
			if (mLastTouchX == null) {
				mLastTouchX = WebView.class.getDeclaredField("mLastTouchX");
				mLastTouchX.setAccessible(true);
			}
			result = mLastTouchX.getInt(this);
		} catch (Exception ignored) {
		}
		return result;
	}

	protected int getLastTouchY() {
		int result = -1;
		try {
			if (mLastTouchY == null) {
				mLastTouchY = WebView.class.getDeclaredField("mLastTouchY");
				mLastTouchY.setAccessible(true);
			}
			result = mLastTouchY.getInt(this);
		} catch (Exception ignored) {
		}
		return result;
	}

	private Field mLastTouchX;
	private Field mLastTouchY;
}
