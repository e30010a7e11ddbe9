package com.netease.library.ui.readbook.event;

/**
 * Read-aloud stopped: type 1 stopped and reset, 2 paused.
 */
public class SpeechStopEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
