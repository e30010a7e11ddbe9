/*
 * Wraps a Dialog whose window sits at the bottom of the screen, with a transparent background and
 * no title. Caller content goes inside one focusable FrameLayout. setContent swaps that
 * container's single child, and setContentSize resizes the container the window shows.
 */
package com.netease.pris.activity.picker.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class Popup {

	private Dialog dialog;

	private FrameLayout container;

	public Popup(Context context) {
		initDialog(context);
	}

	private void initDialog(Context context) {
		container = new FrameLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);

		dialog = new Dialog(context);
		// Touching outside the window or pressing back closes the dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		// requestFeature must run before setContentView, because the platform rejects feature
		// requests once content has been added.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setContentView(container);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setContent(View content) {
		// Removing first keeps at most one child, so repeated calls replace the content rather
		// than stacking it.
		container.removeAllViews();
		container.addView(content);
	}

	public void setContentSize(int width, int height) {
		ViewGroup.LayoutParams params = container.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		container.setLayoutParams(params);
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		dialog.setOnKeyListener(listener);
	}
}
