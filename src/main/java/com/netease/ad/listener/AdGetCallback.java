package com.netease.ad.listener;

import com.netease.ad.document.AdItem;

import java.util.List;

/**
 * Receives a controller's ads once its load has ended.
 */
public interface AdGetCallback {

    void onAdGet(List<AdItem> adItems);
}
