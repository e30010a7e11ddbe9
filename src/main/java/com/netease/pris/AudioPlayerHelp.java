package com.netease.pris;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.library.net.model.AudioSource;

import java.util.ArrayList;
import java.util.List;

/**
 * State that the audio book screens share: the source on screen, its catalogue, and whether the
 * player's play list is that source's.
 */
public class AudioPlayerHelp {
    /** The audio source that the player screens show. */
    public static AudioSource audioSource;
    /** The catalogue of audioSource, as last queried. */
    public static final List<MusicInfoBean> musicList = new ArrayList<MusicInfoBean>();
    /** True while the player's play list is audioSource's. */
    public static boolean isCurrentPlaylist;
}
