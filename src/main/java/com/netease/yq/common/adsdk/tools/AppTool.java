package com.netease.yq.common.adsdk.tools;

import com.netease.yq.common.adsdk.tools.preference.PreferenceUtils;

import org.json.JSONArray;

/**
 * Keeps the ad server's app-install settings: how many seconds apart install prompts may come and
 * which apps they are for.
 */
public class AppTool {
    static final String KEY_INTERVAL = "yq_ad_install_interval_sec";
    static final String KEY_APPS = "yq_ad_install_apps";

    public static void updateInstallConfig(int intervalSec, JSONArray apps) {
        PreferenceUtils.setPreferenceValue(KEY_INTERVAL, String.valueOf(intervalSec));
        PreferenceUtils.setPreferenceValue(KEY_APPS, apps == null ? "" : apps.toString());
    }
}
