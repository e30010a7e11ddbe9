package com.netease.yq.common.adsdk.tester;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.tools.preference.PreferenceUtils;

/**
 * A test switch of the splash slide-up animation: in debug mode a tester can save "B" under
 * {@link #KEY} to see the second (B) animation.
 */
public class SplashSlideAnimTester {
    public static final String KEY = "yq_ad_tester_slide_anim";

    public boolean isEnabled() {
        return YQAdSdk.isDebugMode() && "B".equals(PreferenceUtils.getPreferenceValue(KEY, null));
    }

    public boolean isGroupB() {
        return isEnabled();
    }
}
