package com.netease.ad.listener;

import com.netease.ad.AdInfo;

import java.util.List;

/**
 * Receives the prefetched ads, or null when the prefetch failed.
 */
public interface AdPreFetchListener {

    void onAdPrefetch(List<AdInfo> adInfos);
}
