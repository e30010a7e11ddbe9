// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): runs its worker on a worker thread, again a fixed interval after each run ends.
package com.netease.android.extension.timingschedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimingSchedule {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final long intervalMillis;
    private ScheduleWorker worker;

    public TimingSchedule(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void bindScheduleWorker(ScheduleWorker worker) {
        this.worker = worker;
    }

    public void trigger(long delayMillis) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                worker.onTriggerInThread();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void onTriggerEnd() {
        trigger(intervalMillis);
    }
}
