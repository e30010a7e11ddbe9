package com.netease.library.ui.audioplayer;

import android.content.Context;

import com.netease.audioplayer.AudioPlayer;

/**
 * The audio player's part of the application start: the player library's context and logs
 * (ManagerAudioPlayer), and the bookkeeping of the player's callbacks (AudioPlayerTools: listening
 * position, listening time, auto-buy) for the whole process.
 */
public class AudioPlayerSetup {

    public static void init(Context context) {
        ManagerAudioPlayer.init(context);
        AudioPlayer.addPlayerListener(new AudioPlayerTools());
    }
}
