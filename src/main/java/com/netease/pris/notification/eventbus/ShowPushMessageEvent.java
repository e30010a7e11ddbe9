package com.netease.pris.notification.eventbus;

import android.graphics.Bitmap;

import com.netease.pris.atom.data.UIPushMessage;

public class ShowPushMessageEvent {
    public UIPushMessage message;
    public int unreadCount;
    public int layout;
    public boolean popup = true;
    public Bitmap icon;
    public ShowPushMessageEvent(UIPushMessage message, int unreadCount) {
         this.message = message;
         this.unreadCount = unreadCount;
    }
    public ShowPushMessageEvent(UIPushMessage message, int layout, boolean popup, Bitmap icon) {
         this.message = message;
         this.layout = layout;
         this.popup = popup;
         this.icon = icon;
    }
}
