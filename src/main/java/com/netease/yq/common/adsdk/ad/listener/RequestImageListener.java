package com.netease.yq.common.adsdk.ad.listener;

import com.netease.yq.common.adsdk.ad.pic.tool.GifFrame;

/**
 * Told when an ad image has been loaded and decoded.
 */
public interface RequestImageListener {
    void onRecievedImage(GifFrame frame);
}
