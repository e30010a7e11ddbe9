/*
 * Shows the book operation menu as a full-screen, focusable popup at the bottom centre of
 * parentView, listing the operations for one shelf item through a BookOperateAdapter. The adapter
 * is built in the constructor, and setShelfModel, setOperateListener and setParentView pass their
 * values on to it. The list stays empty until setShelfModel has been called. Taps on the outer
 * layout close the popup. showWithOverlay can also add a dimming view over parentView that fades
 * in, closes the popup when tapped and is removed again on dismissal.
 */
package com.netease.bookshelf.ui.operate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.view.LimitRoundCornerListView;

/**
 * 书籍操作菜单
 */
public class BookOperatePopWindow extends PopupWindow implements View.OnClickListener{
	
	private Context context;
	protected ViewGroup parentView;
	private Window window;
	private WindowManager.LayoutParams windowParams;
	private ValueAnimator animator = null;
	private ShelfModel model;
	private View contentView;

	private BookOperateAdapter adapter;
	private OnBookOperateListener operateListener;
	private boolean withOverlay;
	
	/**
	 * parentView supplies the context and is the view the popup is shown against; window is the
	 * host window whose attributes are read here.
	 */
	public BookOperatePopWindow(ViewGroup parentView, Window window) {
		this.context = parentView.getContext();
		this.window = window;
		windowParams = window.getAttributes();
		this.parentView = parentView;
		// Covers the whole screen so the outer layout can catch taps around the menu.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		setFocusable(true);
		// Outside touches are not used for dismissal; the full-screen outer layout handles that
		// instead.
		setOutsideTouchable(false);
		setAnimationStyle(R.style.AnimationPopup);
		contentView = createContentView();
		setContentView(contentView);
		contentView.findViewById(R.id.book_operate_window_layout).setOnClickListener(this);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		update();
		
		initList();
	}
	
	private void initList() {
		LimitRoundCornerListView list = (LimitRoundCornerListView) contentView.findViewById(R.id.operate_listv);
		list.setListViewHeight(1200);
		// The adapter keeps a reference back to this window so a tap on a row can dismiss it.
		adapter = new BookOperateAdapter(context, parentView, BookOperatePopWindow.this);
		list.setAdapter(adapter);
		// makes the content clickable so taps on it don't dismiss the window
		contentView.findViewById(R.id.view_content).setOnClickListener(null);

	}
	
	public void setParentView(ViewGroup parent) {
		this.parentView = parent;
		if (adapter != null) {
			adapter.setParentView(this.parentView);
		}
	}
	
	public void setShelfModel(ShelfModel shelf) {
		this.model = shelf;
		// notifyDataSetChanged makes the list redraw with the operations of the new model.
		adapter.setShelfModel(model);
		adapter.notifyDataSetChanged();
	}
	
	protected View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.bookshelf_module_operate_menu, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The outer layout fills the popup, so a tap anywhere outside the content closes it.
		if (id == R.id.book_operate_window_layout) {
			dismiss();

		} else if (id == R.id.iv_close) {
			dismiss();

		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	public void showWithOverlay(boolean withOverlay) {
		this.withOverlay = withOverlay;
		try {
			// Each call creates a new overlay view; when withOverlay is false, it is never
			// attached.
			final View overlayView = new View(context);
			showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (withOverlay) {
				// Replaces any dismiss listener set earlier, so the overlay is removed from
				// parentView whenever the popup closes.
				setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						parentView.removeView(overlayView);
					}
				});
				overlayView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				// The overlay is added after the popup is shown and sized to fill parentView, so
				// it dims the content under the menu.
				parentView.addView(overlayView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// ARGB black with alpha 0x99 (153 of 255), faded in from fully transparent over
				// 300 ms.
				overlayView.setBackgroundColor(0x99000000);
				Animation anim = new AlphaAnimation(0f, 1f);
				anim.setDuration(300);
				overlayView.startAnimation(anim);
			}
		} catch (Exception e) {
			// Any exception from showing the popup or attaching the overlay is printed and
			// swallowed, so the caller gets no error.
			e.printStackTrace();
		}
	}

	/**
	 * The adapter, not this class, calls the listener when a row is tapped.
	 */
	public void setOperateListener(OnBookOperateListener list) {
		this.operateListener = list;
		if (adapter != null) {
			adapter.setOperateListener(list);
		}
	}
}
