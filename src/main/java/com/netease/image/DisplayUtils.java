package com.netease.image;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
