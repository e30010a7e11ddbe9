/*
 * Carries the extras bundle handed unchanged to the app update notification.
 */
package com.netease.pris.notification.eventbus;

import android.os.Bundle;

public class NotifyAppUpdateEvent
{
    public Bundle extras;
    
    public NotifyAppUpdateEvent(Bundle extras)
    {
        this.extras = extras;
    }
}
