package com.netease.pris.database;

import android.content.ContentValues;
import android.content.Context;

import com.netease.pris.provider.offline.OfflineSQLiteTables;

/**
 * Articles saved for offline reading (off_article).
 */
public class ManagerOffline {

	/**
	 * Marks every offline copy of the article as read.
	 */
	public static void markOfflineRead(Context context, String articleUid) {
		if (context == null || articleUid == null) {
			return;
		}

		ContentValues value = new ContentValues();
		value.put("read", true);
		context.getContentResolver().update(OfflineSQLiteTables.TableOfflineArticle.articleUri, value,
				"uid" + "=?", new String[] {articleUid});
	}
}
