package com.netease.framework.task;

import com.netease.framework.executor.ThreadExecutorProxy;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * While tasks wait outside the executor, checks once a second on the scheduler and hands them back
 * as threads free up; stops itself when none is left.
 */
public class ExecutorWatcher implements Runnable {
    private final ThreadExecutorProxy executor;
    private final ScheduledExecutorProxy scheduler;
    private ScheduledFuture<?> future;

    public ExecutorWatcher(ThreadExecutorProxy executor, ScheduledExecutorProxy scheduler) {
        this.executor = executor;
        this.scheduler = scheduler;
    }

    public synchronized void start() {
        if (future == null && !scheduler.isShutdown()) {
            try {
                future = scheduler.scheduleWithFixedDelay(this, 1, 1, TimeUnit.SECONDS);
            } catch (RejectedExecutionException e) {
                // the scheduler was shut down meanwhile
            }
        }
    }

    @Override
    public synchronized void run() {
        if (executor.isShutdown() || !executor.retryBlocked()) {
            future.cancel(false);
            future = null;
        }
    }
}
