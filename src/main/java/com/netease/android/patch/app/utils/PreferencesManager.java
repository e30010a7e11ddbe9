/*
 * Reads the stored patch version from the private "tinker_server_config" preferences through the
 * static appContext, which callers must set first.
 */
package com.netease.android.patch.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manager which stores patch version configuration.
 */
public class PreferencesManager {
    public static Context appContext;
    public static boolean initialized = false;
    public static boolean useTestHost = false;

    public static String getPatchVersion() {
        // Two sentinels: "-1" when appContext is still null, and "0" when a context exists but no
        // "tinker_patch_version" has been saved.
        String st = "-1";
        if (appContext != null) {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("tinker_server_config", Context.MODE_PRIVATE);
            st = sharedPreferences.getString("tinker_patch_version", "0");
        }
        return st;
    }
}
