package com.netease.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.netease.activity.util.ContextUtil;

/**
 * The reader's own switches beside PRISActivityBookSetting: whether the screen brightness follows
 * the system (the brightness button of the reader menu; moving the slider turns it off), and the
 * automatic cloud sync of the settings screen ("system_setting_synchronous").
 */
public class ReadSettings {

    private static final String KEY_BRIGHTNESS_AUTO = "read_setting_brightness_follow_system";

    public static boolean isAutoBrightness(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_BRIGHTNESS_AUTO, true);
    }

    public static void setAutoBrightness(Context context, boolean auto) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_BRIGHTNESS_AUTO, auto).commit();
    }

    public static boolean isBrightnessFollowSystem() {
        return isAutoBrightness(ContextUtil.getContext());
    }

    public static void setAutoCloudSync(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(ContextUtil.getContext()).edit()
                .putBoolean("system_setting_synchronous", enabled).commit();
    }
}
