package com.netease.ad.listener;

import com.netease.ad.pic.tool.GifFrame;

/**
 * Receives an ad image once it is loaded; the frame is null when loading failed.
 */
public interface RequestImageListener {

    void onRecievedImage(GifFrame frame);
}
