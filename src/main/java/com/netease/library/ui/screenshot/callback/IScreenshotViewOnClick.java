package com.netease.library.ui.screenshot.callback;

/**
 * Clicks on the screenshot preview (ScreenshotShowView): close, or share the shot at path.
 */
public interface IScreenshotViewOnClick {
    void onCloseClick();

    void onShareClick(String path);
}
