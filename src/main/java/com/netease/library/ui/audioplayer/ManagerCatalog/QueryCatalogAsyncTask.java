/*
 * Reads the tracks stored for a catalog id under the current account on a background thread and
 * delivers the list to a callback on the main thread. launch creates and executes the task, and
 * onPostExecute passes the result through onQueried to the callback, if one was given.
 */
package com.netease.library.ui.audioplayer.ManagerCatalog;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.pris.database.ManagerMusicInfos;
import com.netease.service.pris.PRISService;

import java.util.List;

public class QueryCatalogAsyncTask extends AsyncTask<Void, Void, List<MusicInfoBean>> {
	public interface OnAsyncQueryResult {
		void onResult(List<MusicInfoBean> ret);
	}

	private Context context;
	private String  catalogId;
	private OnAsyncQueryResult callback;

	public static void launch(Context context, String catalogId, OnAsyncQueryResult callback) {
		new QueryCatalogAsyncTask(context, catalogId, callback).execute();
	}

	public QueryCatalogAsyncTask(Context context, String catalogId, OnAsyncQueryResult callback) {
		super();
		this.context = context;
		this.catalogId = catalogId;
		this.callback = callback;
	}

	@Override
	protected List<MusicInfoBean> doInBackground(Void... params) {
		// The account id is read when the task runs, not when it is launched, so it is the account
		// at execution time whose rows are returned.
		return ManagerMusicInfos.getMusicInfos(context, PRISService.getInstance().getAccountId(), catalogId);
	}

	@Override
	protected void onPostExecute(List<MusicInfoBean> musicInfoBeen) {
		onQueried(musicInfoBeen);
	}

	protected void onQueried(List<MusicInfoBean> musicInfoBeen) {
		if (callback != null) {
			callback.onResult(musicInfoBeen);
		}
	}
}
