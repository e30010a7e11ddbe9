package com.netease.framework;

/** A screen or view that redraws itself when the skin changes. */
public interface SkinInterface {
    void onSkinChanged();
}
