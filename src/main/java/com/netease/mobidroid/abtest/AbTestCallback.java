package com.netease.mobidroid.abtest;

/**
 * Called on the main thread once an experiment request has ended.
 */
public interface AbTestCallback {

    void onReady();
}
