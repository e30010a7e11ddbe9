package com.netease.mobidroid.floatwindow;

/**
 * Taps on the floating button, and the case that the app may not show it.
 */
public interface FloatWindowListener {

    void onClick();

    void onNoPermission();
}
