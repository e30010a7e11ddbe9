package com.netease.library.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The app's default notification channel (Android 8 and later need one for every notification).
 */
public class NotificationHelper {

    private static final String DEFAULT_CHANNEL_ID = "default";

    private final NotificationManager manager;

    private NotificationHelper(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationHelper create(NotificationManager manager) {
        return new NotificationHelper(manager);
    }

    public static String getDefaultChannelId() {
        return DEFAULT_CHANNEL_ID;
    }

    public void createDefaultChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
