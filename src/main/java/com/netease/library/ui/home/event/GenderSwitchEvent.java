package com.netease.library.ui.home.event;

/**
 * Posted when the store's gender switch is pressed.
 */
public class GenderSwitchEvent {
}
