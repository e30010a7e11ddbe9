/*
 * Base for popup menus whose content layout is inflated into a full-size frame, and a tap on that
 * frame outside the content dismisses the popup. showPopup builds a new PopupWindow on each call
 * and shows it either at a gravity or as a drop-down, adding a fading dim mask to the anchor's
 * root view. Dismissing removes the mask and notifies the listener. Subclasses supply the content
 * callback and the animation style.
 */
package com.netease.library.ui.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.netease.pris.base.R;

public abstract class BasePopupMenu implements View.OnClickListener {

    protected Context context;
    protected View maskView;
    private OnDismissListener dismissListener;
    protected PopupWindow popupWindow;
    protected int layoutResId;
    protected int gravity;
    protected boolean focusable;

    protected FrameLayout rootLayout = null;
    protected boolean maskAdded = false;

    /**
     * initView runs inside this constructor, so onContentInflated reaches a subclass before the
     * subclass's own field initializers have run; focusable is assigned afterwards because only
     * showPopup reads it.
     */
    public BasePopupMenu(Context context, int layoutResId, int gravity, boolean focusable) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.gravity = gravity;
        initView();
        this.focusable = focusable;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void initView() {
        rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.ppw_menu_base, null);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // A zero layoutResId leaves the frame empty and skips onContentInflated.
        if (layoutResId != 0) {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            if (view != null) {
                rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                onContentInflated(view);
            }
        }
    }

    protected abstract void onContentInflated(View view);

    protected abstract int getAnimationStyle();

    /**
     * Shows the popup at the constructor's gravity with no horizontal offset and the given
     * vertical offset.
     */
    public void show(View anchor, int width, int height, int yoff) {
        showPopup(anchor, width, height, 0, yoff, false);
    }

    protected void showPopup(final View anchor, int width, int height, int x, int y, boolean dropDown) {
        // Any failure while building or showing is swallowed, which leaves the menu unshown with
        // no error.
        try {
            int transparent = 0x01000000;
            popupWindow = new PopupWindow(rootLayout, width, height);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(focusable);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                    // Removes the mask from the root view of the anchor captured by this call.
                    View rootView = anchor.getRootView();
                    if (rootView != null && rootView instanceof FrameLayout) {
                        ((FrameLayout) anchor.getRootView()).removeView(maskView);
                    }
                }
            });

            int animationStyle = getAnimationStyle();
            // Only a positive style id is set; zero keeps the PopupWindow's default animation.
            if (animationStyle > 0) {
                popupWindow.setAnimationStyle(animationStyle);
            }
            if (dropDown) {
                popupWindow.showAsDropDown(anchor, x, y);
            } else {
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindow.showAtLocation(anchor, gravity, x, y);
            }
            // Unless a subclass has set maskAdded, a full-screen mask is added over the anchor's
            // window. It is dark and translucent for gravity popups, nearly transparent for
            // drop-downs, and fades in over 300 ms. If the root view is not a FrameLayout, the
            // popup's own frame takes that color instead.
            if (!maskAdded) {
                View rootView = anchor.getRootView();
                if (rootView != null && rootView instanceof FrameLayout) {
                    FrameLayout rootView1 = (FrameLayout) anchor.getRootView();
                    maskView = new View(context);
                    rootView1.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    maskView.setBackgroundColor(dropDown ? transparent : 0x99000000);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(300);
                    maskView.startAnimation(alphaAnimation);
                } else {
                    rootLayout.setBackgroundColor(dropDown ? transparent : 0x99000000);
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismissing fires the listener set in showPopup, so the caller's OnDismissListener runs and
     * the mask is removed.
     */
    public void dismiss() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stops taps on the surrounding frame from dismissing the popup.
     */
    public void disableClick() {
        rootLayout.setOnClickListener(null);
        rootLayout.setClickable(false);
    }

    @Override
    public void onClick(View view) {
    }

    public interface OnDismissListener {

        void onDismiss();
    }
}
