/*
 * Reads and writes reader settings in the default SharedPreferences, keeping every value, numbers
 * included, as a string under a fixed key. Each numeric getter returns a fixed default when the
 * key is missing or empty and otherwise parses the stored text with Integer.parseInt, so stored
 * text that is not a number makes it throw NumberFormatException. Each setter stores
 * String.valueOf of its argument and writes through PreferenceUtils.applyEditor. The voice getter
 * returns the stored string as it is, or "0" when unset.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.pris.util.PreferenceUtils;

/**
 * 系统设置读写
 * 
 */
public class PRISActivityBookSetting {

    /**
     * Uses "" as the default, so a missing key and a stored empty string both reach the default
     * branch in the callers.
     */
    private static String getStringSetting(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "");
    }

    private static void putStringSetting(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceUtils.applyEditor(prefs.edit().putString(key, value));
    }

    /**
     * 获取翻页模式设置
     */
    public static int getTurnPageMode(Context context) {
        // Default 2 when unset. For example, after setTurnPageMode(context, 1) stores "1", this
        // returns 1.
        final String setting = getStringSetting(context, "system_setting_turn_page");
        if (setting == null || setting.length() == 0) {
            return 2;
        }
        return Integer.parseInt(setting);
    }

    /**
     * 设置翻页模式
     */
    public static void setTurnPageMode(Context context, int turnPage) {
        putStringSetting(context, "system_setting_turn_page", String.valueOf(turnPage));
    }

    /**
     * 获取PDF阅读时的翻页模式设置
     */
    public static int getPdfTurnPageMode(Context context) {
        // Kept under its own key, separate from the general turn-page mode, with the same default
        // of 2.
        final String setting = getStringSetting(context, "system_setting_pdf_turn_page");
        if (setting == null || setting.length() == 0) {
            return 2;
        }
        return Integer.parseInt(setting);

    }

    /**
     * 设置PDF阅读时的翻页模式设置
     */
    public static void setPdfTurnPageMode(Context context, int turnPage) {
        putStringSetting(context, "system_setting_pdf_turn_page", String.valueOf(turnPage));
    }
    
    /**
     * 获取背景模式设置
     */
    public static int getBackground(Context context) {
        // Default 4 when unset.
        final String setting = getStringSetting(context, "system_setting_background");
        if (setting == null || setting.length() == 0) {
            return 4;
        }
        return Integer.parseInt(setting);
    }

    /**
     * 设置背景模式
     */
    public static void setBackground(Context context, int background) {
        putStringSetting(context, "system_setting_background", String.valueOf(background));
    }

    /**
     * 获取高亮强度
     */
    public static int getHighLight(Context context) {
        // Default 100 when unset.
        final String setting = getStringSetting(context, "system_setting_high_light_new");
        if (setting == null || setting.length() == 0) {
            return 100;
        }
        return Integer.parseInt(setting);
    }

    /**
     * 设置高亮强度
     */
    public static void setHighLight(Context context, int highLight) {
        putStringSetting(context, "system_setting_high_light_new", String.valueOf(highLight));
    }

    /**
     * 获取字体大小
     */
    public static int getFontSize(Context context) {
        // Default 3 when unset.
        final String setting = getStringSetting(context, "system_setting_font_size");
        if (setting == null || setting.length() == 0) {
            return 3;
        }
        return Integer.parseInt(setting);
    }

    /**
     * 设置字体大小
     */
    public static void setFontSize(Context context, int fontSize) {
        putStringSetting(context, "system_setting_font_size", String.valueOf(fontSize));
    }
    
    /**
     * 获取语音速率
     */
    public static int getSpeechSpeed(Context context) {
        // Default 2 when unset.
        final String setting = getStringSetting(context, "system_setting_speech_speed");
        if (setting == null || setting.length() == 0) {
            return 2;
        }
        return Integer.parseInt(setting);
    }
    
    /**
     * 设置语音速率
     */
    public static void setSpeechSpeed(Context context, int speed) {
        putStringSetting(context, "system_setting_speech_speed", String.valueOf(speed));
    }

    /**
     * 获取百度语音音色
     */
    public static String getSpeechVoiceBaidu(Context context) {
        // The value is not parsed, so any stored non-empty text is returned as it is; only an
        // unset or empty value gives "0".
        final String setting = getStringSetting(context, "system_setting_speech_voice_baidu");
        if (setting == null || setting.length() == 0) {
            return "0";
        }
        return setting;
    }

    /**
     * 设置百度语音音色
     */
    public static void setSpeechVoiceBaidu(Context context, String value) {
        putStringSetting(context, "system_setting_speech_voice_baidu", value);
    }
}
