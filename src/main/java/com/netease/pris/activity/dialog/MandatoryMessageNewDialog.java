/*
 * Shows a pushed message as an image popup centered over an anchor, dimming the screen with a mask
 * view added to the anchor's root when that root is a FrameLayout. setMessage must run before
 * show, because show returns without displaying anything when no popup image URL was captured.
 * Tapping the image opens the message's action as a category and tapping close only closes the
 * popup. Both taps record statistics, dismiss the popup and notify the OnActionListener. On
 * dismiss the mask is removed, and a separate event is tracked when the image was not tapped.
 */
package com.netease.pris.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.netease.pris.R;
import com.netease.pris.activity.view.UrlGifImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.util.ImageUtilNew;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 强推信息
 */
public class MandatoryMessageNewDialog implements View.OnClickListener {
    private PopupWindow popupWindow;
    Context context;
    UrlGifImageView gifImage;
    ImageView closeButton;
    UIPushMessage message;
    private String popupPicUrl;
    OnActionListener actionListener;
    View maskView;
    /**
     * Reset to false on each show and set to true only when the image is tapped; the dismiss
     * listener reads it to decide whether to track a plain close.
     */
    private boolean imageClicked;

    public MandatoryMessageNewDialog(Context context) {
        this.context = context;
        initView();
    }

    /**
     * 功能: 视图初始
     */
    private void initView() {
        popupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.mandatory_message_new_dialog, null);
        gifImage = (UrlGifImageView) v.findViewById(R.id.imageView_pic);
        gifImage.setOnClickListener(this);
        int designWidth = PhoneUtil.getScreenSize(context)[0];
        // The image is 560/750 of the screen width with a 300:280 height ratio; a 1080 px screen
        // gives 1080*560/750 = 806 px wide and 806*300/280 = 863 px high.
        designWidth = designWidth * 560 / 750;
        gifImage.getLayoutParams().width = designWidth;
        gifImage.getLayoutParams().height = designWidth * 300 / 280;
        closeButton = (ImageView) v.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        popupWindow.setContentView(v);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With a background drawable and outside touches enabled, a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;

    }

    public void setMessage(UIPushMessage message) {
        this.message = message;
        // The message must be non-null here. Only the URL captured at this point decides later
        // whether show displays anything.
        popupPicUrl = message.getPopupPicUrl();
    }

    /**
     * 功能: 显示强推弹框
     */
    public void show(final View anchor) {
        if (TextUtils.isEmpty(popupPicUrl)) {
            return;
        }
        imageClicked = false;
        popupWindow.setAnimationStyle(R.style.mandatory_message_dlg_animation);
        // The mask covers the whole root FrameLayout and fades in over 300 ms to dim the screen
        // behind the popup.
        if (anchor.getRootView() != null && anchor.getRootView() instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) anchor.getRootView();
            maskView = new View(context);
            frameLayout.addView(maskView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            maskView.startAnimation(animation);
            // 0x4c is an alpha of 76 out of 255, roughly 30% black.
            maskView.setBackgroundColor(0x4c000000);
        } else {
            // Without a FrameLayout root there is nowhere to add the mask, so the popup's own
            // content view is tinted instead.
            popupWindow.getContentView().setBackgroundColor(0x4c000000);
        }
        // The listener is set on every show because it must capture this anchor to find the root
        // again and remove the same mask.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MandatoryMessageNewDialog.this.popupWindow = null;
                if (anchor.getRootView() != null && anchor.getRootView() instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) anchor.getRootView();
                    frameLayout.removeView(maskView);
                }
                if (!imageClicked) {
                    MAStatistic.trackPoint("z-36");
                }
            }
        });
        if (!TextUtils.isEmpty(popupPicUrl)) {
            ImageUtilNew.loadGifImage(context, gifImage, popupPicUrl);
        }
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // Show statistics are recorded only after the popup is displayed, and only when a message
        // was set.
        if (message != null) {
            PrisStatistic.trackEvent(4211, message.getId());
            MAStatistic.trackPoint("z-14",new String[]{message.getId()});
            MAStatistic.trackPoint("z-72",new String[]{"10-dialogReportShow"});
        }
    }

    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_pic:
                if (message != null) {
                    PrisStatistic.trackEvent(4212, message.getId());
                    MAStatistic.trackPoint("z-35",new String[]{message.getId()});
                }
                openAction();
                // The flag is set before the popup is dismissed below, so the dismiss listener
                // already sees that the image was tapped.
                imageClicked = true;
                break;
            case R.id.iv_close:
                if (message != null) {
                    PrisStatistic.trackEvent(4213, message.getId());
                    MAStatistic.trackPoint("z-15", new String[]{message.getId()});
                }
                imageClicked = false;
                break;
        }
        // Both the image tap and the close tap end here, closing the popup and then notifying the
        // listener.
        popupWindow.dismiss();
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    private void openAction() {
        // The action string is parsed as JSON into a category and opened. When it is empty or
        // fails to parse, the message's own category is opened instead. The context must be an
        // Activity for the cast to succeed.
        if (!TextUtils.isEmpty(message.getAction())) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message.getAction());
                SubCenterCategory subCenterCategory = new SubCenterCategory(jsonObject);
                SubActionUtils.openCategory((Activity) context,
                        subCenterCategory, 11);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SubActionUtils.openCategory((Activity) context,
                message.getSubCenterCategory(), 11);
    }

    public interface OnActionListener {
        void onAction();
    }

}
