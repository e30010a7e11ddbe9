package com.netease.pris.activity.view;

/**
 * Listener of MainIndexDotView: the index picked when the finger lifts, and the index under the
 * finger while it moves along the dots.
 */
public interface IndexSelectListener {
    void onIndexSelected(int index);

    void onIndexMoving(int index, float touchX);
}
