/*
 * Declares a unit of work that SchedulersUtil.executeWork runs on the io scheduler.
 */
package com.netease.util.schedulers.concereinteeface;

public interface IoworkInterface {
    void doWork();
}
