/*
 * Holds no state, so an instance carries nothing beyond its type.
 */
package com.netease.library.ui.home.event;

public class PushReceiverEvent {
    public PushReceiverEvent() {
    }
}
