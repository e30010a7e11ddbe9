package com.netease.library.ui.audioplayer.event;

/**
 * The index of the sleep-timer option picked in AudioSetTimeActivity.
 */
public class SetTimeEvent {
    private int timeIndex;

    public int getTimeIndex() {
        return timeIndex;
    }

    public void setTimeIndex(int timeIndex) {
        this.timeIndex = timeIndex;
    }
}
