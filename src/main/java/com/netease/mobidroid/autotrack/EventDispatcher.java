package com.netease.mobidroid.autotrack;

import android.os.Handler;

import com.cydanex.mobidroid.autotrack.DynamicEventTracker;

/**
 * Hands the view events that PluginAgent catches to the tracker's listener on the main thread.
 */
public class EventDispatcher {

    /**
     * Turns a view event of a given type (11 click, 12 item click, ...) into a tracked event.
     */
    public interface OnEventListener {
        void onEvent(ViewEvent event, int type);
    }

    public static EventDispatcher instance;

    public static void setMainHandler(Handler handler) {
        instance = new EventDispatcher(handler);
    }

    private final Handler handler;

    private EventDispatcher(Handler handler) {
        this.handler = handler;
    }

    public void dispatch(final ViewEvent event, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnEventListener listener = DynamicEventTracker.instance;
                if (listener != null) {
                    listener.onEvent(event, type);
                }
            }
        });
    }
}
