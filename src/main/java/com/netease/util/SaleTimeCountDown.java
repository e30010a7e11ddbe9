package com.netease.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count-down of a sale's remaining time to an end time (milliseconds, like
 * System.currentTimeMillis()). Once a second the callback gets the remaining days, hours and
 * minutes as two digits each; at the end it gets zeros once and the count-down stops.
 */
public class SaleTimeCountDown {
    private static final long TICK = 1000;
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final ICountDownCallBack callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remain = endTime - System.currentTimeMillis();
            if (remain <= 0) {
                running = false;
                callback.updateCountDown(0, 0, 0, 0, 0, 0);
                return;
            }
            // Days are shown with two digits, so more than 99 days show as 99.
            int days = (int) Math.min(99, remain / DAY);
            int hours = (int) (remain % DAY / HOUR);
            int minutes = (int) (remain % HOUR / MINUTE);
            callback.updateCountDown(days / 10, days % 10, hours / 10, hours % 10, minutes / 10, minutes % 10);
            handler.postAtTime(this, SystemClock.uptimeMillis() + TICK);
        }
    };

    public SaleTimeCountDown(Context context, ICountDownCallBack callback) {
        this.callback = callback;
    }

    /** Counts down to endTime from now, restarting a running count-down. */
    public void start(long endTime) {
        cancel();
        this.endTime = endTime;
        running = true;
        handler.post(tick);
    }

    /** Goes on counting to the last end time, if it is not counting already. */
    public void resume() {
        if (!running) {
            start(endTime);
        }
    }

    /** Goes on counting to endTime, keeping a running count-down's pace. */
    public void resume(long endTime) {
        this.endTime = endTime;
        resume();
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public interface ICountDownCallBack {
        void updateCountDown(int tensDays, int unitDays, int tensHours, int unitHours, int tensMinutes, int unitMinutes);
    }
}
