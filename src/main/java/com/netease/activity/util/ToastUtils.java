/*
 * Shows short on-screen messages in several forms. The text variants all end in
 * showTextAtPosition, filling in defaults on the way: short duration, bottom-centered gravity, and
 * a y offset from a dimension resource, with resource ids turned into strings first. That method
 * keeps one shared text toast in a static field and cancels the previous one before showing a new
 * one built on the application object, so rapid calls replace messages instead of queueing them.
 * The two-line, reward and cover-video variants inflate their own layouts into new Toast objects
 * that are not stored, so cancelAll does not reach them.
 */
package com.netease.activity.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.social.data.AppPromptInfo;

/**
 * Toast工具类
 */
public class ToastUtils {
    /**
     * The single text toast this class currently holds; it is replaced on every showTextAtPosition
     * call.
     */
    private static Toast textToast = null;
    private static Toast customToast = null;

    public static void cancelAll() {
        // Cancels and forgets each held toast, so the next call builds a new one.
        if (textToast != null) {
            textToast.cancel();
            textToast = null;
        }
        if (customToast != null) {
            customToast.cancel();
            customToast = null;
        }
    }

    public static void showToast(Context context, int toastId) {
        showToastWithDuration(context, toastId, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String text) {
        showTextWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithBottomOffset(Context context, int toastId,
                                                 boolean onLandscape, int bottomOffset) {
        // The caller's bottom offset is used only inside LoginCollectionActivity and only when it
        // is positive; everywhere else the default bottom-center position applies.
        if (context instanceof LoginCollectionActivity && bottomOffset > 0) {
            showToastAtPosition(context, toastId, Toast.LENGTH_SHORT,
                    Gravity.BOTTOM, 0, bottomOffset);
        } else {
            showToastWithDuration(context, toastId, Toast.LENGTH_SHORT);
        }
    }

    public static void showTextWithBottomOffset(Context context, String text,
                                                boolean onLandscape, int bottomOffset) {
        if (context instanceof LoginCollectionActivity && bottomOffset > 0) {
            showTextAtPosition(context, text, Toast.LENGTH_SHORT,
                    Gravity.BOTTOM, 0, bottomOffset);
        } else {
            showTextWithDuration(context, text, Toast.LENGTH_SHORT);
        }
    }

    public static void showToastWithDuration(Context context, int toastId,
                                             int duration) {
        showToastWithGravity(context, toastId, duration,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void showTextWithDuration(Context context, String text,
                                            int duration) {
        showTextWithGravity(context, text, duration,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void showToastWithGravity(Context context, int toastId,
                                            int duration, int gravity) {
        // The string is resolved with the caller's context before the shared path, so an invalid
        // id throws here, outside the catch in showTextAtPosition.
        showTextWithGravity(context, context.getString(toastId), duration,
                gravity);
    }

    public static void showTextWithGravity(Context context, String text,
                                           int duration, int gravity) {
        // The default vertical offset comes from the toast_y_offset dimension, in pixels.
        showTextAtPosition(context, text, duration, gravity, 0, context
                .getResources().getDimensionPixelSize(R.dimen.toast_y_offset));
    }

    public static void showToastAtPosition(Context context, int toastId,
                                           int duration, int gravity, int offsetX, int offsetY) {
        showTextAtPosition(context, context.getString(toastId), duration,
                gravity, offsetX, offsetY);
    }

    public static void showTextAtPosition(Context context, String text,
                                          int duration, int gravity, int offsetX, int offsetY) {
        try {
            // Both branches create a new toast. Cancelling the old one first keeps only the latest
            // message on screen, and building it on the application object keeps it apart from the
            // calling activity's lifetime.
            if (textToast == null) {
                textToast = Toast.makeText(PrisAppLike.getApp(),
                        "", duration);
            } else {
                textToast.cancel();
                textToast = Toast.makeText(PrisAppLike.getApp(),
                        "", duration);
            }
            // Text, duration and gravity are set after creation, overwriting the values given to
            // makeText.
            textToast.setText(text);
            textToast.setDuration(duration);
            textToast.setGravity(gravity, offsetX, offsetY);
            textToast.show();
        } catch (Exception e) {
            // Failures while building or showing the toast are printed and swallowed.
            e.printStackTrace();
        }
    }

    // 显示两行文本的自定义Toast，只有一行有内容时显示普通Toast
    public static void showTwoLineToast(Context context, String desc, String info) {
        // If both strings are empty, nothing is shown. If exactly one is non-empty, it falls back
        // to the plain shared text toast. Only when both are present is the two-line layout used.
        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(info)) {
            return;
        } else if (TextUtils.isEmpty(desc) && !TextUtils.isEmpty(info)) {
            showText(context, info);
        } else if (!TextUtils.isEmpty(desc) && TextUtils.isEmpty(info)) {
            showText(context, desc);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.custom_two_line_toast, null);

            TextView tv_desc = layout.findViewById(R.id.textView_desc);
            TextView tv_info = layout.findViewById(R.id.textView_info);

            tv_desc.setText(desc);
            tv_info.setText(info);

            // This toast is built on the caller's context and not stored, so cancelAll cannot
            // cancel it.
            Toast toast = new Toast(context);

            toast.setGravity(Gravity.BOTTOM, 0, PrisAppLike.getApp().getResources().getDimensionPixelSize(
                    R.dimen.custom_prompt_toast_margin_bottom));

            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    // 显示奖励toast
    public static void showPromptToast(Context context, AppPromptInfo payInfo) {
        // Nothing is shown when the info is null, or when it has no title and neither a positive
        // point value nor a positive exp value.
        if (payInfo == null
                || (TextUtils.isEmpty(payInfo.getTitle()) && payInfo.getPoint() <= 0 && payInfo
                .getExp() <= 0)) {
            return;
        }

        Application application = PrisAppLike.getApp();
        // 两个都无数值，则直接显示文本
        if (payInfo.getPoint() <= 0 && payInfo.getExp() <= 0) {
            // Title only: shown as plain text through the shared toast.
            showText(application, payInfo.getTitle());
        } else {
            LayoutInflater inflater = LayoutInflater.from(application);
            View layout = inflater.inflate(
                    R.layout.custom_prompt_toast_layout, null);
            View pointPanel = layout.findViewById(R.id.pointPanel);
            View expPanel = layout.findViewById(R.id.expPanel);
            TextView tv_title = layout.findViewById(R.id.toast_title);
            TextView tv_point = layout.findViewById(R.id.toast_point);
            TextView tv_exp = layout.findViewById(R.id.toast_exp);
            tv_title.setText(payInfo.getTitle());
            // Each panel is shown only for a positive value, prefixed with a plus sign, so a point
            // value of 5 shows +5.
            if (payInfo.getPoint() > 0) {
                tv_point.setText("+" + payInfo.getPoint());
                pointPanel.setVisibility(View.VISIBLE);
            } else {
                pointPanel.setVisibility(View.GONE);
            }
            if (payInfo.getExp() > 0) {
                tv_exp.setText("+" + payInfo.getExp());
                // When only the exp value is shown, its panel's padding is set to zero.
                if (pointPanel.getVisibility() != View.VISIBLE) {
                    expPanel.setPadding(0, 0, 0, 0);
                }
                expPanel.setVisibility(View.VISIBLE);
            } else {
                expPanel.setVisibility(View.GONE);
            }

            Toast toast = new Toast(application);

            toast.setGravity(Gravity.BOTTOM, 0, PrisAppLike.getApp().getResources().getDimensionPixelSize(
                    R.dimen.custom_prompt_toast_margin_bottom));

            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * 显示封面视频提示Toast
     */
    public static void showCoverVideoToast(int resId, int textResId, int gravity, int xOffset, int yOffset) {
        // Background and text come from the given resource ids, and the caller sets gravity and
        // offsets; the toast uses the long duration and is not kept for cancelAll.
        Application application = PrisAppLike.getApp();
        LayoutInflater inflater = LayoutInflater.from(application);
        View layout = inflater.inflate(R.layout.custom_cover_video_toast, null);
        TextView tv_content = layout.findViewById(R.id.toast_content);
        layout.setBackgroundResource(resId);
        tv_content.setText(textResId);

        Toast toast = new Toast(application);

        toast.setGravity(gravity, xOffset, yOffset);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
