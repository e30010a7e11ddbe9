/*
 * Reads and writes string values in SharedPreferences. Each call uses the preferences supplied by
 * YQAdSdk.sdkConfig when that config and its preferences are non-null. Otherwise it uses a lazily
 * opened private "adSdkConfig" file. Because the choice is made on every call, values written
 * before the host supplies its own preferences stay in the fallback file and are not read
 * afterwards.
 */
package com.netease.yq.common.adsdk.tools.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.config.IYQAdSdkConfig;
import com.netease.yq.common.adsdk.tools.ContextHelper;

/**
 * SharedPreferences工具类
 */
public class PreferenceUtils {

    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            synchronized (PreferenceUtils.class) {
                if (preferences == null) {
                    // Uses the application context so the cached SharedPreferences does not hold
                    // on to an activity.
                    preferences = ContextHelper.getApplicationContext().getSharedPreferences("adSdkConfig", Context.MODE_PRIVATE);
                }
            }
        }
        return preferences;
    }

    public static String getPreferenceValue(String key, String defaultValue) {
        IYQAdSdkConfig config = YQAdSdk.sdkConfig;
        SharedPreferences p = null;
        if (config != null) {
            p = config.getSharedPreferences();
        }
        return (p == null ? getPreferences() : p).getString(key, defaultValue);
    }

    public static void setPreferenceValue(String key, String value) {
        IYQAdSdkConfig config = YQAdSdk.sdkConfig;
        SharedPreferences p = null;
        if (config != null) {
            p = config.getSharedPreferences();
        }
        (p == null ? getPreferences() : p).edit().putString(key, value).apply();
    }

}
