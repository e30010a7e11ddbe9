package com.netease.yq.common.adsdk.model;

import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper;

/**
 * The video of a splash ad: the ad it belongs to and where its video is.
 */
public class VideoAdv {
    private final AdInfo adInfo;

    public VideoAdv(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public String getVideoUrl() {
        return adInfo == null ? null : adInfo.getVideoUrl();
    }

    public String getUrl() {
        return getVideoUrl();
    }

    /** A splash video plays with its sound track, so the volume button is offered whenever there is a video. */
    public boolean isHasAudio() {
        return !TextUtils.isEmpty(getVideoUrl());
    }

    /** Counts this showing into today's splash ad shows. */
    public void addShow() {
        AdPreferenceHelper.incrementTodayShowAdCount();
    }
}
