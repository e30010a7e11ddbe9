package com.netease.framework.executor;

import com.netease.framework.task.ExecutorWatcher;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of at most maxSize threads (arguments as TransactionEngine takes them). A task that finds
 * every thread busy waits in blockedTasks; the watcher hands it back to the pool once a thread is free.
 */
public class ThreadExecutorProxy extends ThreadPoolExecutor {
    private final LinkedBlockingQueue<Runnable> blockedTasks;
    private ExecutorWatcher watcher;

    public ThreadExecutorProxy(final int threadPriority, LinkedBlockingQueue<Runnable> blockedTasks,
            int coreSize, int maxSize) {
        super(coreSize, maxSize, 2000L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
        this.blockedTasks = blockedTasks;
        setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(threadPriority);
                return thread;
            }
        });
        setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (!executor.isShutdown()) {
                    ThreadExecutorProxy.this.blockedTasks.offer(r);
                    if (watcher != null) {
                        watcher.start();
                    }
                }
            }
        });
    }

    public void setWatcher(ExecutorWatcher watcher) {
        this.watcher = watcher;
    }

    /**
     * Hands the oldest blocked task to the pool when a thread is free. False once none waits.
     */
    public boolean retryBlocked() {
        if (blockedTasks.isEmpty()) {
            return false;
        }
        if (getActiveCount() < getMaximumPoolSize()) {
            Runnable task = blockedTasks.poll();
            if (task != null) {
                execute(task);
            }
        }
        return true;
    }

    @Override
    public void shutdown() {
        blockedTasks.clear();
        super.shutdown();
    }
}
