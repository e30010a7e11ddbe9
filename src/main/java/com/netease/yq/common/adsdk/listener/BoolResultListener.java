package com.netease.yq.common.adsdk.listener;

/**
 * Told whether something (an ad network's start-up) succeeded.
 */
public interface BoolResultListener {
    void onResult(boolean success);
}
