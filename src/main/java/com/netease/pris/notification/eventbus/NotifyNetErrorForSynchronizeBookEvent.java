/*
 * Signals a book sync network error; it carries no data at all.
 */
package com.netease.pris.notification.eventbus;

public class NotifyNetErrorForSynchronizeBookEvent {
    public NotifyNetErrorForSynchronizeBookEvent() {}
}
