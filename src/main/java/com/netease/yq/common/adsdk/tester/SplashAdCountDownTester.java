package com.netease.yq.common.adsdk.tester;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.tools.preference.PreferenceUtils;

/**
 * A test switch of the splash countdown: in debug mode a tester can save "on" or "off" under
 * {@link #KEY}, and the splash ads then show (or hide) their countdown as a progress bar whatever
 * the server's configuration says. Without a saved value the switch is off and the configuration
 * decides. Its answer is read under several names.
 */
public class SplashAdCountDownTester {
    public static final String KEY = "yq_ad_tester_countdown";

    private final String saved;

    public SplashAdCountDownTester() {
        saved = YQAdSdk.isDebugMode() ? PreferenceUtils.getPreferenceValue(KEY, null) : null;
    }

    /** Whether the tester's setting overrides the configuration. */
    public boolean isEnabled() {
        return saved != null;
    }

    public boolean isTesting() {
        return isEnabled();
    }

    public boolean isTestEnabled() {
        return isEnabled();
    }

    /** The tester's setting: show the countdown (as a progress bar). */
    public boolean isShowCountDown() {
        return "on".equals(saved);
    }

    public boolean getValue() {
        return isShowCountDown();
    }

    public boolean getTestValue() {
        return isShowCountDown();
    }

    public boolean testResult() {
        return isShowCountDown();
    }

    public boolean isShowProgress() {
        return isShowCountDown();
    }

    public boolean showProgress() {
        return isShowCountDown();
    }

    public boolean isProgressMode() {
        return isShowCountDown();
    }
}
