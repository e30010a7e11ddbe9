/*
 * Leaves selection to the platform WebView on these versions and tracks it through the selecting
 * flag. Starting uses the shift-held extend emulation, and copying commits, marks the selection
 * done and cancels it; long presses are consumed. After the superclass handles a touch, an up with
 * the flag still set opens the context menu, while an up that cleared the flag tells the listener
 * the selection is done. A resize with no selection reports the selection ended.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.pris.activity.view.PopMenuWindow;

public class WebViewV9_V13 extends WebViewAdapter {

	public WebViewV9_V13(Context p_Context, AttributeSet p_AttributeSet, int p_DefStyle) {
		super(p_Context, p_AttributeSet, p_DefStyle);
	}

	public WebViewV9_V13(Context p_Context, AttributeSet p_AttributeSet) {
		super(p_Context, p_AttributeSet);
	}

	public WebViewV9_V13(Context p_Context) {
		super(p_Context);
	}

	@Override
	public void doBeginSelectText() {
		emulateShiftHeldExtend();
		doPrepareSelectText();
	}

	@Override
	public boolean performLongClick() {
		return true;
	}

	@Override
	public void doCopySelection() {
		commitCopyText_V9_10_11_12_13_14_15();
		selectionDone_V9_10_11_12_13_14_15();
		cancelSelection();
	}

	@Override
	public boolean isSelecting() {
		return getSelectingTextFlag();
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (!getSelectingTextFlag()) {
			notifySelectionListenerEnd();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {


		boolean wasSelectingText = false;

		// The flag is sampled before the superclass handles the up, so a clear made by that call
		// can be detected afterwards.
		if (getSelectingTextFlag() && event.getAction() == MotionEvent.ACTION_UP) {
			wasSelectingText = getSelectingTextFlag();
		}

		boolean processed = super.onTouchEvent(event);

		if (getSelectingTextFlag() && event.getAction() == MotionEvent.ACTION_UP) {
			showContextMenuForTouch(event);
		}

			// Notify the listener once the selection has ended on touch up
			if (wasSelectingText && !getSelectingTextFlag()
					&& event.getAction() == MotionEvent.ACTION_UP) {
				if (mSelectionListener != null) {
					mSelectionListener.onSelectTextDone(this);
				}
			}


		return processed;
	}

	@Override
	public void showSubMenu(PopMenuWindow popMenuWindow) {
		super.showSubMenu(popMenuWindow);
		popMenuWindow.showMenu(this, lastPopMenuAnchor[0], lastPopMenuAnchor[1], 0);
	}
}
