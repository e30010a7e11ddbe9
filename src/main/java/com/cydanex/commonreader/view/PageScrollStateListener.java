package com.cydanex.commonreader.view;

/** Follows the page view's scrolling: 0 idle, 1 dragged, 2 settling. */
public interface PageScrollStateListener {
    void onPageScrollStateChanged(int state);
}
