/*
 * Drop-down bookshelf menu offering local import, Wi-Fi transfer, book management and a switch
 * between two shelf display modes. show() refreshes the mode item, places the popup below an
 * anchor and fades the activity window to 70% alpha; restoreWindowAlpha puts it back. Each action
 * logs statistics, performs its navigation or setting change and closes the menu, except that
 * management is refused while the shelf is refreshing. The context must be an Activity, because
 * its window is captured for dimming.
 */
package com.netease.pris.activity.view;

import com.netease.bookshelf.config.BookShelfConfig;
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

import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.BookManagerActivity;
import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.pris.activity.view.anim.animation.ValueAnimator;
import com.netease.bookshelf.ui.BookShelfFragment;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.CommonUtil;

public class BookMenuPopWindow implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private View importLocalView;
    private View wifiTransferView;
    private View manageView;
    private View viewModeView;
    private TextView modeText;
    private ImageView modeIcon;

    public BookMenuPopWindow(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.book_menu_popwindow_layout, null);
        // The activity window and its attributes are kept so that dimWindow and restoreWindowAlpha
        // can change its alpha.
        this.window = ((Activity)context).getWindow();
        this.windowParams = window.getAttributes();
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set because older PopupWindow versions need one for outside
        // touches and back presses to dismiss the popup.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        popupWindow.setAnimationStyle(R.style.book_menu_popup_anim);

        importLocalView = layout.findViewById(R.id.import_book_view);
        wifiTransferView = layout.findViewById(R.id.wifi_transfer_view);
        manageView = layout.findViewById(R.id.manage_view);
        viewModeView = layout.findViewById(R.id.view_mode);

        modeText = (TextView)layout.findViewById(R.id.mode_text);
        modeIcon = (ImageView)layout.findViewById(R.id.mode_icon);

        importLocalView.setOnClickListener(this);
        // Tapping the layout's root, outside the items, closes the menu.
        layout.findViewById(com.netease.category.R.id.root).setOnClickListener(this);
        wifiTransferView.setOnClickListener(this);
        manageView.setOnClickListener(this);
        viewModeView.setOnClickListener(this);
        manageView.setOnClickListener(this);
    }

    private void updateViewMode() {
        // The item names the mode a tap switches to: in display mode 1 it offers cover mode,
        // otherwise list mode, matching the toggle in onClick.
        if(BookShelfConfig.getDisplayMode() == 1) {
            modeText.setText("书封模式");
            modeIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.ic_sub_menu_grid));
        }
        else {
            modeText.setText("列表模式");
            modeIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.ic_sub_menu_list));
        }
    }

    public interface OnMenuClickListener {
        void onModeSelected(int mode);
    }

    /**
     * Public field, also assigned by setOnMenuClickListener.
     */
    public OnMenuClickListener menuClickListener;

    @Override
    public void onClick(View v) {
        // Repeated fast taps on the same view are ignored so an action does not launch twice.
        if(CommonUtil.isFastDoubleClick(v)) {
            return;
        }

        int viewId = v.getId();
        if(viewId == R.id.import_book_view) {
            MAStatistic.trackImportLocalBook();
            BookShelfRouterUtil.openLocalBookImport(context);
            dismissMenu();
        }
        else if(viewId == R.id.wifi_transfer_view) {
            MAStatistic.trackWifiTransfer();
            MAStatistic.logEvent("b1-11", new String[0]);
            BookShelfRouterUtil.openNewWifiTransfer(context);
            dismissMenu();
        }
        else if(viewId == R.id.view_mode) {
            // Toggle: mode 1 becomes 2 and any other value becomes 1. The new value is saved
            // before the listener hears it.
            int mode = 1;
            if(BookShelfConfig.getDisplayMode() == 1) {
                //切换到书封模式
                MAStatistic.trackSwitchToCoverMode();
                MAStatistic.logEvent("b1-13", new String[]{"cover"});
                mode = 2;
            }
            else {
                MAStatistic.trackSwitchToListMode();
                MAStatistic.logEvent("b1-13", new String[]{"list"});
                MAStatistic.logEvent("b1-46", new String[0]);
            }
            BookShelfConfig.setDisplayMode(mode);
            if(menuClickListener != null) {
                menuClickListener.onModeSelected(mode);
            }
            dismissMenu();
        }
        else if(viewId == R.id.manage_view) {
            MAStatistic.trackBookManage();
            MAStatistic.logEvent("b1-12", new String[0]);
            // While the shelf is refreshing, management is refused with a toast and the menu stays
            // open.
            if(BookShelfFragment.refreshing) {
                ToastUtils.showToast(context, com.netease.category.R.string.shelf_is_refresh);
            }
            else {
                BookManagerActivity.launch(context);
                dismissMenu();
            }

        }
        else if(viewId == com.netease.category.R.id.root) {
            dismissMenu();
        }
    }

    private Window window;
    ValueAnimator animator = null;
    private WindowManager.LayoutParams windowParams;
    /**
     * Cancelling first stops a running dim animation from pushing alpha back below 1 after this
     * reset. This class does not call it on dismissal, so the owner has to, for example from the
     * listener given to setOnDismissListener.
     */
    public void restoreWindowAlpha() {
        if(animator != null && animator.isRunning()) {
            animator.cancel();
        }
        windowParams.alpha = 1f;
        window.setAttributes(windowParams);
    }

    public void dimWindow() {
        // Animates the activity window alpha from 1 to 0.7 over 300 ms, writing each frame's value
        // into windowParams and applying it. The animator is kept so restoreWindowAlpha can cancel
        // it.
        animator = ValueAnimator.ofFloat(new float[] { 1f, 0.7f });
        animator.setDuration(300);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                windowParams.alpha = (Float)animator.getAnimatedValue();
                window.setAttributes(windowParams);
            }
        });
    }

    public void show(View view, View parent) {
        updateViewMode();
        // From API 24 the popup is placed at an absolute y: the anchor's top in its window plus
        // its height, e.g. top 200 and height 120 give y 320. Earlier versions use showAsDropDown
        // with an x offset of 10 and a dimension resource as y offset.
        if(Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, location[1] + view.getHeight());
        }
        else {
            popupWindow.showAsDropDown(view, 10, context.getResources().getDimensionPixelSize(com.netease.category.R.dimen.popmenu_yoff));
        }

        // Focus and outside touch are set after showing, so update() is needed to apply them to
        // the open popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        dimWindow();

    }


    public void dismissMenu() {
        popupWindow.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        popupWindow.setOnDismissListener(dismissListener);
    }


    public boolean isShowing() {
        return popupWindow !=null ? popupWindow.isShowing() : false;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

}
