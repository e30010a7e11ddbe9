package com.netease.ad.listener;

import com.netease.ad.AdController;

/**
 * Told when a controller's ad request has ended, with or without new ads.
 */
public interface AdUpdateListner {

    void onAdUpdate(AdController controller);
}
