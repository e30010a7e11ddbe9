package com.netease.library.util;

import android.content.Context;

import com.netease.activity.util.ContextUtil;

/**
 * The skin in use: the package name of the skin's resources, the app's own package by default.
 */
public class ConfigUtil {

    private static final String PREF_NAME = "library_config";

    public static String getSkin() {
        Context context = ContextUtil.getContext();
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString("skin", context.getPackageName());
    }

    public static void setSkin(String skin) {
        ContextUtil.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString("skin", skin).apply();
    }
}
