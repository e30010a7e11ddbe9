package com.netease.pris.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Counts down to an end time once a second and reports the time left as six digits
 * (hours, minutes, seconds, two digits each; hours stop at 99).
 */
public class CountDownTicker {

    public interface OnTickListener {
        void onTick(int digit1, int digit2, int digit3, int digit4, int digit5, int digit6);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnTickListener listener;
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = Math.max(0, endTime - System.currentTimeMillis()) / 1000;
            long hours = Math.min(99, left / 3600);
            long minutes = left / 60 % 60;
            long seconds = left % 60;
            listener.onTick((int) hours / 10, (int) hours % 10, (int) minutes / 10,
                    (int) minutes % 10, (int) seconds / 10, (int) seconds % 10);
            if (left > 0) {
                handler.postDelayed(this, 1000);
            } else {
                running = false;
            }
        }
    };

    public CountDownTicker(Context context, OnTickListener listener) {
        this.listener = listener;
    }

    public void start(long endTime) {
        this.endTime = endTime;
        resume();
    }

    /** Takes a new end time; a running count goes on toward it. */
    public void update(long endTime) {
        this.endTime = endTime;
        if (!running) {
            resume();
        }
    }

    public void resume() {
        handler.removeCallbacks(tick);
        running = true;
        tick.run();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
