package com.netease.comic.controller;

/**
 * A view that ZoomMutiTouchManager can pan and pinch-zoom.
 */
public interface ZoomController {
    float getScale();

    void panBy(float x, float y);

    void zoomTo(float factor, float focusX, float focusY);

    void restoreScale(float focusX, float focusY);

    boolean isAnimating();
}
