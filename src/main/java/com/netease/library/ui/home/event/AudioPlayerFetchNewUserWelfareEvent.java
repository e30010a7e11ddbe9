package com.netease.library.ui.home.event;

/**
 * Asks the audio player to fetch the new-user welfare of the playing book again.
 */
public class AudioPlayerFetchNewUserWelfareEvent {
}
