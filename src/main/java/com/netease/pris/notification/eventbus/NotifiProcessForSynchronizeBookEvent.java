/*
 * Carries the sync progress value shown by the progress notification handler.
 */
package com.netease.pris.notification.eventbus;

public class NotifiProcessForSynchronizeBookEvent {
    public int progress;
    public NotifiProcessForSynchronizeBookEvent(int progress) {
         this.progress = progress;
    }
}
