/*
 * Extends ProgressDialog with a flag that turns true once cancel() runs and is never reset, so
 * callers can poll whether the dialog was cancelled.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 自定义进度条对话框(用于支持boolean型isCancelled)
 * 
 */
class ProgressDialogX extends ProgressDialog {
	private boolean cancelled = false;

	public ProgressDialogX(Context context) {
		super(context);
	}

	/**
	 * 增加一个获取boolean型判断对话框是否取消的方法，只有在调用cancel取消对话框后，才会返回true
	 * 
	 * @return 对话框是否取消
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 标记对话框已被取消
	 */
	@Override
	public void cancel() {
		cancelled = true;
		super.cancel();
	}
}
