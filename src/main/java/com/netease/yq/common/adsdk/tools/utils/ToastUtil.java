package com.netease.yq.common.adsdk.tools.utils;

import android.widget.Toast;

import com.netease.yq.common.adsdk.tools.ContextHelper;

/**
 * Shows a short message to the user.
 */
public class ToastUtil {
    public static void show(String message) {
        UiUtils.runOnUiThread(() ->
                Toast.makeText(ContextHelper.getApplicationContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(String message) {
        show(message);
    }
}
