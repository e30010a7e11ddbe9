package com.netease.pms.util;

import android.content.Context;

/**
 * The application context that PluginSdk.init hands in.
 */
public class ContextUtil {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
