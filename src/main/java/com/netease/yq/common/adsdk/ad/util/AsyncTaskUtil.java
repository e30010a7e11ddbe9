/*
 * Runs AsyncTasks on one of two process-wide executors. One is a fixed pool of three threads for
 * parallel work. The other is a single thread that runs tasks one at a time in submission order.
 * Pool threads come from AdThreadPoolFactory, which swallows an OutOfMemoryError escaping a pool
 * thread. It also applies AdManager's thread priority when that value is positive.
 */
package com.netease.yq.common.adsdk.ad.util;

import android.os.AsyncTask;

import com.netease.yq.common.adsdk.ad.AdManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AsyncTaskUtil {
    private static ExecutorService threadPool = Executors.newFixedThreadPool(3, new AdThreadPoolFactory());
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();


    public static final void executeOnPool(AsyncTask task, Object... params) {
        task.executeOnExecutor(threadPool, params);
    }
    
    public static final void executeOnSingleThread(AsyncTask task, Object... params) {
        task.executeOnExecutor(singleThreadExecutor, params);
    }

 
   public static class AdThreadPoolFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
          final   Thread thread = new Thread(runnable) {
                @Override
                public void run() {
                    try {
                      super.run();
                    } catch (OutOfMemoryError e) {
                    }
                }
            };

            if (AdManager.getInstance().getThreadPriority() > 0) {
            	thread.setPriority(AdManager.getInstance().getThreadPriority());
            }
            return thread;
        }
    }
}
