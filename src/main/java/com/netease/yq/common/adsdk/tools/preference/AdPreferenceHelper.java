/*
 * Typed static accessors over PreferenceUtils, which stores every value as a string. Numbers and
 * booleans are converted to text on write and parsed on read, and each getter supplies a default
 * for unset or unparsable values. Two getters decode stored JSON into config objects. A daily
 * ad-show counter is kept as a decimal string with read, increment and reset operations.
 */
package com.netease.yq.common.adsdk.tools.preference;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.netease.yq.common.adsdk.model.AdConfigExt;
import com.netease.yq.common.adsdk.model.PermissionConfig;
import com.netease.yq.common.adsdk.tools.gson.JsonHelper;

public class AdPreferenceHelper {

    public static void setPreloadConfig(String preloadConfig) {
        PreferenceUtils.setPreferenceValue("preload_config", preloadConfig);
    }

    public static String getPreloadConfig() {
        return PreferenceUtils.getPreferenceValue("preload_config", "");
    }

    public static void setRewardConfigSdkVal(int sdkVal) {
        PreferenceUtils.setPreferenceValue("reward_config_sdk_val", "" + sdkVal);
    }

    public static void setRewardConfigApiVal(int apiVal) {
        PreferenceUtils.setPreferenceValue("reward_config_api_val", "" + apiVal);
    }


    public static void setStartActivityHookEnable(boolean enable) {
        // String.valueOf writes "true" or "false", the exact text isStartActivityHookEnabled
        // compares against.
        PreferenceUtils.setPreferenceValue("start_activity_hook_enable", String.valueOf(enable));
    }

    public static boolean isStartActivityHookEnabled() {
        // An unset key reads as "", and any value other than exactly "true" yields false.
        String str = PreferenceUtils.getPreferenceValue("start_activity_hook_enable", "");
        if ("true".equals(str)) {
            return true;
        }
        return false;
    }

    public static void setCsjBiddingSplashTokenConf(String value) {
        PreferenceUtils.setPreferenceValue("csj_bidding_splash_token_conf", value);
    }

    public static String getCsjBiddingSplashTokenConf() {
        return PreferenceUtils.getPreferenceValue("csj_bidding_splash_token_conf", "");
    }

    public static void setAllAdConfigs(String str) {
        PreferenceUtils.setPreferenceValue("all_ad_configs", str);
    }

    public static String getAllAdConfigs() {
        return PreferenceUtils.getPreferenceValue("all_ad_configs", "");
    }

    public static void setCsjSdkConf(String str) {
        // null is stored as "", the same value getCsjSdkConf returns for an unset key, so readers
        // see no difference between the two.
        PreferenceUtils.setPreferenceValue("csj_sdk_conf", str == null ? "" : str);
    }

    public static String getCsjSdkConf() {
        return PreferenceUtils.getPreferenceValue("csj_sdk_conf", "");
    }

    public static void setCsjBiddingConf(String str) {
        PreferenceUtils.setPreferenceValue("csj_bidding_conf", str == null ? "" : str);
    }

    public static String getCsjBiddingConf() {
        return PreferenceUtils.getPreferenceValue("csj_bidding_conf", "");
    }

    public static void setGdtSdkConf(String config) {
        PreferenceUtils.setPreferenceValue("gdt_sdk_conf", config == null ? "" : config);
    }

    public static String getGdtSdkConf() {
        return PreferenceUtils.getPreferenceValue("gdt_sdk_conf", "");
    }

    public static void setDspIcons(String dspIcons) {
        PreferenceUtils.setPreferenceValue("dsp_icons", dspIcons);
    }

    public static void setRecommendPreloadCount(int count) {
        PreferenceUtils.setPreferenceValue("recommend_preload_count", "" + count);
    }


    /** How many install prompts may be shown ahead (the ad server's installConfig.preCount). */
    public static void setInstallPreCount(int count) {
        PreferenceUtils.setPreferenceValue("install_pre_count", "" + count);
    }

    public static void setPermissionConfig(String permissionConfig) {
        PreferenceUtils.setPreferenceValue("permission_config", permissionConfig);
    }

    public static PermissionConfig getPermissionConfig() {
        String json = PreferenceUtils.getPreferenceValue("permission_config", "");
        // An unset or empty value returns null without parsing.
        if (!TextUtils.isEmpty(json)) {
            return JsonHelper.fromJson(json, PermissionConfig.class);
        }
        return null;
    }

    public static void setFeedAdConfigExt(String ext) {
        PreferenceUtils.setPreferenceValue("feed_ad_config_ext", ext);
    }

