package com.netease.yq.common.adsdk.ad.convert;

/**
 * The conversion and video events that an ad reports to its monitor urls.
 */
public enum ConvertType {
    DOWNLOAD_START("download_start"),
    DOWNLOAD_END("download_end"),
    DOWNLOAD_OPEN("download_open"),
    DOWNLOAD_APP_EXIST("download_app_exist"),
    INSTALL_START("install_start"),
    INSTALL_END("install_end"),
    DEEPLINK_OPEN_START("deeplink_open_start"),
    DEEPLINK_OPEN_END("deeplink_open_end"),
    DEEPLINK_OPEN_SUCCESS("deeplink_open_success"),
    DEEPLINK_OPEN_FAIL("deeplink_open_fail"),
    DEEPLINK_OPEN_FALLBACK("deeplink_open_fallback"),
    DEEPLINK_CHECK_INSTALLED("deeplink_check_installed"),
    CALL_APP("call_app"),
    CLOSE_AD("close_ad"),
    CLICK_FORM("click_form"),
    DELAY_EXPOSURE("delay_exposure"),
    REWARD("reward"),
    BID_WIN("bid_win"),
    BID_LOSS("bid_loss"),
    VIDEO_START("video_start"),
    VIDEO_PAUSE("video_pause"),
    VIDEO_RESUME("video_resume"),
    VIDEO_FIRST_QUARTILE("video_first_quartile"),
    VIDEO_MID("video_mid"),
    VIDEO_THIRD_QUARTILE("video_third_quartile"),
    VIDEO_COMPLETE("video_complete"),
    VIDEO_END("video_end"),
    VIDEO_VALID_PLAY("video_valid_play");

    private final String type;

    ConvertType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
