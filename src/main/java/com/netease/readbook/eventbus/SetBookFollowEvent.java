package com.netease.readbook.eventbus;

/**
 * Posted on the EventBus when the follow-updates switch of the open book changed; follow is the
 * new state.
 */
public class SetBookFollowEvent {
    public final boolean follow;

    public SetBookFollowEvent(boolean follow) {
        this.follow = follow;
    }
}
