/*
 * Shows a subclass-built view in a Popup dialog pinned to the bottom of the screen. The
 * constructor records the screen size in pixels and registers this object as the dialog's key
 * listener. The content is built on the first show. Building calls onPrepare, then createView,
 * then onViewCreated, and then sizes the content. Subclasses supply createView and may override
 * those hooks and onKeyPressed.
 */
package com.netease.pris.activity.picker.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

public abstract class BottomPopup<V extends View> implements
		DialogInterface.OnKeyListener {

	private Popup popup;

	protected Activity activity;

	protected int screenWidth;

	protected int screenHeight;

	private int width = 0;

	private int height = 0;

	private boolean matchParent = false;

	private boolean halfHeight = false;

	private boolean built = false;

	public BottomPopup(Activity activity) {
		this.activity = activity;

		DisplayMetrics metrics = getDisplayMetrics(activity);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		popup = new Popup(activity);
		popup.setOnKeyListener(this);
	}

	/**
	 * Runs only once, because the built flag makes later show calls reuse the first view. When
	 * width and height are both still 0, width becomes the screen width. Height becomes
	 * MATCH_PARENT, half the screen (1920 px gives 960) or WRAP_CONTENT, in that order of
	 * preference.
	 */
	private void buildPopup() {
		if (built) {
			return;
		}

		onPrepare();

		V view = createView();
		popup.setContent(view);
		onViewCreated(view);

		if (width == 0 && height == 0) {
			width = screenWidth;
			if (matchParent) {
				height = LayoutParams.MATCH_PARENT;
			} else {
				if (halfHeight) {
					height = screenHeight / 2;
				} else {
					height = LayoutParams.WRAP_CONTENT;
				}
			}
		}
		popup.setContentSize(width, height);
		built = true;
	}

	protected void onPrepare() {
	}

	protected abstract V createView();

	protected void onViewCreated(V content) {
	}

	public void show() {
		buildPopup();
		popup.show();
	}

	public void dismiss() {
		popup.dismiss();
	}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Only key-down events reach onKeyPressed; key-up and any other action return false and
		// are left to the dialog.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return onKeyPressed(keyCode, event);
		}
		return false;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
