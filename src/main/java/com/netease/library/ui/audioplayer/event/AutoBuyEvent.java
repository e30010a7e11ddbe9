package com.netease.library.ui.audioplayer.event;

/**
 * Posted when the auto-buy setting of the playing audio book changes; AudioPlayerTools checks the
 * next tracks again.
 */
public class AutoBuyEvent {
}
