package com.netease.activity.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.netease.pris.util.AndroidUtil;

/**
 * On Xiaomi phones a window with a translucent status bar or in full screen is not resized for the
 * soft keyboard, so the input fields stay under it. adjustActivity sizes the content view to the
 * visible part of the window at every layout.
 */
public class XiaoMiUtil {

    public static void adjustActivity(Activity activity) {
        if (activity == null || !(AndroidUtil.isXiaomi() || AndroidUtil.isMiui())
                || !(AndroidUtil.isTranslucentStatusEnabled(activity) || AndroidUtil.isFullScreenEnabled(activity))) {
            return;
        }
        final View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int height = r.bottom - r.top;
                if (height != lastHeight) {
                    lastHeight = height;
                    content.getLayoutParams().height = height;
                    content.requestLayout();
                }
            }
        });
    }
}
