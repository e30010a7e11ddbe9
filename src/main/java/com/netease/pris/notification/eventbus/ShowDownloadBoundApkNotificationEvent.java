/*
 * Carries the notification id, title and icon for a bound apk download notification. The same id
 * later lets a cancel event remove it.
 */
package com.netease.pris.notification.eventbus;

import android.graphics.Bitmap;

public class ShowDownloadBoundApkNotificationEvent {
    public Bitmap icon;
    public String title;
    public int notifyId;
    public ShowDownloadBoundApkNotificationEvent(int notifyId, String title, Bitmap icon) {
         this.notifyId = notifyId;
         this.title = title;
         this.icon = icon;
    }
}
