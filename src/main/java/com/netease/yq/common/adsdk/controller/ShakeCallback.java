package com.netease.yq.common.adsdk.controller;

/**
 * Told when the user's gesture (a shake or a twist of the phone) counts as a click on the ad.
 */
public interface ShakeCallback {
    void onAdClick();
}
