/*
 * Carries one final refresh flag, set at construction and read directly.
 */
package com.netease.library.ui.home.event;

public class GetUserAttributeEvent {
    public final boolean refresh;

    public GetUserAttributeEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
