package com.netease.library.ui.home.event;

/**
 * Asks the self page to refresh its account views.
 */
public class SelfFragmentEvent {
}
