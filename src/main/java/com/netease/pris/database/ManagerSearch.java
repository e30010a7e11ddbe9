/*
 * Stores per-account search history through the ContentResolver and keeps it bounded.
 * addSearchWordWithId inserts a row stamped with the current time and then calls
 * trimSearchHistory. That method reads the account's rows oldest first and, once there are more
 * than 200, deletes every row older than the timestamp at the trim point. The query methods filter
 * by account (plus content or other), sort newest first and can add a LIMIT through the sort
 * string.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.provider.TableClassColumns;

public class ManagerSearch {
	
	/**
	 * Sorted oldest first, so row position grows with timestamp; trimSearchHistory depends on this
	 * order to find its cutoff.
	 */
	private static Cursor querySearchWords(Context context, String account) {
		if (context == null || TextUtils.isEmpty(account)) {
			return null;
		}
		
		Cursor cursor = context.getContentResolver().query(TableClassColumns.SearchColumns.searchUri, SearchWord.PROJECTION, 
				"account = ?", new String[] {account}, " timestamp ASC");
		
		return cursor;
	}
	
	private static void trimSearchHistory(Context context, String account) {
		Cursor cursor = ManagerSearch.querySearchWords(context, account);
		if (cursor != null) {
			long maxTime = System.currentTimeMillis();
			int count = cursor.getCount();
			int wordCount = 200;
			// Worked example: count 201 gives index 101. Starting before the first row, move(101)
			// lands on position 100, whose timestamp becomes the cutoff; the 100 older rows are
			// deleted and 101 remain. Rows sharing the cutoff timestamp survive.
			if (count > wordCount) {
				// keep only the newest half once the limit is exceeded
				int index = count - wordCount/2;
				cursor.move(index);
				
				maxTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
				
				cursor.close();
				// The subquery restricts deletion to the given account. Only the numeric cutoff is
				// concatenated into the SQL; the account goes in as a bound argument.
				String where = "_id in ( select _id from search where account = ? AND timestamp < " + maxTime + ")";

				ContentResolver contentResolver = context.getContentResolver();
				contentResolver.delete(TableClassColumns.SearchColumns.searchUri, where, new String[] {account});
			} else {
				cursor.close();
			}			
		}
	}
	
	/**
	 * 根据input查询搜索历史
	 * @param context
	 * @param account
	 * @param input
	 * @return 由Cursor包装的Content List；limit <= 0时，表示查找所有
	 */
	public static Cursor querySearchHistory(Context context, String account, String input, int limit) {
		Cursor cursor = null;
		// Returns null when context is null or account is empty. sqlEscapeString quotes each value
		// and doubles any single quote, but % and _ typed in input still act as LIKE wildcards.
		if (context != null && !TextUtils.isEmpty(account)) {
			StringBuffer where = new StringBuffer();
			where.append("account").append(" = ").append(DatabaseUtils.sqlEscapeString(account));
			// A null input skips the content filter; an empty input yields '%%', which also
			// matches every row.
			if (input != null) {
				where.append(" AND ").append("content").append(" like ")
					 .append(DatabaseUtils.sqlEscapeString("%" + input + "%"));
			}
			
			// The LIMIT rides on the sort string because this query call has no separate limit
			// parameter.
			final String orderBy = limit > 0 ? " timestamp DESC LIMIT " + limit : " timestamp DESC";
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(TableClassColumns.SearchColumns.searchUri, SearchWord.PROJECTION, where.toString(), null, orderBy);
			
		}
		return cursor;
	}
	
	/**
	 * 添加搜索记录
	 * @param context
	 * @param account
	 * @param content 搜索关键字
	 * @param other   搜索详情，比如xxx书籍
	 */
	public static void addSearchWord(Context context, String account, String content, String other, int searchType) {
		// Stores "0" as the search_id when the caller supplies none.
		addSearchWordWithId(context, account, content, other, searchType, "0");
	}

	public static void addSearchWordWithId(Context context, String account, String content, String other, int searchType,String id) {
		// Requires a Context, a non-empty account and non-empty content; other may be null.
		if (context == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(content)) {
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("content", content);
		values.put("other", other);
		long timeStamp = System.currentTimeMillis();
		values.put("timestamp", timeStamp);
		values.put("search_type", searchType);
		values.put("search_id", id);
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.insert(TableClassColumns.SearchColumns.searchUri, values);
		
		// Trimming runs after every insert, so each add rechecks the 200-row limit for that
		// account.
		trimSearchHistory(context, account);
	}

	/**
	 * 根据other，移除相关搜索记录
	 * @param context
	 * @param account
	 * @param other
	 */
	public static void removeSearchWord(Context context, String account, String other) {
		if (context != null) {
			ContentResolver contentResolver = context.getContentResolver();
			
			// A null account deletes matching rows across every account, not just one.
			if (account == null) {
				contentResolver.delete(TableClassColumns.SearchColumns.searchUri, "other = ?", new String[] {other});
			} else {
				contentResolver.delete(TableClassColumns.SearchColumns.searchUri, "account = ? AND other = ?", new String[] {account, other});
			}
		}
	}
	
	/**
	 * 根据other，查询搜索历史所有字段信息
	 * @param context
	 * @param account
	 * @param other
	 * @return 由Cursor包装的Content List；limit <= 0时，表示查找所有
	 */
	public static Cursor querySearchHistoryByOther(Context context, String account, String other, int limit) {
		Cursor cursor = null;
		if (context != null && !TextUtils.isEmpty(account)) {
			StringBuffer where = new StringBuffer();
			where.append("account").append(" = ").append(DatabaseUtils.sqlEscapeString(account));
			where.append(" AND ").append("other").append(" = ").append(DatabaseUtils.sqlEscapeString(other));
			String orderBy = limit > 0 ? " timestamp DESC LIMIT " + limit : " timestamp DESC";
			cursor = context.getContentResolver().query(TableClassColumns.SearchColumns.searchUri, SearchWord.PROJECTION, where.toString(), null, orderBy);
		}
		return cursor;
	}
}
