package com.netease.audioplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.MusicService;

/**
 * 耳机拔出(音频将从扬声器输出)时暂停播放
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MusicService service = AudioPlayer.getMusicService();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && service != null && service.isPlaying()) {
            service.pause();
        }
    }
}
