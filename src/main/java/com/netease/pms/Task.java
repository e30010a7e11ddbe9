/*
 * Gives callers a handle to a running PluginAsyncTask so they can cancel it or check whether it
 * was cancelled; a null task always reads as not cancelled.
 */
package com.netease.pms;

import com.netease.pms.task.PluginAsyncTask;

public class Task {

    private PluginAsyncTask asyncTask;

    protected Task(PluginAsyncTask asyncTask) {
        this.asyncTask = asyncTask;
    }

    public boolean cancel() {
        boolean result = false;
        if (asyncTask != null) {
            asyncTask.release();
            result = asyncTask.cancel(true);//中断执行
        }
        return result;
    }

    public boolean isCancelled() {
        return asyncTask != null ? asyncTask.isCancelled() : false;
    }
}
