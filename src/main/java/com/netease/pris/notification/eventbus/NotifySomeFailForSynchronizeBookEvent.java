/*
 * Carries the array of failed book entries passed to the sync failure notification.
 */
package com.netease.pris.notification.eventbus;

public class NotifySomeFailForSynchronizeBookEvent {
    public String[] failedBooks;
    public NotifySomeFailForSynchronizeBookEvent(String[] failedBooks) {
         this.failedBooks = failedBooks;
    }
}
