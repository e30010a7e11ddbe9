package com.netease.audioplayer.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.netease.audioplayer.AudioPlayerConfig;
import com.netease.audioplayer.model.MusicInfoBean;

public class SystemUtils {

    /**
     * 通话中不允许开始播放
     */
    public static boolean isPlaybackRestricted() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * 正在播放的曲目的通知,点击打开AudioPlayerConfig中设置的页面
     */
    public static Notification buildNotification(Context context, MusicInfoBean bean) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, NotificationHelper.CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(bean.getTitle())
                .setContentText(bean.getArtist())
                .setOngoing(true);
        Intent playerIntent = AudioPlayerConfig.getPlayerIntent();
        if (playerIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, playerIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
