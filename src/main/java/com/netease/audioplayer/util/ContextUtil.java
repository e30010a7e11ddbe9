package com.netease.audioplayer.util;

import android.content.Context;

/**
 * 播放器使用的应用上下文,由AudioPlayer.init设置
 */
public class ContextUtil {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
