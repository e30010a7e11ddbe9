package com.netease.framework.task;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * A scheduled pool whose threads run at the given priority, for timed checks beside the task pools.
 */
public class ScheduledExecutorProxy extends ScheduledThreadPoolExecutor {

    public ScheduledExecutorProxy(final int threadPriority, int coreSize) {
        super(coreSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(threadPriority);
                return thread;
            }
        });
    }
}
