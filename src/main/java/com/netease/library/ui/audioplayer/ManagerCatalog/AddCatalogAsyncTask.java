/*
 * Stamps each track in the list with its expected local mp3 path and a downloaded flag, then saves
 * the whole list under a catalog name for the current account, all on a background thread. The
 * callback then gets the same list objects on the main thread, now carrying the updated fields.
 */
package com.netease.library.ui.audioplayer.ManagerCatalog;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.audioplayer.util.FileUtil;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.database.ManagerMusicInfos;
import com.netease.service.pris.PRISService;

import java.util.List;

public class AddCatalogAsyncTask extends AsyncTask<Void, Void, Void> {
	public interface OnPost {
		void onResult(List<MusicInfoBean> ret);
	}

	private List<MusicInfoBean> musicInfos;
	private String    catalogName;
	private Context   context;
	private OnPost    callback;

	public static void launch(Context context, String catalogName, List<MusicInfoBean> musicInfos, OnPost callback) {
		new AddCatalogAsyncTask(musicInfos, context, catalogName, callback).execute();
	}

	public AddCatalogAsyncTask(List<MusicInfoBean> musicInfos, Context context, String catalogName, OnPost callback) {
		super();
		this.musicInfos = musicInfos;
		this.context = context;
		this.catalogName = catalogName;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// 验证文件是否存在，更新下载状态后保存到数据库
		for (MusicInfoBean bean : musicInfos) {
			// The path is the audio cache directory, then the article uuid, then ".mp3". Bitrate
			// is reused as a download state: 1 when that file exists, 0 when it does not.
			// AudioCatalogAdapter reads that state to pick its download icons.
			bean.setSource(CacheManagerEx.getAudiosDir() + bean.getArticleUuid() + ".mp3");
			if (FileUtil.isFileExists(bean)) {
				bean.setBitrate(1);
			} else {
				bean.setBitrate(0);
			}
		}

		// Saving comes after the loop so the stored rows carry the fresh paths and states.
		ManagerMusicInfos.saveMusicInfos(context, PRISService.getInstance().getAccountId(), musicInfos, catalogName);
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		onAdded(aVoid);
	}

	protected void onAdded(Void v) {
		if (callback != null) {
			callback.onResult(musicInfos);
		}
	}
}
