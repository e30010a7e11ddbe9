/*
 * Saves one AudioSource to the database off the main thread. launch builds and executes a task,
 * and doInBackground writes the source unless it is null. onPostExecute then hands over to
 * onAdded, which does nothing unless a subclass overrides it.
 */
package com.netease.library.ui.audioplayer.ManagerCatalog;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.library.net.model.AudioSource;
import com.netease.pris.database.ManagerAudioSource;

public class AddAudioSourceAsyncTask extends AsyncTask<Void, Void, Void> {
    private AudioSource audioSource;
    private Context context;

    public static void launch(Context context, AudioSource audioSource) {
        new AddAudioSourceAsyncTask(context, audioSource).execute();
    }

    public AddAudioSourceAsyncTask(Context context, AudioSource audioSource) {
        super();
        this.audioSource = audioSource;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null source skips the save, yet onPostExecute and onAdded still run.
        if (audioSource != null) {
            ManagerAudioSource.saveAudioSource(context, audioSource);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onAdded(aVoid);
    }

    protected void onAdded(Void aVoid) {

    }
}
