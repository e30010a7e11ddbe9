/*
 * Counts down to an end time in epoch milliseconds and reports each second to ICountDownCallBack
 * as days, hours, minutes and seconds. Both start methods first call stopCountDown and then create
 * a fresh Timer, because a cancelled Timer cannot schedule again. They schedule a MyTask to run at
 * once and then every 1000 ms. startCountDownAt sets endTime, and startCountDown restarts from the
 * stored one. MyTask runs on the Timer's thread and shares remainingSeconds with the start
 * methods.
 */
package com.netease.pris.activity.view;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class BunleSaleTimeCountDown {
    private static long SECONDS_PER_DAY = 24 * 60 * 60;
    private static long SECONDS_PER_HOUR = 60 * 60;

    private ICountDownCallBack callback;
    private Timer timer;//倒计时定时器
    private MyTask countDownTask;

    private long remainingSeconds;
    private long endTime;

    private int state = 0;

    public BunleSaleTimeCountDown(Context context, ICountDownCallBack callback) {
        this.callback = callback;
    }


    public void startCountDownAt(long time) {
        stopCountDown();

        if (timer == null) {
            timer = new Timer();
        }
        endTime = time;
        // Integer division drops the partial second, so 1500 ms left gives 1, and a past end time
        // is clamped to 0.
        remainingSeconds = (endTime - System.currentTimeMillis()) / 1000;
        if (remainingSeconds < 0) {
            remainingSeconds = 0;
        }

        countDownTask = new MyTask();
        timer.schedule(countDownTask, 0, 1000);
    }

    public void startCountDown() {
        stopCountDown();

        if (timer == null) {
            timer = new Timer();
        }
        // This uses the endTime from the last startCountDownAt; if none was set, endTime is 0 and
        // the end is reported at once.
        remainingSeconds = (endTime - System.currentTimeMillis()) / 1000;
        if (remainingSeconds < 0) {
            remainingSeconds = 0;
        }

        countDownTask = new MyTask();
        timer.schedule(countDownTask, 0, 1000);
    }

    public void stopCountDown() {
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class MyTask extends TimerTask {

        @Override
        public void run() {
            long days = 0;
            long hours = 0;
            long minutes = 0;
            long seconds = 0;

            boolean isEnd = false;
            if (remainingSeconds > 0) {
                // For example, 90061 s splits into 1 day, 1 hour, 1 minute and 1 second, and any
                // day count above 99 is reported as 99.
                days = remainingSeconds / SECONDS_PER_DAY;
                hours = (remainingSeconds - days * SECONDS_PER_DAY) / SECONDS_PER_HOUR;
                minutes = (remainingSeconds - days * SECONDS_PER_DAY - hours * SECONDS_PER_HOUR) / 60;
                seconds = (int) (remainingSeconds - days * SECONDS_PER_DAY - hours * SECONDS_PER_HOUR - minutes * 60);

                if (days > 99) {
                    days = 99;
                }
            } else {
                // Once nothing remains, every part is zero and end is true, and the task keeps
                // firing each second until stopCountDown is called.
                isEnd = true;
            }


            // The decrement comes after the split, so the first callback shows the full remaining
            // time.
            remainingSeconds -= 1;

            if (callback != null) {
                callback.onCountDown(true, isEnd, days, hours, minutes, seconds);
            }


        }

    }

    public interface ICountDownCallBack {
        public void onCountDown(boolean countDown, boolean end, long days, long hours, long minutes, long seconds);
    }
}
