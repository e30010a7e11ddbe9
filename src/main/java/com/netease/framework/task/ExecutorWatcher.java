package com.netease.framework.task;

import com.netease.Log.AppLog;
import com.netease.framework.executor.ThreadExecutorProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Watchdog of a task pool: a task that still runs when its time is up has its thread
 * interrupted, so a stuck task cannot hold the pool (and its caller's locks) for ever. The timer
 * runs on the scheduled pool; a finished task cancels its timer.
 */
public class ExecutorWatcher {
    private static final long TASK_TIME_LIMIT = 30 * 60 * 1000L;

    private final ThreadExecutorProxy executor;
    private final ScheduledExecutorProxy scheduler;
    private final Map<Runnable, ScheduledFuture<?>> timers = new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();

    public ExecutorWatcher(ThreadExecutorProxy executor, ScheduledExecutorProxy scheduler) {
        this.executor = executor;
        this.scheduler = scheduler;
    }

    public void onTaskStarted(final Thread thread, final Runnable task) {
        if (scheduler.isShutdown()) {
            return;
        }
        timers.put(task, scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                if (timers.remove(task) != null) {
                    AppLog.error("ExecutorWatcher", "task over time, interrupted: " + task
                            + " (" + executor.getActiveCount() + " active)");
                    thread.interrupt();
                }
            }
        }, TASK_TIME_LIMIT, TimeUnit.MILLISECONDS));
    }

    public void onTaskFinished(Runnable task) {
        ScheduledFuture<?> timer = timers.remove(task);
        if (timer != null) {
            timer.cancel(false);
        }
    }
}
