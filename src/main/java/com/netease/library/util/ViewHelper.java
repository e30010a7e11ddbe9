package com.netease.library.util;

import android.view.View;

/**
 * Prepares a view that draws its own shadow: shadows are drawn in a software layer.
 */
public class ViewHelper {

    public static void attach(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
