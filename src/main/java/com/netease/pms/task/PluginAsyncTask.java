package com.netease.pms.task;

import android.os.AsyncTask;

/**
 * A plugin task; release drops its callback so that a cancelled task reports nothing.
 */
public abstract class PluginAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public void release() {
        clearCallback();
    }

    public abstract void clearCallback();
}
