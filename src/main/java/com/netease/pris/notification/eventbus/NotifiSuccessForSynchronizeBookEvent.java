/*
 * Carries the book count reported when a book sync finishes successfully.
 */
package com.netease.pris.notification.eventbus;

public class NotifiSuccessForSynchronizeBookEvent 
{
    public int bookCount;
    
    public NotifiSuccessForSynchronizeBookEvent(int bookCount)
    {
        this.bookCount = bookCount;
    }
}
