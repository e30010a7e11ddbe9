/*
 * Keeps a per-account total of listening time in preferences. startTiming sets a start mark and
 * starts one repeating timer. Each save adds the time from the mark to now onto the stored total
 * and moves the mark to now, so no span is counted twice. getSavedReadTime and resetReadTime read
 * and zero that same total.
 */
package com.netease.library.ui.audioplayer;

import com.netease.config.PrefConfig;
import com.netease.service.pris.PRISService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 记录阅读有声书时长的辅助类
 */

public class ReadBookTimeTools {
    private long startTime;
    private Timer timer;
    private AccumulatedTime accumulatedTask;

    /**
     * A call while already timing only moves the mark forward, so the time since the last save is
     * not counted.
     */
    public void startTiming() {
        startTime = System.currentTimeMillis();
        if (timer == null) {
            timer = new Timer();
            accumulatedTask = new AccumulatedTime();
            // The first run comes at once and adds only the few milliseconds since the mark; later
            // runs come every 60 seconds.
            timer.scheduleAtFixedRate(accumulatedTask, 0, 60000);
        }
    }

    /**
     * Saves before cancelling, so the span since the last tick is counted. When not timing, it
     * saves nothing.
     */
    public void stopTiming() {
        if (timer != null) {
            saveElapsedTime();
            timer.cancel();
            timer = null;
            accumulatedTask.cancel();
            accumulatedTask = null;
        }
    }

    class AccumulatedTime extends TimerTask {
        @Override
        public void run() {
            saveElapsedTime();
        }
    }

    public static long getSavedReadTime() {
        return PrefConfig.getReadAudioBookTotalTime(PRISService.getInstance().getAccountId());
    }

    public static void resetReadTime() {
        PrefConfig.setReadAudioBookTotalTime(PRISService.getInstance().getAccountId(), 0);
    }

    /**
     * For example, a stored total of 120000, a mark of 1000 and a current time of 61000 save
     * 180000 and move the mark to 61000.
     */
    private long saveElapsedTime() {
        long nowTime = System.currentTimeMillis();
        long totalTime = PrefConfig.getReadAudioBookTotalTime(PRISService.getInstance().getAccountId());
        totalTime = (nowTime - startTime) + totalTime;
        PrefConfig.setReadAudioBookTotalTime(PRISService.getInstance().getAccountId(), totalTime);
        // the saved span is already counted; count from here on
        startTime = nowTime;
        return totalTime;
    }
}
