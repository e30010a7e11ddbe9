/*
 * Shows a full-width drop-down menu for the bookshelf with four actions: local import, Wi-Fi
 * transfer, batch management and a display-mode toggle. A caller calls showAt, which refreshes the
 * toggle's label from BookShelfConfig, places the popup under the anchor and starts dimming the
 * host Activity's window. Taps then come back through onClick, which records a statistic, runs the
 * action and in most cases dismisses. Nothing in the class undoes the dim on dismissal, so the
 * caller must call resetAlpha, for example from the listener given to setOnDismissListener. Mode
 * changes are only reported through OnMenuClickListener, and the class itself never writes the
 * mode.
 */
package com.netease.bookshelf.ui.menu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.bookshelf.R;
import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.bookshelf.ui.BookShelfFragment;
import com.netease.bookshelf.ui.manage.BookManagerActivity;
import com.netease.pris.util.CommonUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.statistic.MAStatistic;

/**
 * 书架module的下拉菜单
 *
 */
public class BookMenuPopWindow implements View.OnClickListener {
	
	private Context context;
	private PopupWindow popupWindow;
	private View importLocalView;
	private View wifiFileView;
	private View batchManagerView;
	private View shelfModelView;
	private TextView shelfModelNameText;
	private ImageView shelfModelImage;
	/**
	 * Host Activity window and its attributes object. The dim animation and resetAlpha both change
	 * this one params object and push it back with setAttributes.
	 */
	private Window window;
	private WindowManager.LayoutParams windowParams;

	/**
	 * Receives the mode the shelf should switch to. It may stay null, and then the toggle only
	 * closes the menu.
	 */
	public OnMenuClickListener menuClickListener;
	/**
	 * Holds the most recent dim animator so resetAlpha can cancel it while it is running.
	 */
	ValueAnimator alphaAnimator = null;

	public BookMenuPopWindow(Context context) {
		this.context = context;
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.bookshelf_module_menu_book_add, null);
		// Requires an Activity context; any other Context makes this cast throw
		// ClassCastException.
		window = ((Activity) context).getWindow();
		windowParams = window.getAttributes();
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		popupWindow.setAnimationStyle(R.style.DropDownAnimationForPopupWindow);
		importLocalView = popupWindowView.findViewById(R.id.ll_import_local);
		wifiFileView = popupWindowView.findViewById(R.id.ll_wifi_file);
		batchManagerView = popupWindowView.findViewById(R.id.ll_batch_manager);
		shelfModelView = popupWindowView.findViewById(R.id.ll_shelf_model);
		shelfModelNameText = (TextView)popupWindowView.findViewById(R.id.tv_shelf_model_name);
		shelfModelImage = (ImageView)popupWindowView.findViewById(R.id.tv_shelf_model_image);

		importLocalView.setOnClickListener(this);
		popupWindowView.findViewById(R.id.root).setOnClickListener(this);
		wifiFileView.setOnClickListener(this);
		batchManagerView.setOnClickListener(this);
		shelfModelView.setOnClickListener(this);
		batchManagerView.setOnClickListener(this);
	}

	/**
	 * Makes the toggle row match the current mode: mode 1 shows the grid icon and its label, and
	 * any other value shows the list icon. It runs on each showAt, so the label reflects changes
	 * made while the menu was hidden.
	 */
	private void updateShelfModelView() {
		if (BookShelfConfig.getDisplayMode() == 1) {
			shelfModelNameText.setText("书封模式");
			shelfModelImage.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.ic_sub_menu_grid));
		} else {
			shelfModelNameText.setText("列表模式");
			shelfModelImage.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.ic_sub_menu_list));
		}
	}

	@Override
	public void onClick(final View v) {
		// Ignores rapid repeat taps on the same view so that an action such as opening a screen
		// does not run twice.
		if (CommonUtil.isFastDoubleClick(v)) {
			return;
		}
		int id = v.getId();
		if (id == R.id.ll_import_local) {
			MAStatistic.trackImportLocalClick();
			BookShelfRouterUtil.openLocalBookImport(context);
			dismissPopup();

		}else if (id == R.id.ll_wifi_file) {
			MAStatistic.trackPoint("b1-11");
			BookShelfRouterUtil.openNewWifiTransfer(context);
			dismissPopup();
		}else if (id == R.id.ll_shelf_model ) {
			// The reported mode is the opposite of the current one: a current mode of 1 yields 0,
			// and anything else yields 1.
			int shelfModel;
			if (BookShelfConfig.getDisplayMode() == 1) {
				MAStatistic.trackPoint("b1-13", "cover");
				shelfModel = 0;
			} else {
				MAStatistic.trackPoint("b1-13", "list");
				MAStatistic.trackPoint("b1-46");
				shelfModel = 1;
			}
			if (menuClickListener != null) menuClickListener.onMenuClick(shelfModel);
			dismissPopup();

		}else if (id == R.id.ll_batch_manager) {
			MAStatistic.trackPoint("b1-12");
			// While the shelf is refreshing, the tap is only counted: the manager screen does not
			// open and the menu stays up.
			if (!BookShelfFragment.refreshing) {
				BookManagerActivity.launch(context);
				dismissPopup();
			}
		}else if (id == R.id.root) {
			// Taps on the popup root outside the item rows close the menu.
			dismissPopup();
		}
	}

	/**
	 * Cancels any running dim first so a later frame cannot dim the window again, then restores
	 * full opacity.
	 */
	public void resetAlpha() {
		if (alphaAnimator != null && alphaAnimator.isRunning()) {
			alphaAnimator.cancel();
		}
		windowParams.alpha = 1;
		window.setAttributes(windowParams);
	}

	public void startDimAnimation() {
		// Animates the window alpha from 1 down to 0.7 over 300 ms. Each frame copies the value
		// into windowParams and applies it.
		alphaAnimator = ValueAnimator.ofFloat(1, 0.7f);
		alphaAnimator.setDuration(300);
		alphaAnimator.start();
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				windowParams.alpha = (float) animation.getAnimatedValue();
				window.setAttributes(windowParams);
			}
		});
	}
	
	/**始终显示在anchor的sub menu
	 * @param anchor
	 */
	public void showAt(View anchor, View decorView) {
		updateShelfModelView();
		// From API 24 the popup is placed by absolute window coordinates at x=0, with y set to the
		// anchor's top plus its height. An anchor at y=120 with height 48 puts the menu at y=168,
		// flush below it. Older versions use a drop-down with a 10 px x offset and the
		// popmenu_yoff dimension as the y offset.
		if (Build.VERSION.SDK_INT >= 24) {
			int[] pos = new int[2];
			anchor.getLocationInWindow(pos);
			popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, pos[1] + anchor.getHeight());
		} else {
			popupWindow.showAsDropDown(anchor, 10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		}

		// These flags are set after the popup is shown, so update() is needed to apply them to the
		// window already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		startDimAnimation();
	}
	
	public void dismissPopup() {
		popupWindow.dismiss();
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
	
	public boolean isShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	public void setMenuClickListener(OnMenuClickListener listener) {
		menuClickListener = listener;
	}

	public interface OnMenuClickListener{
		void onMenuClick(int shelfModel);
	}
}
