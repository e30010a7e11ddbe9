package com.netease.yq.common.adsdk.tools.utils;

import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * Colours the navigation bar of a window.
 */
public class AdNavigationBarUtil {
    /** colorRes is a colour resource; lightButtons asks for dark buttons on a light bar. */
    public static void setNavigationBarColor(Window window, int colorRes, boolean lightButtons) {
        window.setNavigationBarColor(ContextCompat.getColor(window.getContext(), colorRes));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightButtons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
