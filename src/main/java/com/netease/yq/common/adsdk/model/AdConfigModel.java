package com.netease.yq.common.adsdk.model;

import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper;

/**
 * The ad settings as the requests read them, with defaults where nothing is stored.
 */
public class AdConfigModel {
    public static AdConfigExt getFeedAdConfigExt() {
        AdConfigExt ext = AdPreferenceHelper.getFeedAdConfigExt();
        return ext != null ? ext : new AdConfigExt();
    }
}
