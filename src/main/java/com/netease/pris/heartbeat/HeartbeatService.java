package com.netease.pris.heartbeat;

/**
 * Runs callbacks after a delay, again and again while they ask for it.
 */
public interface HeartbeatService {

    interface Callback {
        /**
         * @return the delay in milliseconds until the next beat; 0 or less stops the beats
         */
        long onHeartbeatTick();
    }

    void schedule(Callback callback, long afterMillis);

    void cancel(Callback callback);
}
