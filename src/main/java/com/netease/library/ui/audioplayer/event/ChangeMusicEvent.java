package com.netease.library.ui.audioplayer.event;

import com.netease.audioplayer.model.MusicInfoBean;

/**
 * The track picked in the catalogue, for the player to play.
 */
public class ChangeMusicEvent {
    private MusicInfoBean music;

    public MusicInfoBean getMusic() {
        return music;
    }

    public void setMusic(MusicInfoBean music) {
        this.music = music;
    }
}
