package com.netease.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count-down of a sale's remaining time to an end time (milliseconds, like
 * System.currentTimeMillis()), ticking every tenth of a second. Each tick the callback gets
 * whether it counts (an end time is set), whether the end is reached, the hours, minutes and
 * seconds as two digits each and the tenths of the second; after the end tick it stops.
 */
public class SaleTimeCountDownNew {
    private static final long TICK = 100;

    private final ICountDownCallBack callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (endTime <= 0) {
                running = false;
                callback.onCountDown(false, false, 0, 0, 0, 0, 0, 0, 0);
                return;
            }
            long remain = endTime - System.currentTimeMillis();
            if (remain <= 0) {
                running = false;
                callback.onCountDown(false, true, 0, 0, 0, 0, 0, 0, 0);
                return;
            }
            int hours = (int) (remain / 3600000);
            int minutes = (int) (remain % 3600000 / 60000);
            int seconds = (int) (remain % 60000 / 1000);
            callback.onCountDown(true, false, hours / 10, hours % 10, minutes / 10, minutes % 10,
                    seconds / 10, seconds % 10, (int) (remain % 1000 / 100));
            handler.postAtTime(this, SystemClock.uptimeMillis() + TICK);
        }
    };

    public SaleTimeCountDownNew(Context context, ICountDownCallBack callback) {
        this.callback = callback;
    }

    /** Counts down to endTime from now, restarting a running count-down. */
    public void start(long endTime) {
        setEndTime(endTime);
        stop();
        resume();
    }

    /** Sets the end time that the next resume counts to. */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Goes on counting to the end time, if it is not counting already. */
    public void resume() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public interface ICountDownCallBack {
        void onCountDown(boolean started, boolean finished, int hourTens, int hourUnits, int minuteTens,
                         int minuteUnits, int secondTens, int secondUnits, int tenths);
    }
}
