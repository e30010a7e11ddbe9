package com.netease.audioplayer.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * 播放通知所用的通知渠道
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "audio_player";
    private static NotificationHelper instance;
    private final NotificationManager notificationManager;

    private NotificationHelper(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public static synchronized NotificationHelper getInstance(NotificationManager notificationManager) {
        if (instance == null || instance.notificationManager != notificationManager) {
            instance = new NotificationHelper(notificationManager);
        }
        return instance;
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
