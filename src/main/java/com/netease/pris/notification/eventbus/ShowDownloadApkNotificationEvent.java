/*
 * Carries the apk id whose download progress notification is updated.
 */
package com.netease.pris.notification.eventbus;

public class ShowDownloadApkNotificationEvent {
    public int apkId;
    public ShowDownloadApkNotificationEvent(int apkId) {
         this.apkId = apkId;
    }
}
