/*
 * Shows a text field's suggestions in a drop-down PopupWindow, using a BaseAdapter that must also
 * be Filterable. Each constructor creates the popup, but the popup's list is built lazily on the
 * first show, from the adapter set beforehand. When a filter run reports its result count through
 * onFilterComplete, a positive count shows the popup and zero dismisses it. A positive count only
 * shows it while the field and its window have focus. The popup also closes on the Back key, on
 * loss of view or window focus, on detach from the window, and after an item click, which is
 * forwarded to the listener given to setOnItemClickListener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class EditTextAdapter extends EditText implements Filter.FilterListener {
	private Context context;
	private PopupWindow popupWindow;
	private LinearLayout dropDownLayout;
	private BaseAdapter adapter;
	private Filter filter;
	private THRESHOLD thresholdIndicator = THRESHOLD.UNSET;
	private AdapterView.OnItemClickListener itemClickListener;
	private DropDownListView dropDownListView;
	/**
	 * Anchor view cached after it is found by id. setDropDownAnchor clears it so the next lookup
	 * uses the new id.
	 */
	private View dropDownAnchorView;
	private int dropDownAnchorId;
	private int horizontalOffset = 0;
	private int verticalOffset = 0;
	private boolean dismissOnItemClick = true;

	public EditTextAdapter(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		setupPopupWindow();
	}

	public EditTextAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		setupPopupWindow();
	}

	public EditTextAdapter(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
		this.context = context;
		setFocusable(true);
		setupPopupWindow();
	}

	public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
		return super.onKeyPreIme(keyCode, keyEvent);
	}

	/**
	 * Back while the popup is showing only closes the popup and consumes the key, so it is not
	 * passed on. Any other key, or Back with no popup, goes to EditText as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
			dismiss();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			dismiss();
		}
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Closes the popup before the superclass detach runs, while this view still has its window.
	 */
	protected void onDetachedFromWindow() {
		dismiss();
		super.onDetachedFromWindow();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			dismiss();
		}
	}

	/**
	 * Called from every constructor, so popupWindow is never null afterward. show, dismiss,
	 * isShowing and isInputMethodNeeded all rely on that.
	 */
	private void setupPopupWindow() {
		popupWindow = new PopupWindow(context);
		// The window resizes around the keyboard.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.search_btn_result_bg));
	}

	/**
	 * Precondition: setAdapter has been called, otherwise this throws IllegalArgumentException.
	 * Inflates the container layout and adds a DropDownListView bound to the adapter. Wires item
	 * clicks, selection and scrolling. Runs only from show when no layout exists yet, and the
	 * result is reused by every later show.
	 */
	private void buildDropDownList() {
		if (adapter == null)
			throw new IllegalArgumentException("mAdpater should't be null");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dropDownLayout = (LinearLayout) inflater.inflate(R.layout.popupwindow_content_layout, null);
		dropDownListView = new DropDownListView(context);
		dropDownListView.setCacheColorHint(0);
		dropDownListView.setFadingEdgeLength(0);
		dropDownListView.setFastScrollEnabled(false);
		dropDownListView.setDividerHeight(1);
		dropDownListView.setDivider(SkinManager.getInstance(context).getDrawable2(R.drawable.line_2px_neirongzhongxin));
		dropDownListView.setAdapter(adapter);
		dropDownListView.setVerticalFadingEdgeEnabled(true);
		
		
		dropDownListView
				.setOnItemClickListener(new DropDownItemClickListener());
		dropDownListView.setFocusable(true);
		dropDownListView.setFocusableInTouchMode(true);
		// A real selection turns forceTouchMode off, so the list stops claiming touch mode and can
		// draw the selected row.
		dropDownListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != ListView.INVALID_POSITION
						&& dropDownListView != null) {
					dropDownListView.forceTouchMode = false;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		dropDownListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// When the user starts dragging the list, the soft keyboard is hidden through the
				// anchor's window token, but only if isInputMethodNeeded is false. The
				// content-view check skips this once dismiss has cleared the content.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& !isInputMethodNeeded()
						&& popupWindow.getContentView() != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(
								getDropDownAnchorView().getWindowToken(), 0);
					}
				}
			}

			public void onScroll(AbsListView absListView, int i, int j, int k) {

			}

		});

		dropDownLayout.addView(dropDownListView, -1, -2);
	}

	public boolean isInputMethodNeeded() {
		return popupWindow.getInputMethodMode() == 2;
	}

	/**
	 * Does nothing if the popup is already showing. Each show sets the content view again, since
	 * dismiss clears it. It also matches the popup width to the anchor's current width and places
	 * the popup below the anchor, shifted by the horizontal and vertical offsets.
	 */
	public void show() {
		if (!popupWindow.isShowing()) {
			if (dropDownLayout == null) {
				buildDropDownList();
			}
			popupWindow.setContentView(dropDownLayout);
			popupWindow.setWidth(getDropDownAnchorView().getWidth());
			popupWindow.setHeight(-2);
			popupWindow.setWindowLayoutMode(0, 0);
			popupWindow.setInputMethodMode(1);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(getDropDownAnchorView(),
					horizontalOffset, verticalOffset);
		}
	}

	/**
	 * Clears the content view after closing, which is how the scroll listener tells a dismissed
	 * popup apart. show puts the content back.
	 */
	public void dismiss() {
		popupWindow.dismiss();
		popupWindow.setContentView(null);
	}

	public enum THRESHOLD {
		UNSET, ZERO;
		private THRESHOLD() {
		}
	}

	public void setDropDownAnchor(int i) {
		dropDownAnchorId = i;
		dropDownAnchorView = null;
	}

	/**
	 * Resolves the anchor lazily. With no cached view and an id other than -1, it looks the id up
	 * from the root view and caches the hit until setDropDownAnchor resets it. When nothing is
	 * found it falls back to this field, so the popup anchors under the text field itself.
	 */
	private View getDropDownAnchorView() {
		View view = this;
		if (dropDownAnchorView == null && dropDownAnchorId != -1)
			dropDownAnchorView = getRootView().findViewById(dropDownAnchorId);
		if (dropDownAnchorView != null)
			view = dropDownAnchorView;
		return view;
	}

	public int getDropDownAnchor() {
		return dropDownAnchorId;
	}

	public BaseAdapter getmAdapter() {
		return adapter;
	}

	/**
	 * Rejects null, and any adapter that is not Filterable, with IllegalArgumentException. The
	 * accepted adapter's Filter is kept in filter. Call this before the first show, because
	 * buildDropDownList binds the list to the adapter only once.
	 */
	public void setAdapter(BaseAdapter mAdapter) {
		if (mAdapter == null || !(mAdapter instanceof Filterable)) {
			throw new IllegalArgumentException("adapter is illegal");
		} else {
			adapter = mAdapter;
			filter = ((Filterable) adapter).getFilter();
			return;
		}
	}

	public int getDropDownHeight() {
		return 0;
	}

	public void setDropDownHeight(int i) {
	}

	public void setThresholdIndicator(THRESHOLD indicator) {
		thresholdIndicator = indicator;
	}

	public void setDropDownVerticalOffset(int offset) {
		verticalOffset = offset;
	}

	public int getDropDownVerticalOffset() {
		return verticalOffset;
	}

	public void setDropDownHorizontalOffset(int offset) {
		horizontalOffset = offset;
	}

	public int getDropDownHorizontalOffset() {
		return horizontalOffset;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * Filter.FilterListener callback. The count is the number of results the filter produced, and
	 * it alone decides between show and dismiss.
	 */
	public void onFilterComplete(int i) {
		updateDropDownVisibility(i);
	}

	/**
	 * ListView that reports focus, focused state and window focus as always true, whatever the
	 * real focus state. isInTouchMode is forced to true only while forceTouchMode is set.
	 */
	public class DropDownListView extends ListView {

		public boolean forceTouchMode;

		@Override
		public boolean isInTouchMode() {
			return (forceTouchMode ? true : super.isInTouchMode());
		}

		@Override
		public boolean hasWindowFocus() {
			return true;
		}

		@Override
		public boolean isFocused() {
			return true;
		}

		@Override
		public boolean hasFocus() {
			return true;
		}

		public DropDownListView(Context context) {
			super(context);
			forceTouchMode = false;
		}
	}

	/**
	 * Nothing happens while this view's window visibility is GONE. Example: a count of 3 shows the
	 * popup only if both this field and its window have focus, and otherwise changes nothing. A
	 * count of 0 always dismisses.
	 */
	private void updateDropDownVisibility(int count) {
		if (getWindowVisibility() != View.GONE) {
			if (count > 0) {
				if (hasFocus() && hasWindowFocus())
					show();
			} else {
				dismiss();
			}
		}
	}
	
	/**
	 * First calls the listener from setOnItemClickListener, which must be set before any click.
	 * Then closes the popup while dismissOnItemClick holds.
	 */
	private class DropDownItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView adapterview, View view, int i,
				long j) {
			itemClickListener.onItemClick(adapterview, view, i, j);
			if (dismissOnItemClick) {
				dismiss();
			}
		}
	}
}