    public static AdConfigExt getFeedAdConfigExt() {
        String ext = PreferenceUtils.getPreferenceValue("feed_ad_config_ext", "");
        Gson gson = new Gson();
        try {
            // The anonymous TypeToken subclass supplies the target type. Gson returns null for an
            // empty string, so an unset key also yields null, and malformed JSON is caught below
            // and likewise yields null.
            return gson.fromJson(ext, new TypeToken<AdConfigExt>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setTodayShowAdCount(String date) {
        // Despite the parameter name, this stores the counter text that getTodayShowAdCount
        // parses.
        PreferenceUtils.setPreferenceValue("today_show_ad_count", date);
    }

    public static String getTodayShowAdCount() {
        int count = 0;
        try {
            // A missing or non-numeric value reads as 0, so the result is always a decimal string.
            count = Integer.parseInt(PreferenceUtils.getPreferenceValue("today_show_ad_count", "0"));
        } catch (NumberFormatException e) {
        }
        return String.valueOf(count);
    }

    /**
     * The class lock covers the read and the write, so concurrent calls through this method do not
     * lose increments. Example: stored "4" becomes "5", and stored "abc" reads as "0" and becomes
     * "1".
     */
    public synchronized static void incrementTodayShowAdCount() {
        String todayShowAdCount = getTodayShowAdCount();
        if (TextUtils.isEmpty(todayShowAdCount)) {
            todayShowAdCount = "0";
            setTodayShowAdCount("0");
        }
        try {
            // At Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
            setTodayShowAdCount(String.valueOf(Integer.parseInt(todayShowAdCount) + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetTodayShowAdCount() {
        setTodayShowAdCount("0");
    }

    public static void setMadrLastRecSec(int sec) {
        PreferenceUtils.setPreferenceValue("madr_conf_last_rec_sec", sec + "");
    }

    /**
     * Returns 0 when the key is missing or its value is not an integer.
     */
    public static int getMadrLastRecSec() {
        int sec = 0;
        try {
            sec = Integer.parseInt(PreferenceUtils.getPreferenceValue("madr_conf_last_rec_sec", "0"));
        } catch (NumberFormatException e) {
        }
        return sec;
    }

    public static void setGdtWaterfallSdkConf(String config) {
        PreferenceUtils.setPreferenceValue("gdt_waterfall_sdk_conf", config == null ? "" : config);
    }

    public static String getGdtWaterfallSdkConf() {
        return PreferenceUtils.getPreferenceValue("gdt_waterfall_sdk_conf", "");
    }

    public static void setBeiZiSdkConf(String str) {
        PreferenceUtils.setPreferenceValue("bei_zi_sdk_conf", str == null ? "" : str);
    }

    public static String getBeiZiSdkConf() {
        return PreferenceUtils.getPreferenceValue("bei_zi_sdk_conf", "");
    }

    public static void setKuaishouSdkConf(String str) {
        PreferenceUtils.setPreferenceValue("kuaishou_sdk_conf", str == null ? "" : str);
    }

    public static String getKuaishouSdkConf() {
        return PreferenceUtils.getPreferenceValue("kuaishou_sdk_conf", "");
    }

    public static void setMeiShuSdkConf(String str) {
        PreferenceUtils.setPreferenceValue("mei_shu_sdk_conf", str == null ? "" : str);
    }

    public static String getMeiShuSdkConf() {
        return PreferenceUtils.getPreferenceValue("mei_shu_sdk_conf", "");
    }

    public static void setWaitTimeHotBoot(long time) {
        PreferenceUtils.setPreferenceValue("wait_time_hot_boot", time + "");
    }

    public static void setWaitTimeColdBoot(long time) {
        PreferenceUtils.setPreferenceValue("wait_time_cold_boot", time + "");
    }

    /**
     * Unset, zero or unparsable values give 4000 ms. Any other stored value gets 500 ms added:
     * stored 3000 returns 3500, and stored -500 returns 0.
     */
    public static long getWaitTimeHotBoot() {
        long time = 0;
        try {
            time = Long.parseLong(PreferenceUtils.getPreferenceValue("wait_time_hot_boot", "0"));
        } catch (NumberFormatException e) {
        }
        if (time == 0) {
            return 4000L;
        }
        return time + 500L;
    }

    // 存储的值只做解析，实际总是返回固定的冷启动等待时间
    public static long getWaitTimeColdBoot() {
        long time = 0;
        try {
            time = Long.parseLong(PreferenceUtils.getPreferenceValue("wait_time_cold_boot", "0"));
        } catch (NumberFormatException e) {
        }
        return 6000L;
    }

    public static void setOctopusSdkConf(String str) {
        PreferenceUtils.setPreferenceValue("octopus_sdk_conf", str == null ? "" : str);
    }

    public static String getOctopusSdkConf() {
        return PreferenceUtils.getPreferenceValue("octopus_sdk_conf", "");
    }


    public static void setBaiduSdkConf(String str) {
        PreferenceUtils.setPreferenceValue("baidu_sdk_conf", str == null ? "" : str);
    }

    public static String getBaiduSdkConf() {
        return PreferenceUtils.getPreferenceValue("baidu_sdk_conf", "");
    }

    public static void setHuichuanSdkConf(String str) {
        PreferenceUtils.setPreferenceValue("huichuan_sdk_conf", str == null ? "" : str);
    }

    public static String getHuichuanSdkConf() {
        return PreferenceUtils.getPreferenceValue("huichuan_sdk_conf", "");
    }


    public static boolean isPersonaliseRecommendChecked() {
        // The default "checked" makes an unset key count as enabled, and any other stored string
        // counts as disabled.
        String str = PreferenceUtils.getPreferenceValue("personaliseRecommendCheck", "checked");
        if ("checked".equals(str)) {
            return true;
        }
        return false;
    }
}
