package com.netease.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.util.PreferenceUtils;

/**
 * The reader's settings: brightness mode, the speech selectors (kept by PRISActivityBookSetting)
 * and the system navigation bar height.
 */
public class ReadSettings {

    /** Brightness follows the system (screenBrightness -1) unless the reader's slider was used. */
    public static boolean isAutoBrightness(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("system_setting_auto_brightness", true);
    }

    public static void setAutoBrightness(Context context, boolean auto) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceUtils.applyEditor(prefs.edit().putBoolean("system_setting_auto_brightness", auto));
    }

    public static boolean isBrightnessFollowSystem() {
        return isAutoBrightness(ContextUtil.getContext());
    }

    /** The speech panel's slide selector position: the stored speech speed. */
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
