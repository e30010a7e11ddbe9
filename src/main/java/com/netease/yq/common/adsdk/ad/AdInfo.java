package com.netease.yq.common.adsdk.ad;

import com.netease.yq.common.adsdk.ad.document.AdItem;

/**
 * One ad as the ad server sent it (wrapping its {@link AdItem}), with what the SDK learns while
 * it is loaded, shown and clicked.
 */
public class AdInfo {
    private final AdItem adItem;

    public AdInfo(AdItem adItem) {
        this.adItem = adItem;
    }

    public AdItem getAdItem() {
        return adItem;
    }
}
