/*
 * Loads one AudioSource by id off the main thread and delivers it to a callback on the main
 * thread. launch creates and executes the task, and doInBackground reads from ManagerAudioSource.
 * onPostExecute forwards the result to onQueried, which invokes the callback when one was given.
 */
package com.netease.library.ui.audioplayer.ManagerCatalog;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.library.net.model.AudioSource;
import com.netease.pris.database.ManagerAudioSource;

public class QueryAudioSourceAsyncTask extends AsyncTask<Void, Void, AudioSource> {
    public interface OnAsyncQueryResult {
        void onResult(AudioSource ret);
    }

    private Context context;
    private String  sourceId;
    private OnAsyncQueryResult callback;

    public static void launch(Context context, String sourceId, OnAsyncQueryResult callback) {
        new QueryAudioSourceAsyncTask(context, sourceId, callback).execute();
    }

    public QueryAudioSourceAsyncTask(Context context, String sourceId, OnAsyncQueryResult callback) {
        super();
        this.context = context;
        this.sourceId = sourceId;
        this.callback = callback;
    }

    @Override
    protected AudioSource doInBackground(Void... params) {
        // Whatever the lookup returns, null included, is passed unchanged to onQueried.
        return ManagerAudioSource.loadAudioSource(sourceId);
    }

    @Override
    protected void onPostExecute(AudioSource audioSource) {
        onQueried(audioSource);
    }

    /**
     * Subclasses may override this to act on the result; with a null callback the result is
     * dropped.
     */
    protected void onQueried(AudioSource audioSource) {
        if (callback != null) {
            callback.onResult(audioSource);
        }
    }
}
