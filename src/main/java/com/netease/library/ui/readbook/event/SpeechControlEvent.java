package com.netease.library.ui.readbook.event;

/**
 * A read-aloud command for the reader: 0 state, 1 play/pause, 3 previous, 4 next sentence.
 */
public class SpeechControlEvent {
    private int action;

    public SpeechControlEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
