/*
 * Wipes every downloaded track in the background: it cancels pending music tasks, then deletes all
 * files in the audio cache directory, then clears the stored download info. It has no launch
 * helper and no completion callback, so callers construct it and call execute themselves.
 */
package com.netease.library.ui.audioplayer.ManagerCatalog;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.PRISAPI;
import com.netease.pris.database.ManagerMusicInfos;
import com.netease.pris.util.Util;


public class ClearCatalogAsyncTask extends AsyncTask<Void, Void, Void> {
	private Context context;

	public ClearCatalogAsyncTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		PRISAPI.getInstance().cancelMusicTasks();
		Util.deleteAllFiles(CacheManagerEx.getAudiosDir());
		ManagerMusicInfos.clearDownloadInfo(context);
		return null;
	}
}
