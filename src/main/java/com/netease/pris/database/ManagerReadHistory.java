/*
 * Keeps a capped list of recently read books in the read history table. recordReadHistory builds a
 * Subscribe from plain fields and passes it to addReadHistory. That method reads the newest rows
 * and, once there are 100 of them, deletes rows older than a cutoff; it then inserts the new row
 * in a transaction and notifies observers of the table's URI. Reads, clears and updates go through
 * the ContentResolver, but the insert writes straight to the database from SQLiteOpenHelperEx, so
 * only the explicit notifyChange tells observers about it.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.data.ReadHistory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.SQLiteOpenHelperEx;
import com.netease.pris.provider.TableClassColumns;

import java.util.ArrayList;
import java.util.List;

public class ManagerReadHistory {
	
	public static void clearReadHistory() {
		Context ctx = ContextUtil.getContext();
		if (ctx != null) {
			ContentResolver resolver = ctx.getContentResolver();
			resolver.delete(TableClassColumns.TableReadHistorySubscribeItem.readHistorySubscribeItemUri,
					null, null);
		}
	}
	
	/**
	 * Returns null when no Context is available; otherwise the caller owns the cursor and must
	 * close it. The sort string ends in LIMIT 100, so once placed after ORDER BY it caps the
	 * result at the 100 newest rows by read_time.
	 */
	public static Cursor queryReadHistory() {
		Context ctx = ContextUtil.getContext();
		if (ctx != null) {
			ContentResolver resolver = ctx.getContentResolver();
			Cursor cursor = resolver.query(TableClassColumns.TableReadHistorySubscribeItem.readHistorySubscribeItemUri,
					new String[] {},	null, null, "read_time" + " DESC limit " + 100);
			return cursor;
		}
		return null;
	}
	
	/**
	 * Nothing is inserted when the query returns a null cursor, so a failed query also drops the
	 * new entry.
	 */
	public static void addReadHistory(Subscribe subscribe) {
		Context ctx = ContextUtil.getContext();
		if (ctx == null || subscribe == null) {
			return;
		}
		
		Cursor cursor = queryReadHistory();
		if (cursor != null) {
			// Because the query caps its result at 100 rows, this check is true only when exactly
			// 100 come back.
			if (cursor.getCount() >= 100) {
				// keep at most 100 entries: drop those older than the 100th newest
				cursor.move(99);
				ReadHistory h = new ReadHistory(cursor, 0);
				// Deletion uses a strict less-than on read_time, so rows that share the cutoff's
				// timestamp are kept.
				deleteReadHistoryBefore(ctx, h.getReadtime());
			}
			cursor.close();
			if (subscribe != null) {
				insertReadHistory(ctx, subscribe);
			}
		}
	}
	
	/**
	 * Silently ignores calls without a Context or with an empty resourceId or title; author may be
	 * null and is then stored as NULL.
	 */
	public static void recordReadHistory(String resourceId, String title, String author, int bookType) {
		if (ContextUtil.getContext() == null) {
			return;
		}
		
		if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(title)) {
			return;
		}
		
		Subscribe subscribe = new Subscribe(resourceId);
		subscribe.setTitle(title);
		subscribe.setBookAuthor(author);
		subscribe.setBookSmallType(bookType);
		addReadHistory(subscribe);
	}
	
	private static void insertReadHistory(Context context, Subscribe subscribe) {
		if (context == null || subscribe == null) {
			return;
		}
		List<Subscribe> list = new ArrayList<Subscribe>();
		list.add(subscribe);
		insertReadHistoryList(context, list);
	}
	
	/**
	 * Every row in one call gets the same read_time, taken once before the loop. Any exception is
	 * printed and swallowed; the transaction then ends without being marked successful, so the
	 * whole batch rolls back and no change notification is sent.
	 */
	private static void insertReadHistoryList(Context context, List<Subscribe> subscribeList) {
		if (context == null || subscribeList == null) {
			return;
		}
		if (subscribeList == null || subscribeList.size() <= 0) {
			return;
		}
		final long now = System.currentTimeMillis();
		SQLiteDatabase db ;
		db = SQLiteOpenHelperEx.getInstance(context).getWritableDatabase();

		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO ").append("read_history_subscribe_item")
			.append("(")
			.append("uid").append(",")
			.append("title").append(",")
			.append("b_author").append(",")
			.append("read_time").append(",")
			.append("b_type")
			.append(")")
			.append(" VALUES(")
			.append("?,?,?,?,?")
			.append(");");
		
		SQLiteStatement valuesBinder = db.compileStatement(sql.toString());
		db.beginTransaction();
		try {
			for (Subscribe subscribe : subscribeList) {
				int index = 1;
				// Bind order must follow the column list above: uid, title, b_author, read_time,
				// b_type. b_type is bound as the decimal text of the int, e.g. 3 becomes "3".
				bindNullableString(valuesBinder, index++, subscribe.getId());
				bindNullableString(valuesBinder, index++, subscribe.getTitle());
				bindNullableString(valuesBinder, index++, subscribe.getBookAuthor());
				valuesBinder.bindLong(index++, now);
				bindNullableString(valuesBinder, index++, String.valueOf(subscribe.getBookSmallType()));
				valuesBinder.execute();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		} finally {
			valuesBinder.close();
			db.endTransaction();
		}
		
		ContentResolver resolver = context.getContentResolver();
		resolver.notifyChange(TableClassColumns.TableReadHistorySubscribeItem.readHistorySubscribeItemUri, null);
	}
	
	private static void deleteReadHistoryBefore(Context context, long before) {
		if (context == null) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(TableClassColumns.TableReadHistorySubscribeItem.readHistorySubscribeItemUri,
				"read_time" + "<?",
				new String[] {String.valueOf(before)});
	}
	
	/**
	 * Rewrites every row whose uid equals stringHashCode, replacing its uid with the given uid and
	 * setting b_type to 2. Does nothing without a Context.
	 */
	public static void updateReadHistory(Context context, String uid, String stringHashCode) {
		if (context == null) {
			return;
		}
		ContentValues value = new ContentValues();
		value.put("uid", uid);
		value.put("b_type", 2);
		ContentResolver resolver = context.getContentResolver();
		resolver.update(TableClassColumns.TableReadHistorySubscribeItem.readHistorySubscribeItemUri, value, 
				"uid" + "=?", new String[] {stringHashCode});
	}
	
	/**
	 * Android's bindString throws on a null value, so null strings are bound as SQL NULL instead.
	 */
	private static void bindNullableString(SQLiteStatement valuesBinder, int index, String value) {
		if (value == null) {
			valuesBinder.bindNull(index);
		} else {
			valuesBinder.bindString(index, value);
		}
	}
	
}
