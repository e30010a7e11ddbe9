package com.netease.library.ui.home.event;

/**
 * Posted when the daily sign-in state changes.
 */
public class FetchDailySignEvent {
}
