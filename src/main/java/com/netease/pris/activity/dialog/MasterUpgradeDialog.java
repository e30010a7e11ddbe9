/*
 * Shows a popup announcing a user's new master level, with an avatar, a description split over two
 * lines, a level badge and one button that closes the popup. All colors and drawables come from
 * the current skin through SkinManager. Views are inflated from the application context,
 * bindPromptInfo fills them, and show adds a dimming mask to the anchor's root FrameLayout when
 * the root is one. The dismiss listener removes that mask and clears the popup reference.
 */
package com.netease.pris.activity.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.util.ImageUtilNew;

/**
 * 功能: 用户升级弹出提示信息
 */
public class MasterUpgradeDialog implements View.OnClickListener {
    /**
     * Badge drawables for levels 1 to 10, read at index level - 1.
     */
    private static final int[] levelIcons = {
            R.drawable.dashi_tag_1, R.drawable.dashi_tag_2,
            R.drawable.dashi_tag_3, R.drawable.dashi_tag_4,
            R.drawable.dashi_tag_5, R.drawable.dashi_tag_6,
            R.drawable.dashi_tag_7, R.drawable.dashi_tag_8,
            R.drawable.dashi_tag_9, R.drawable.dashi_tag_10
    };
    private PopupWindow popupWindow;
    private Context context;
    private UrlImageView avatar;
    private ImageView levelIcon;
    private TextView promptText;
    private Button button;
    /**
     * 功能: 背景阴影
     */
    private View maskView;

    public MasterUpgradeDialog() {
        init();
    }

    private void init() {
        // The application context, not an Activity, inflates the layout and resolves skin
        // resources and the mask view.
        context = PrisAppLike.getApp();
        popupWindow = new PopupWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.toast_master_prompt, null);
        avatar = (UrlImageView) view.findViewById(R.id.prompt_avatar);
        levelIcon = (ImageView) view.findViewById(R.id.prompt_level);
        promptText = (TextView) view.findViewById(R.id.prompt_txt);
        button = (Button) view.findViewById(R.id.prompt_btn);

        view.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.dashi_pop_bg));
        promptText.setTextColor(SkinManager.getInstance(context).getColor(R.color.self_fragment_master_prompt_txt_color));
        button.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.dashi_pop_btn));
        button.setTextColor(SkinManager.getInstance(context).getColor(R.color.self_fragment_master_prompt_btn_txt_color));
        button.setOnClickListener(this);

        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mandatory_message_dlg_animation);
        // Focusable with a background drawable, so the popup takes key events and the back key can
        // close it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    /**
     * 功能: 绑定提示信息
     */
    public void bindPromptInfo(AppLevelPromptInfo info) {
        // The avatar is requested as a square of the home icon width, in pixels.
        int size = context.getResources().getDimensionPixelSize(R.dimen.home_pro_icon_width);
        ImageUtilNew.loadImage(ContextUtil.getContext(), avatar, info.getImage(), size, size);

        String txt = info.getDescription();
        StringBuilder builder = new StringBuilder();

        // A description of at least 9 characters is split: the first 9
        // characters form line one and the rest line two, e.g. "abcdefghijkl" becomes "abcdefghi"
        // and "jkl". A shorter one is shown on one line, and a missing one as empty text.
        if (txt == null) {
            txt = "";
        }
        if (txt.length() >= 9) {
            builder.append(txt.substring(0, 9)).append("\n").append(txt.substring(9));
        } else {
            builder.append(txt);
        }
        promptText.setText(builder.toString());

        // Only levels 1 to 10 change the badge; for example level 3 uses dashi_tag_3 at index 2,
        // and any other level leaves the current badge as it is.
        int level = info.getMasterLevel();
        if (level > 0 && level <= 10) {
            levelIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(levelIcons[level - 1]));
        }
    }

    /**
     * 功能: 弹框显示
     */
    public void show(final View anchor) {
        // The mask fills the root FrameLayout and fades in over 300 ms with about 30% black;
        // without such a root the popup content is tinted instead.
        if (anchor.getRootView() != null && anchor.getRootView() instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) anchor.getRootView();
            maskView = new View(context);
            frameLayout.addView(maskView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            maskView.startAnimation(animation);
            maskView.setBackgroundColor(0x4c000000);
        } else {
            popupWindow.getContentView().setBackgroundColor(0x4c000000);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The reference is cleared on dismiss, which is why onClick checks it for null.
                MasterUpgradeDialog.this.popupWindow = null;
                if (anchor.getRootView() != null && anchor.getRootView() instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) anchor.getRootView();
                    frameLayout.removeView(maskView);
                }
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The button closes the popup only while it is still held; after a dismiss the reference
        // is null and the tap does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
