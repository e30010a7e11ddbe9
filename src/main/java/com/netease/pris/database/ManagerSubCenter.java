/*
 * Manages the temporary subscription table in the database behind TmpSQLiteOpenHelper. Bulk
 * inserts compile one 50-column INSERT OR IGNORE, bind each Subscribe inside a single transaction
 * and then notify observers of the table URI. Per-account status edits build raw UPDATE statements
 * and run them through execSqlAndNotify; simple lookups, deletes and flag updates go through the
 * ContentResolver. The url column is keyed by String.hashCode. Inserts store there the hash of the
 * accountId argument, and queryTmpSubscribeByUrl, deleteTmpSubscribeByUrl and hasSubscribeUrl hash
 * their url argument the same way before comparing.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.provider.tmp.TmpSQLiteOpenHelper;
import com.netease.pris.provider.tmp.TmpSQLiteTables;
import com.netease.service.mblog.base.LoginResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ManagerSubCenter {
	/**
	 * 根据url获取订阅内容
	 * @param url
	 */
	public static Cursor queryTmpSubscribeByUrl(String url) {
		// Returns null without a Context or url; otherwise the caller closes the cursor. The match
		// is on the decimal text of url.hashCode(), e.g. "abc" becomes "96354".
		Context context = ContextUtil.getContext();
		if (context == null || url == null) {
			return null;
		}
		
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(TmpSQLiteTables.TableTmpSubscribeItem.contentUri, 
				Subscribe.SubCenterProjection, "url" + "=?", new String[] {String.valueOf(url.hashCode())}, null);
		return cursor;
	}
	
	/**
	 * document中是否含有指定url
	 * @param url
	 */
	public static boolean hasSubscribeUrl(PRISDocument doc, String url) {
		// Categories are compared against the same hash string used in the url column, so a
		// category entry must hold the hash rather than the raw url.
		if (url == null || doc == null || doc.getCategories() == null) {
			return false;
		}
		
		return doc.getCategories().contains(String.valueOf(url.hashCode()));
	}
	
	/**
	 * Only types -3, -2, -1, 1 and 3 map to a name; every other type yields null, which makes both
	 * status updates below do nothing.
	 */
	private static String accountColumnForType(int type) {
		String accountColumn = null;
		switch (type) {
		case -3: 
		case -2: 
		case -1: 
		case 1: 
		case 3: {
			accountColumn = TableClassColumns.WeiboAccountColumn.nameForType(type);
		}break;
		}
		return accountColumn;
	}
	
	/**
	 * Compiles the given SQL as-is and runs it once inside a transaction on the temp database,
	 * then notifies the subscribe-item URI. Callers must already have quoted any values in the
	 * string.
	 */
	private static void execSqlAndNotify(String sql) {
		Context context = ContextUtil.getContext();
		SQLiteDatabase db = TmpSQLiteOpenHelper.getInstance(context).getWritableDatabase();
		SQLiteStatement sqls = db.compileStatement(sql.toString());
		db.beginTransaction();
		try {
			sqls.execute();			
			ContentResolver resolver = context.getContentResolver();
			resolver.notifyChange(TmpSQLiteTables.TableTmpSubscribeItem.contentUri, null);
		} finally {
			sqls.close();
			db.setTransactionSuccessful();
			db.endTransaction();			
		}		
	}
	
	public static void clearSubscribeStatus(int type) {
		String accountColumn = accountColumnForType(type);
		if (accountColumn != null) {
			StringBuffer sql = new StringBuffer();
			
			// clear the auth bits of subscribed items bound to this account type
			sql.append("UPDATE ").append("tmp_subscribe_item").append(' ')
			   .append(" SET ")
			   .append("status").append('=')
			   .append("status").append('&').append(65523)
			   .append(" WHERE ")
			   .append("status").append('&').append(2).append("<>0")
			   .append(" AND ")
			   .append("custom").append("=").append('\'').append(accountColumn).append('\'')
			   ;
			
			execSqlAndNotify(sql.toString());
		}		
	}
	
	public static void updateAccountStatus(LoginResult loginResult) {
		if (loginResult != null) {
			String accountColumn = accountColumnForType(loginResult.getType());
			
			if (accountColumn != null) {
				// A null token is stored as an empty string rather than NULL; sqlEscapeString then
				// quotes it and doubles any single quote.
				String token = loginResult.getToken();
				if (token == null) {
					token = "";
				}
				
				StringBuffer sql = new StringBuffer();
				
				// SQLite's & and | share precedence and group left to right, so the expression is
				// (status & 65531) | 8. This clears bit 4 and sets bit 8, e.g. 6 becomes 10. The
				// WHERE clause selects the same rows as clearSubscribeStatus.
				sql.append("UPDATE ").append("tmp_subscribe_item").append(' ')
				   .append(" SET ")
				   .append("content").append('=').append(DatabaseUtils.sqlEscapeString(token)).append(", ")
				   .append("status").append('=')
				   .append("status").append('&').append(65531).append('|').append(8)
				   .append(" WHERE ")
				   .append("status").append('&').append(2).append("<>0")
				   .append(" AND ")
				   .append("custom").append("=").append('\'').append(accountColumn).append('\'')
				   ;
				
				execSqlAndNotify(sql.toString());
			}
		}
	}
	
	/**
	 * 获取订阅的url列表
	 * @param accountId 订阅用户
	 */
	public static List<String> getSubscribeUrls(String accountId) {
		// Never returns null; an empty list comes back without a Context, without an accountId or
		// when the query returns no cursor.
		List<String> rets = new LinkedList<String>();
		Context context = ContextUtil.getContext();
		if (context == null || accountId == null) {
			return rets;
		}
		
		// The set drops duplicate url values, so the returned list has no repeats but also no
		// stable order.
		HashSet<String> urlSet = new HashSet<String>();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(TmpSQLiteTables.TableTmpSubscribeItem.contentUri, new String[] {"url"},
				"uid" + "=?", new String[] {accountId}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String url = cursor.getString(0);
					urlSet.add(url);
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			rets.addAll(urlSet);
		}
		
		return rets;
	}
	
	/**
	 * 根据url，移除对应记录
	 * @param url
	 */
	public static void deleteTmpSubscribeByUrl(String url) {
		Context context = ContextUtil.getContext();
		if (context == null || url == null) {
			return;
		}
		
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(TmpSQLiteTables.TableTmpSubscribeItem.contentUri, "url" + "=?", 
				new String[] {String.valueOf(url.hashCode())});
	}
	
	/**
	 * 清空所有订阅内容
	 */
	public static void clearTmpSubscribeItems() {
		Context context = ContextUtil.getContext();
		if (context == null) {
			return;
		}
		
		// Any exception from the delete is printed and swallowed, so callers cannot tell a failed
		// clear from a successful one.
		try {
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.delete(TmpSQLiteTables.TableTmpSubscribeItem.contentUri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Updates every row whose uid equals accountId; link is left unchanged when null. Does nothing
	 * without a Context or accountId.
	 */
	public static void updateSubscribedStatus(String accountId, String link, boolean isSubscribed) {
		Context context = ContextUtil.getContext();
		if (context == null || accountId == null) {
			return;
		}
		
		ContentValues value = new ContentValues();
		value.put("subscribed",
				  (isSubscribed ? 1 : 0));
		if (link != null) {
			value.put("link", link);
		}
		
		ContentResolver resolver = context.getContentResolver();
		resolver.update(TmpSQLiteTables.TableTmpSubscribeItem.contentUri, value, "uid" + "=?",
				new String[] {accountId});
	}
	
	/**
	 * 插入订阅内容
	 * @param accountId 订阅账号名
	 * @param entryCollection 订阅内容
	 */
	public static void insertTmpSubscribes(String accountId, Collection<ATOMEntry> entryCollection) {
		// Inserts entries as converted, without recomputing their account bind status.
		insertSubscribeEntries(accountId, entryCollection, false);
	}
	
	public static void insertSubscribeEntries(String accountId, Collection<ATOMEntry> entryCollection, boolean computeAccountId) {
		// An empty accountId or a null or empty collection returns without touching the database.
		if (TextUtils.isEmpty(accountId) || entryCollection == null || entryCollection.size() <= 0) {
			return;
		}
		
		List<Subscribe> list = new LinkedList<Subscribe>();
		for(ATOMEntry entry : entryCollection) {
			Subscribe subscribe = new Subscribe(entry);
			if (computeAccountId) {
				// When requested, each Subscribe recomputes its account bind status before it is
				// stored.
				subscribe.updateAccountBindStatus();
			}
			list.add(subscribe);
		}
		insertSubscribeList(accountId, list);
	}
	
	/**
	 * Uses OR IGNORE, so rows that hit a uniqueness conflict, where the table defines one, are
	 * skipped silently. Does nothing for an empty accountId or list.
	 */
	public static void insertSubscribeList(String accountId, List<Subscribe> subscribeList) {
		if (TextUtils.isEmpty(accountId) || subscribeList == null || subscribeList.size() <= 0) {
			return;
		}
		
		Context context = ContextUtil.getContext();

		StringBuilder sql = new StringBuilder();
		// The column list names 50 columns, and the VALUES clause has 12 groups of four plus two,
		// also 50 placeholders. Adding a column needs a placeholder here and a bind at the same
		// position in the loop below.
		sql.append(" INSERT OR IGNORE INTO ").append("tmp_subscribe_item")
			.append("(")
			.append("uid").append(",")
			.append("title").append(",")
			.append("content").append(",")
			.append("img").append(",")
			.append("img_thumb").append(",")
			.append("img_state").append(",")
			.append("e_style").append(",")	
			.append("e_style_main").append(",")
			.append("custom").append(",")
			.append("custom_id").append(",")
			.append("link").append(",")
			.append("subscribed").append(",")
			.append("status").append(",")
			.append("rank").append(",")
			.append("sub_count").append(",")	
			.append("summary").append(",")
			.append("update_freq").append(",")
			.append("url").append(",")
			.append("b_author").append(",")
			.append("b_category").append(",")
			.append("b_info").append(",")
			.append("b_state").append(",")
			.append("custom_href").append(",")
			.append("subscribe").append(",")
			.append("preview").append(",")
			.append("b_type").append(",")
			.append("mime").append(",")
			.append("submime").append(",")
			.append("b_size").append(",")
			.append("b_newpoint").append(",")
			.append("b_download_times").append(",")
			.append("b_sharer").append(",")
			.append("b_sharer_uid").append(",")
			.append("c_c_ar").append(",")
			.append("custom_desc").append(",")
			.append("sub_type").append(",")
			.append("b_price").append(",")
			.append("b_new_price").append(",")
			.append("b_w_price").append(",")
			.append("b_w_new_price").append(",")
			.append("b_recom_content").append(",")
			.append("b_booklive_style").append(",")
			.append("b_category_count").append(",")
			.append("c_tips").append(",")
			.append("c_baoyueid").append(",")
			.append("c_free_read_id").append(",")
			.append("c_da_click").append(",")
			.append("is_discount").append(",")
			.append("is_discount_time_limit").append(",")
			.append("b_small_type")
			.append(")")
			.append(" VALUES(")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?,?,?,")
			.append("?,?")
			.append(");");
		
		// Hashed once here, this value fills the url column of every row in the batch.
		final int uidHashCode = accountId.hashCode();
		
		SQLiteDatabase db = TmpSQLiteOpenHelper.getInstance(context).getWritableDatabase();
		SQLiteStatement valuesBinder = db.compileStatement(sql.toString());
		// Exceptions from binding or execute propagate to the caller. The finally block then ends
		// the transaction unmarked, rolling back the whole batch, and the notification below is
		// skipped.
		db.beginTransaction();
		try {
			for (Subscribe subscribe : subscribeList) {
				// All 50 slots are rebound on each pass, so no value carries over from the
				// previous Subscribe; index must reach 51 after the last bind.
				int index = 1;
				bindNullableString(valuesBinder, index++, subscribe.getId());
				bindNullableString(valuesBinder, index++, subscribe.getTitle());
				bindNullableString(valuesBinder, index++, subscribe.getContent());
				bindNullableString(valuesBinder, index++, subscribe.getLink_Conver());
				bindNullableString(valuesBinder, index++, subscribe.getLink_ConverThumbnail());
				valuesBinder.bindLong(index++, subscribe.getLink_ConverState());
				bindNullableString(valuesBinder, index++, subscribe.getEntry_Style());
				valuesBinder.bindLong(index++, subscribe.getEntryState());
				bindNullableString(valuesBinder, index++, subscribe.getCustomization_TypeString());
				bindNullableString(valuesBinder, index++, subscribe.getCustomization_Id());
				bindNullableString(valuesBinder, index++, subscribe.getLink_Alernate());
				valuesBinder.bindLong(index++, (subscribe.isSubscribed() ? 1 : 0));
				valuesBinder.bindLong(index++, subscribe.getState());
				valuesBinder.bindDouble(index++, subscribe.getRank());
				valuesBinder.bindLong(index++, subscribe.getSubscribe_Times());
				bindNullableString(valuesBinder, index++, subscribe.getSummary());
				bindNullableString(valuesBinder, index++, subscribe.getSubscribe_UpdateFrequency());
				// Slot 18 is the url column; it takes the account hash rather than a value from
				// the Subscribe.
				valuesBinder.bindLong(index++, uidHashCode);
				bindNullableString(valuesBinder, index++, subscribe.getBookAuthor());
				bindNullableString(valuesBinder, index++, subscribe.getBookCategory());
				bindNullableString(valuesBinder, index++, subscribe.getBookInfo());
				valuesBinder.bindLong(index++, subscribe.getBookState());
				bindNullableString(valuesBinder, index++, subscribe.getCustomization_SubHref());
				valuesBinder.bindLong(index++, (subscribe.isSubscribeable() ? 1 : 0));
				bindNullableString(valuesBinder, index++, subscribe.getLink_SubPreview());
				valuesBinder.bindLong(index++, subscribe.getBookType());
				bindNullableString(valuesBinder, index++, subscribe.getBookMime());
				bindNullableString(valuesBinder, index++, subscribe.getBookSubMime());
				valuesBinder.bindLong(index++, subscribe.getBookSize());
				valuesBinder.bindLong(index++, subscribe.getBookNewPoints());
				valuesBinder.bindLong(index++, subscribe.getBookDownloadTimes());
				bindNullableString(valuesBinder, index++, subscribe.getBookSharer());
				bindNullableString(valuesBinder, index++, subscribe.getBookSharerUserId());
				bindNullableString(valuesBinder, index++, subscribe.getAR());
				bindNullableString(valuesBinder, index++, subscribe.getCustomization_Desc());
				// sub_type is bound as a double from getSubType.
				valuesBinder.bindDouble(index++, subscribe.getSubType());
				valuesBinder.bindLong(index++, subscribe.getBookPrice());
				valuesBinder.bindLong(index++, subscribe.getBookNPrice());
				valuesBinder.bindLong(index++, subscribe.getBookWPrice());
				valuesBinder.bindLong(index++, subscribe.getBookNWPrice());
				bindNullableString(valuesBinder, index++, subscribe.getBookRecomContent());
				valuesBinder.bindLong(index++, subscribe.getBookLiveStyle());
				valuesBinder.bindLong(index++, subscribe.getBookCategoryCount());
				bindNullableString(valuesBinder, index++, subscribe.getTips());
				bindNullableString(valuesBinder, index++, subscribe.getBookBaoYueId());
				bindNullableString(valuesBinder, index++, subscribe.getBookFreeReadId());
				bindNullableString(valuesBinder, index++, subscribe.getBookDaClickString());
				bindNullableString(valuesBinder, index++, subscribe.getBookDiscountDesc());
				valuesBinder.bindLong(index++, subscribe.getBookDiscountExpiring());
				valuesBinder.bindLong(index++, subscribe.getBookSmallType());
				valuesBinder.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			valuesBinder.close();
			db.endTransaction();
		}
		
		ContentResolver resolver = context.getContentResolver();
		resolver.notifyChange(TmpSQLiteTables.TableTmpSubscribeItem.contentUri, null);
	}
	
	/**
	 * Android's bindString throws on a null value, so null strings become SQL NULL.
	 */
	private static void bindNullableString(SQLiteStatement valuesBinder, int index, String value) {
		if (value == null) {
			valuesBinder.bindNull(index);
		} else {
			valuesBinder.bindString(index, value);
		}
	}
}
