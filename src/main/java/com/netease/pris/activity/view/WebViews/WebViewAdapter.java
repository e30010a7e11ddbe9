/*
 * WebView base class that adds text-selection helpers, a selection popup menu, a scroll callback
 * and a KitKat path for javascript: URLs. Most selection helpers reach hidden WebView members
 * through reflection. Each Field or Method is cached on first use, and failures are swallowed, so
 * a missing member leaves the call without effect or makes it return false. Selection start is
 * signalled by doPrepareSelectText and selection end by notifySelectionListenerEnd; both drive the
 * PopMenuWindow and the SelectTextListener. Several public hooks are empty or return false in this
 * class.
 */
package com.netease.pris.activity.view.WebViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.netease.pris.activity.view.PopMenuWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewAdapter extends WebView {
	/**
	 * Context used to build the PopMenuWindow in doPrepareSelectText; set by setFontContext and
	 * cleared on destroy.
	 */
	Context fontContext;
	protected PopMenuWindow mPopMenuWindow = null;
	protected SelectTextListener mSelectionListener = null;
	private OnCreateSelectMenu mCreateMenuListener;
	/**
	 * Reflective handles to hidden WebView members, each looked up once and then reused.
	 */
	private Field mSelectingText;
	private Method mSelectText;
	private Field mExtendSelectionField;
	private Field mShiftIsPressedField;
	private Field mTouchSelectionField;
	private Method commitCopyMethod;
	private Method moveSelection;
	private Method selectionDoneMethod;
	private boolean isDestroyed = false;
	
	public interface SelectTextListener {

		void onSelectTextStarted(WebView v);

		void onSelectTextDone(WebView v);
	}

	public interface OnCreateSelectMenu {
		/**
		 * create menus for the SelectMenu
		 * 
		 * @param menu
		 */
		void onCreateMenu(PopMenuWindow menu);
	}
	
	public WebViewAdapter(Context context) {
		super(context);
		init(context);
	}

	public WebViewAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WebViewAdapter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WebViewAdapter(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	@Deprecated
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WebViewAdapter(Context context, AttributeSet attrs, int defStyleAttr,
			boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
		init(context);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setSoftwareLayerType(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Switches to a software layer on API 19 only; every other version keeps its current layer
     * type.
     */
    public static void setSoftwareLayer(WebView webView) {
        int currSdkVersion = Build.VERSION.SDK_INT;
        if (currSdkVersion == 19) {
            setSoftwareLayerType(webView);
        }
    }
	
	private void init(Context context) {
		mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Trackball events are consumed while a selection is active; isSelecting returns false in this
	 * class, so here they always pass through.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		if (isSelecting()) {
			return true;
		}
		return super.onTrackballEvent(event);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void loadUrl(String url) {
		// From KitKat on, a javascript: URL is run through evaluateJavascript with the prefix
		// removed, so "javascript:go()" evaluates "go()". Any exception from that call falls back
		// to loading the full URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (url.startsWith("javascript:")) {
				try {
					evaluateJavascript(url.substring("javascript:".length()),
							null);
				} catch (Exception e) {
					super.loadUrl(url);
				}
			} else {
				super.loadUrl(url);
			}
		} else {
			super.loadUrl(url);
		}
	}
	
	public void doBeginSelectText() {
	};

	public void doCopySelection() {
	};

	public boolean isSelecting() {
		return false;
	}

	private Handler mHandler = new Handler();


	
	/**
	 * Always starts from a fresh menu: any existing one is dismissed and replaced, the create-menu
	 * listener fills it, and then the selection listener is told that selection started.
	 */
	public void doPrepareSelectText() {
		if (mPopMenuWindow != null) {
			mPopMenuWindow.dismiss();
			mPopMenuWindow = null;
		}
		
		if (mPopMenuWindow == null) {
			mPopMenuWindow = new PopMenuWindow(this.fontContext);
		}
		
		if (this.mCreateMenuListener != null) {
			mPopMenuWindow.clearItems();
			mCreateMenuListener.onCreateMenu(mPopMenuWindow);
		}
		if (mSelectionListener != null)
			mSelectionListener.onSelectTextStarted(this);
	}


	/**
	 * Reads the clipboard service again on each call and returns null when the clipboard holds no
	 * text.
	 */
	public String fetchCopyText(){
		mClipboard = (ClipboardManager) getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		CharSequence text = mClipboard.getText();
		return text == null ? null : text.toString();
	}
	
	// Uses the hidden WebView.commitCopy() through reflection
	public boolean commitCopyText_V4_V5_V6_V7_V8() {
		boolean isOK = false;
		try {
			if (commitCopyMethod == null) {
				commitCopyMethod = WebView.class.getDeclaredMethod("commitCopy");
				commitCopyMethod.setAccessible(true);
			}

			isOK = (Boolean) commitCopyMethod.invoke(this);
		} catch (Exception e) {
            Log.e("WebviewCopy", "Could not copyText ", e);
		}
		return isOK;
	}

	// Uses the hidden WebView.copySelection() through reflection
	public boolean commitCopyText_V9_10_11_12_13_14_15() {
		boolean isOK = false;

		try {
			if (commitCopyMethod == null) {
				commitCopyMethod = WebView.class.getDeclaredMethod("copySelection");
				commitCopyMethod.setAccessible(true);
			}

			isOK = (Boolean) commitCopyMethod.invoke(this);
			return isOK;
		} catch (Exception e) {
		}
		return isOK;
	}

	/**
	 * Returns false, without logging, if the hidden selectionDone method cannot be found or
	 * invoked.
	 */
	public boolean selectionDone_V9_10_11_12_13_14_15() {
		boolean bOK = false;

		try {
			if (selectionDoneMethod == null) {
				selectionDoneMethod = WebView.class.getDeclaredMethod("selectionDone");
				selectionDoneMethod.setAccessible(true);
			}
			bOK = (Boolean) selectionDoneMethod.invoke(this);
		} catch (Exception e) {
		}
		return bOK;
	}

	public void cancelTextSelection() {
	}

	/**
	 * Clears the three hidden selection flags, then dismisses the menu, notifies the listener and
	 * redraws.
	 */
	public void cancelSelection() {
		setExtendSelection(false);
		setShiftIsPressed(false);
		setTouchSelection(false);
		notifySelectionListenerEnd();
		invalidate();
	}

	/**
	 * Dismisses and drops the popup menu before reporting that selection is done, so a later
	 * doPrepareSelectText builds a new one.
	 */
	public void notifySelectionListenerEnd() {
		if (mPopMenuWindow != null) {
            mPopMenuWindow.dismiss();
			mPopMenuWindow = null;
		}
		if (mSelectionListener != null) {
			mSelectionListener.onSelectTextDone(this);
		}
	}

	/**
	 * If the hidden field does not exist on this platform, the write is skipped without error.
	 */
	protected void setExtendSelection(boolean extend) {

		try {
			if (mExtendSelectionField == null) {
				mExtendSelectionField = WebView.class.getDeclaredField("mExtendSelection");
				mExtendSelectionField.setAccessible(true);
			}
			mExtendSelectionField.setBoolean(this, extend);

		} catch (Exception e) {
		}
	}

	protected void setShiftIsPressed(boolean isShiftIsPressed) {

		try {
			if (mShiftIsPressedField == null) {
				mShiftIsPressedField = WebView.class.getDeclaredField("mShiftIsPressed");
				mShiftIsPressedField.setAccessible(true);
			}

			mShiftIsPressedField.setBoolean(this, isShiftIsPressed);
		} catch (Exception e) {
		}
	}

	protected void setTouchSelection(boolean isTouchSelection) {

		try {
			if (mTouchSelectionField == null) {
				mTouchSelectionField = WebView.class.getDeclaredField("mTouchSelection");
				mTouchSelectionField.setAccessible(true);
			}
			mTouchSelectionField.setBoolean(this, isTouchSelection);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false both when the flag is false and when the field cannot be read.
	 */
	protected boolean getShiftIsPressed() {
		boolean isShiftIsPressed = false;
		try {
			if (mShiftIsPressedField == null) {
				mShiftIsPressedField = WebView.class.getDeclaredField("mShiftIsPressed");
				mShiftIsPressedField.setAccessible(true);
			}

			isShiftIsPressed = mShiftIsPressedField.getBoolean(this);
		} catch (Exception e) {
		}
		return isShiftIsPressed;
	}
	
	/**
	 * Invokes the hidden native move twice: first at the move point with false, then, after the
	 * extend flag is set, at the down point with true. It finally sets the touch-selection flag. A
	 * reflective failure stops the sequence at the step where it occurred.
	 */
	protected void moveSelection(int xMove, int yMove, int xDown, int yDown) {
		try {
			if (moveSelection == null) {
				moveSelection = WebView.class.getDeclaredMethod("nativeMoveSelection", int.class, int.class, boolean.class);
				moveSelection.setAccessible(true);
			}
			
			moveSelection.invoke(this, xMove, yMove, false);
			setExtendSelection(true);
			moveSelection.invoke(this, xDown, yDown, true);
			setTouchSelection(true);
		} catch (Exception e) {

		}
	}

	public void selectText_V14_V15() {
		try {
			if (mSelectText == null) {
				mSelectText = WebView.class.getDeclaredMethod("selectText");
				mSelectText.setAccessible(true);
			}
			mSelectText.invoke(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the other helpers, this method is looked up again on every call instead of being
	 * cached.
	 */
	public void emulateShiftHeldExtend() {

		try {
			Method method = WebView.class.getDeclaredMethod("emulateShiftHeld");
			if (method != null)
				method.setAccessible(true);
			method.invoke(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * get the flag mSelectingText
	 * 
	 * @return true if mSelectingText is true
	 */
	public boolean getSelectingTextFlag() {

		try {
			if (mSelectingText == null) {
		    	mSelectingText = WebView.class.getDeclaredField("mSelectingText");
		    	mSelectingText.setAccessible(true);
		    }
		    return mSelectingText.getBoolean(this);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void setOnSelectionListener(SelectTextListener listener) {
		mSelectionListener = listener;
	}

	public void setOnCreateMenuListener(OnCreateSelectMenu listener) {
		mCreateMenuListener = listener;
	}
	
	public void setFontContext(Context context){
		this.fontContext = context;
	}
	
	/**
	 * the last position which the PopWindow will be show according to.
	 */
	protected int[] lastPopMenuAnchor = new int[3];
	private ClipboardManager mClipboard;

	/**
	 * The anchor is the view's window position plus the touch offset: a view at (0, 200) touched
	 * at (50, 30) shows the menu at (50, 230). Nothing happens if no menu has been prepared.
	 */
	public void showContextMenuForTouch(MotionEvent event) {

		if (mPopMenuWindow != null) {
			int [] loc = new int[2];
			getLocationInWindow(loc);
			lastPopMenuAnchor[0] = loc[0] + (int) event.getX();
			lastPopMenuAnchor[1] = loc[1] + (int) event.getY();
			mPopMenuWindow.showMenu(this, lastPopMenuAnchor[0],
					lastPopMenuAnchor[1], 0);
		}
	}

	/**
	 * Uses the same anchoring as the MotionEvent overload, but returns false when no menu has been
	 * prepared.
	 */
	public boolean showContextMenuForTouch(float x, float y) {

		boolean bReturn = true;
		if (mPopMenuWindow != null) {
			int [] loc = new int[2];
			getLocationInWindow(loc);
			lastPopMenuAnchor[0] = loc[0] + (int) x;
			lastPopMenuAnchor[1] = loc[1] + (int) y;

			mPopMenuWindow.showMenu(this, lastPopMenuAnchor[0],
					lastPopMenuAnchor[1], 0);
		} else {
			bReturn = false;
		}
		return bReturn;
	}
	
	public void showSubMenu(PopMenuWindow subMenu) {
	}

	/**
	 * Returns false when the hit target is an image or an image link.
	 */
	public boolean isNotImageType() {
		HitTestResult tmpResult = this.getHitTestResult();
		return !(tmpResult.getType() == HitTestResult.IMAGE_TYPE
				|| tmpResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
	}

	/**
	 * Teardown goes on after super.destroy: pending handler messages are removed, the listener,
	 * menu and clipboard references are dropped, and isDestroyed becomes true.
	 */
	@Override
	public void destroy() {
		// super.destroy() may throw; ignore it and clean up anyway
		try {
			super.destroy();
		} catch (Exception e) {
			
		}
		
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		mSelectingText = null;
		fontContext = null;
		mSelectionListener = null;
		mCreateMenuListener = null;
		if (mPopMenuWindow != null) {
			mPopMenuWindow.dismiss();
			mPopMenuWindow = null;
		}
		
		if (!isDestroyed)
			isDestroyed = true;
		
		if (mClipboard != null) {
			mClipboard = null;
		}
	}
	
	public boolean isDestroyed() {
		return isDestroyed;
	}
	
	/**
	 * Below API 8 the copy is deferred 300 ms on the view's handler; later versions run it at once
	 * on the caller's thread.
	 */
	public void doCopyRunnable(Runnable runnable) {
		if (WebViewFactory.isSDK8Early()) {
			mHandler.postDelayed(runnable, 300);
		} else {
			runnable.run();
		}
	}
	
	public interface OnScrollChangedCallback {
	    public void onScrollChanged(int l, int t, int oldl, int oldt);
	}


	private OnScrollChangedCallback mOnScrollChangedCallback;

	/**
	 * The callback receives the new and old offsets before the base WebView handles the scroll.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    if (mOnScrollChangedCallback != null) {
	    	mOnScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
	    }
	    super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
	    mOnScrollChangedCallback = onScrollChangedCallback;
	}
}
