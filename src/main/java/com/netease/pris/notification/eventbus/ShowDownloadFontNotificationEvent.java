package com.netease.pris.notification.eventbus;

public class ShowDownloadFontNotificationEvent {
    public String fontName;
    public long fontId;
    public int state;
    public ShowDownloadFontNotificationEvent(String fontName, long fontId, int state) {
         this.fontName = fontName;
         this.fontId = fontId;
         this.state = state;
    }
}
