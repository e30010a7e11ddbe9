/*
 * Small helpers for the subscription table. refreshSubscribeTime stamps matching rows with the
 * current time and copies that time into the entry; resetTmpSubscribe passes an account's off
 * level to ManagerTmpSubscribe.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.provider.TableClassColumns;
import com.netease.service.pris.PRISService;

public class ManagerSubcribe {
	static String[] columnNames = {
			  "_id",
			  "account",
			  "uid",
			  "updated",
			  "title",
			  "type",
			  "seq",
			  "other",
			  "content",
			  "refresh",
			  "off",
			  "off_level",
			  "e_type"
			};
	
		/**
		 * When used as a projection, returns the largest seq as a single column named max_seq.
		 */
		static String[] maxSeqProjection = new String[] {
				"MAX(seq) AS max_seq"
		};
		public static void refreshSubscribeTime(Context context, ATOMEntry entry) {
			// Does nothing without a Context, an entry or a non-empty entry id.
			if (context == null || entry == null || TextUtils.isEmpty(entry.getId())) {
				return;
			}
			
			final long time = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("refresh", time);
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.update(TableClassColumns.SubscribeColumns.subscribeUri, values, "uid= ?", 
					new String[] {entry.getId()});
			

			// Gives the entry's publish time the same value written to refresh, so the in-memory
			// entry and the database agree.
			entry.setPublishTime(time);
		}
		public static void resetTmpSubscribe(String account, int seqNum) {
			Context context = ContextUtil.getContext();
			PRISService.getInstance().getAccountId();
			ManagerTmpSubscribe.setOffLevel(context, account, seqNum);
		}
}
