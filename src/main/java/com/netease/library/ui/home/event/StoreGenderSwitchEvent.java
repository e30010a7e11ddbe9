package com.netease.library.ui.home.event;

/**
 * Posted when the store gender has changed, so the store updates its gender icon.
 */
public class StoreGenderSwitchEvent {
}
