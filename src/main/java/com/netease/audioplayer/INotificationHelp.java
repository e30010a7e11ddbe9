package com.netease.audioplayer;

import com.netease.audioplayer.model.MusicInfoBean;

/**
 * 自定义播放通知的显示和取消
 */
public interface INotificationHelp {
    void updateNotification(MusicInfoBean bean);

    void cancelNotification();
}
