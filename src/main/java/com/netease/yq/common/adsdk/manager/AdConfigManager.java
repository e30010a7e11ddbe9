package com.netease.yq.common.adsdk.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.yq.common.adsdk.model.AdNegativeFeedbackInfo;
import com.netease.yq.common.adsdk.tools.gson.JsonHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.preference.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad configuration the ad server sends (ServerAdFetcher saves it here): the splash settings
 * of the STARTUP location (how long a splash ad shows and how its countdown looks), the DSP icons,
 * the preload, permission and negative-feedback settings and the click monitor switch. The splash
 * settings are read under several names; they lead to the same values.
 */
public class AdConfigManager {
    private static final String KEY_LOCATIONS = "yq_ad_locations_config";
    private static final String KEY_DSP_ICONS = "yq_ad_dsp_icons";
    private static final String KEY_PRELOAD = "yq_ad_preload_config";
    private static final String KEY_PERMISSION = "yq_ad_permission_config";
    private static final String KEY_NEGATIVE_FEEDBACK = "yq_ad_negative_feedback_config";
    private static final String KEY_CLICK_MONITOR = "yq_ad_click_monitor_switch";

    /** Milliseconds a splash ad shows when the server names no duration. */
    static final int DEFAULT_SPLASH_MILLIS = 5000;

    private static final AdConfigManager INSTANCE = new AdConfigManager();

    /** The same manager for the callers that read it as a field. */
    public static final AdConfigManager instance = INSTANCE;

    private static boolean adClickMonitorSwitch;
    private static boolean adClickMonitorSwitchSet;

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public static void saveLocationsConfig(String locations) {
        PreferenceUtils.setPreferenceValue(KEY_LOCATIONS, locations);
    }

    public static void saveDspIcons(String dspIcons) {
        PreferenceUtils.setPreferenceValue(KEY_DSP_ICONS, dspIcons);
    }

    public static void savePreloadConfig(String preloadConfig) {
        PreferenceUtils.setPreferenceValue(KEY_PRELOAD, preloadConfig);
    }

    public static void savePermissionConfig(String permissionConfig) {
        PreferenceUtils.setPreferenceValue(KEY_PERMISSION, permissionConfig);
    }

    /** Keeps the reasons a user may give for closing an ad (a list of AdNegativeFeedbackInfo). */
    public static void saveNegativeFeedbackConfig(Object feedback) {
        PreferenceUtils.setPreferenceValue(KEY_NEGATIVE_FEEDBACK, feedback == null ? null : new Gson().toJson(feedback));
    }

    /** The saved close reasons, or an empty list. */
    public static List<AdNegativeFeedbackInfo> getNegativeFeedbackOptions() {
        List<AdNegativeFeedbackInfo> options = JsonHelper.fromJson(
                PreferenceUtils.getPreferenceValue(KEY_NEGATIVE_FEEDBACK, ""),
                new TypeToken<List<AdNegativeFeedbackInfo>>() {
                }.getType());
        return options != null ? options : new ArrayList<>();
    }

    /** Whether clicks on ads are watched; saved when persist is true. */
    public static void setAdClickMonitorSwitch(boolean on, boolean persist) {
        adClickMonitorSwitch = on;
        adClickMonitorSwitchSet = true;
        if (persist) {
            PreferenceUtils.setPreferenceValue(KEY_CLICK_MONITOR, String.valueOf(on));
        }
    }

    public static boolean isAdClickMonitorSwitchOn() {
        return adClickMonitorSwitchSet ? adClickMonitorSwitch
                : Boolean.parseBoolean(PreferenceUtils.getPreferenceValue(KEY_CLICK_MONITOR, "false"));
    }

    /** The settings of the STARTUP location, or an empty object. */
    private JSONObject splashLocation() {
        try {
            JSONArray locations = new JSONArray(PreferenceUtils.getPreferenceValue(KEY_LOCATIONS, "[]"));
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.optJSONObject(i);
                if (location != null && "STARTUP".equals(location.optString("category"))) {
                    return location;
                }
            }
        } catch (Exception e) {
            AdLog.error("AdConfigManager", "locations config: " + e.getMessage());
        }
        return new JSONObject();
    }

    /** Milliseconds a splash ad shows ("duration", in seconds). */
    public int getSplashDuration() {
        int seconds = splashLocation().optInt("duration", 0);
        return seconds > 0 ? seconds * 1000 : DEFAULT_SPLASH_MILLIS;
    }

    public int getCountDownTime() {
        return getSplashDuration();
    }

    public int getShowDuration() {
        return getSplashDuration();
    }

    public int getDisplayDuration() {
        return getSplashDuration();
    }

    public int getDelayMs() {
        return getSplashDuration();
    }

    public int getAutoJumpTime() {
        return getSplashDuration();
    }

    /** 1 when the countdown is shown ("countDown"), which is the default. */
    public int getCountDownType() {
        return splashLocation().optInt("countDown", 1);
    }

    public int getShowCountDown() {
        return getCountDownType();
    }

    public int getDisplayMode() {
        return getCountDownType();
    }

    /** 1 when the countdown is drawn as a progress ring ("countDownStyle"). */
    public int getCountDownStyle() {
        return splashLocation().optInt("countDownStyle", 0);
    }

    public int getProgressStyle() {
        return getCountDownStyle();
    }

    /** 1 when the ad's logo sits above the picture ("layoutType"). */
    public int getLayoutType() {
        return splashLocation().optInt("layoutType", 0);
    }

    /** 1 when skipping is allowed only after an interval ("skipType"). */
    public int getSkipType() {
        return splashLocation().optInt("skipType", 0);
    }
}
