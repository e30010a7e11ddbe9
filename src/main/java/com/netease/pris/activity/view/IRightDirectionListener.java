/*
 * Callback interface with a single right-swipe notification method.
 */
package com.netease.pris.activity.view;

/**
 * 右滑动监听 
 */
public interface IRightDirectionListener {
    void onRightSwipe () ; 
}
