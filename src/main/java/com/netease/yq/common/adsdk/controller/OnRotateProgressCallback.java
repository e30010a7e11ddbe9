package com.netease.yq.common.adsdk.controller;

/**
 * Told how far the phone has been twisted, in percent of the twist that opens the ad.
 */
public interface OnRotateProgressCallback {
    void onProgress(int progress);
}
