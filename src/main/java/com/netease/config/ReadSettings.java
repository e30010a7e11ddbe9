package com.netease.config;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.activity.PRISActivityBookSetting;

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

    /** The speech panel's slide selector position: the speech speed its onSelect stores. */
    public static int getSleepTimerIndex(Context context) {
        return PRISActivityBookSetting.getSpeechSpeed(context);
    }

    /** The chosen speech voice. */
    public static void saveSpeechOption(Context context, String voice) {
        PRISActivityBookSetting.setSpeechVoiceBaidu(context, voice);
    }

    /** The system navigation bar's height in pixels (0 when the system defines none). */
    public static int getNavigationBarHeight(boolean landscape) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(landscape ? "navigation_bar_height_landscape" : "navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
