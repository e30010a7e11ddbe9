/*
 * Carries the needed and free space sizes shown when a book sync lacks storage space.
 */
package com.netease.pris.notification.eventbus;

public class NotifySpaceLackForSynchronizeBookEvent
{
    public int  neededSize;
    public int  freeSize;
    public NotifySpaceLackForSynchronizeBookEvent(int neededSize, int freeSize)
    {
        this.neededSize = neededSize;
        this.freeSize   = freeSize;
    }
}
