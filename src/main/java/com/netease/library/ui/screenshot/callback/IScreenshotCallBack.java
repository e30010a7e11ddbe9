package com.netease.library.ui.screenshot.callback;

/**
 * Told, on the main thread, the file path of each new screenshot that ScreenshotUtil sees.
 */
public interface IScreenshotCallBack {
    void onScreenshot(String path);
}
