/*
 * Adds a step to io work that executeWork calls on the main thread after doWork completes.
 */
package com.netease.util.schedulers.concereinteeface;

public interface UpdateAllThenui extends IoworkInterface{
    void updateUi();
}
