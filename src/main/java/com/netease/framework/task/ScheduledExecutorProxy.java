package com.netease.framework.task;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Scheduled pool whose threads run at the given priority (arguments as TransactionEngine takes them).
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
