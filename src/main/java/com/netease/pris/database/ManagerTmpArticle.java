/*
 * Maintains the temporary article and information-flow tables through the ContentResolver. It
 * marks an article as read and deletes rows whose add_time falls before a cutoff;
 * deleteExpiredData turns a day count into that cutoff and applies it to all three tables.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.provider.tmp.TmpSQLiteTables;

public class ManagerTmpArticle {
	/**
	 * Sets read on every row whose uid matches; nothing happens without a Context or uid.
	 */
	public static void markArticleRead(Context context, String articleUid) {
		if (context == null || articleUid == null) {
			return;
		}
		
		ContentValues value = new ContentValues();
		value.put("read", true);
		ContentResolver resolver = context.getContentResolver();
		resolver.update(TmpSQLiteTables.TableTmpArticle.articleUri, value, 
				"uid" + "=?", new String[] {articleUid});
	}
	
	public static void deleteExpiredArticles(long expireTimeMs) {
		Context context = ContextUtil.getContext();
		if (context == null) {
			return;
		}
		
		ContentResolver resolver = context.getContentResolver();
		// Uses a strict less-than, so a row added exactly at the cutoff is kept.
		resolver.delete(TmpSQLiteTables.TableTmpArticle.articleUri, "add_time" + "<?", 
				new String[] {String.valueOf(expireTimeMs)});
	}
	
	public static void deleteExpiredFlowUuids(long expireTimeMs) {
		Context context = ContextUtil.getContext();
		if (context == null) {
			return;
		}
		
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(TmpSQLiteTables.TableTmpInformationFlowUuidItem.contentUri,
						"add_time" + "<?",
						new String[] {String.valueOf(expireTimeMs)});
	}
	
	public static void deleteExpiredFlowRefreshTimes(long expireTimeMs) {
		Context context = ContextUtil.getContext();
		if (context == null) {
			return;
		}
		
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(TmpSQLiteTables.TableTmpInformationFlowRefreshTimeItem.contentUri,
						"add_time" + "<?",
						new String[] {String.valueOf(expireTimeMs)});
	}
	
	public static void deleteExpiredData(int expireDays) {
		// 24L makes the product a long before it grows; 30 days gives 2,592,000,000 ms, which
		// would overflow an int. A day count of zero deletes everything added before now.
		final long expireTimeMs = System.currentTimeMillis() - expireDays * 24L * 60 * 60 * 1000;
		deleteExpiredArticles(expireTimeMs);
		deleteExpiredFlowUuids(expireTimeMs);
		deleteExpiredFlowRefreshTimes(expireTimeMs);
	}
}
