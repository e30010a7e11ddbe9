package com.netease.framework.executor;

import com.netease.framework.task.ExecutorWatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool built like TransactionEngine's (thread priority, queue, core and max size) whose
 * watcher hears each task start and end.
 */
public class ThreadExecutorProxy extends ThreadPoolExecutor {
    private ExecutorWatcher watcher;

    public ThreadExecutorProxy(final int threadPriority, BlockingQueue<Runnable> queue, int coreSize, int maxSize) {
        super(coreSize, maxSize, 2000L, TimeUnit.MILLISECONDS, queue);
        setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(threadPriority);
                return thread;
            }
        });
    }

    public void setWatcher(ExecutorWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if (watcher != null) {
            watcher.onTaskStarted(t, r);
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (watcher != null) {
            watcher.onTaskFinished(r);
        }
    }
}
