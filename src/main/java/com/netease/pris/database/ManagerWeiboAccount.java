/*
 * Stores and reads linked third-party login credentials per app account through a content provider
 * table, one row per pair of type_weibo and account. saveAccount upserts a LoginResult, the query
 * methods rebuild LoginResult objects or hand out cursors, and invalidateAccount, deleteAccount
 * and copyAccount change or move rows. saveAccount and queryLoginResult must stay in step: each
 * LoginResult field is written into a specific column and read back from that column's index in
 * the columns array. Changes to credentials are followed by calls into ManagerSubCenter so
 * subscription state tracks the table.
 */
package com.netease.pris.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.provider.SQLiteOpenHelperEx;
import com.netease.pris.provider.TableClassColumns;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;

import java.util.HashMap;

public class ManagerWeiboAccount {
	
	/**
	 * Projection used by every query here; queryLoginResult reads by position (2 = name, 3 =
	 * userid, 6 = token_weibo, 13 = valid), so reordering or inserting entries shifts those
	 * indexes.
	 */
	public static String[] columns =  new String[] {
		"_id",
		"account",
		"name",
		"userid",
		"last_login",
		"type_weibo",
		"token_weibo",
		"secret_weibo",
		"main_url",
		"portrait_url",
		"other",
		"p_type",
		"sync_time",
		"valid"
	};
	
	/**
	 * Upserts the row keyed by type and app account: a lookup first decides between update and
	 * insert. A null appAccount falls back to the logged-in account id. Nothing is stored when
	 * context is null or the token is empty.
	 */
	public static void saveAccount(Context context, String appAccount, final LoginResult result) {
		if (context == null)
			return;

		String token = result.getToken();
		if (TextUtils.isEmpty(token))
			return;
		int type = result.getType();
		if (appAccount == null)
			appAccount = PRISService.getInstance().getAccountId();

		Cursor cursor = context.getContentResolver().query(TableClassColumns.WeiboAccountColumn.weiboAccountUri,
				columns,asSelection("type_weibo =? AND account =?"), 
				new String[] { String.valueOf(type), appAccount}, null);
		// The cursor is only an existence probe, so it is closed before any write.
		boolean found = false;
		if (cursor != null && cursor.moveToFirst())
			found = true;
		if (cursor != null)
			cursor.close();
		if (found) {
			// The update leaves account and type_weibo alone because they are the selection key;
			// last_login and other are never written here.
			ContentValues v = new ContentValues();
			// Fields go to columns by fixed pairing (account into token_weibo, token into name,
			// refresh token into main_url); queryLoginResult reverses exactly this pairing.
			v.put("token_weibo", result.getAccount());
			v.put("secret_weibo", result.getAlias());

			v.put("name", result.getToken());
			v.put("userid", result
					.getUserName());
			v.put("main_url",
					result.getRefreshToken());
			v.put("portrait_url",
					result.getDisplayName());
			v.put("p_type",
					result.getFlags());
			v.put("sync_time", result.getLoginTime());

			// Saving always re-enables a row that invalidateAccount had marked invalid.
			v.put("valid", true);
			
			context.getContentResolver().update(TableClassColumns.WeiboAccountColumn.weiboAccountUri, v, 
					"type_weibo =? AND account =?",
					new String[] { String.valueOf(type), appAccount });
		} else {
			ContentValues v = new ContentValues();
			v.put("token_weibo", result.getAccount());
			v.put("secret_weibo", result.getAlias());
			v.put("account", appAccount);
			v.put("name", result.getToken());
			v.put("userid", result
					.getUserName());
			v.put("type_weibo", type);			
			v.put("main_url",
					result.getRefreshToken());
			v.put("portrait_url",
					result.getDisplayName());
			v.put("p_type",
					result.getFlags());
			v.put("sync_time", result.getLoginTime());
			v.put("valid", true);
			context.getContentResolver().insert(TableClassColumns.WeiboAccountColumn.weiboAccountUri, v);
		}
		// Runs after either branch, so subscription status is refreshed for new and existing links
		// alike.
		ManagerSubCenter.updateAccountStatus(result);
	}
	
	/**
	 * Soft removal: the row is kept with valid = false, so the valid-only lookups skip it, while
	 * getLoginResults, which has no valid filter, still returns it.
	 */
	public static void invalidateAccount(int type) {
		final Context context = ContextUtil.getContext();
		 final String appAccount = PRISService.getInstance().getAccountId();
		
		ContentValues v = new ContentValues();
		v.put("valid", false);		
		context.getContentResolver().update(TableClassColumns.WeiboAccountColumn.weiboAccountUri, v, 
				"type_weibo =? AND account =?",
				new String[] { String.valueOf(type), appAccount });
		
		ManagerSubCenter.clearSubscribeStatus(type);
	}

	/**
	 * Returns null when no matching row exists; with includeInvalid false only rows whose valid
	 * column equals 1 match.
	 */
	private static LoginResult queryLoginResult(int type, String account, boolean includeInvalid) {
		LoginResult r = null;
		String selection;
		Context con = ContextUtil.getContext();
		if (!includeInvalid) {
			selection = "type_weibo =? AND account =?"
					+ " AND valid =1";
		} else {
			selection = "type_weibo =? AND account =?";
		}
		selection = asSelection(selection);
		Cursor cursor = con.getContentResolver().query(TableClassColumns.WeiboAccountColumn.weiboAccountUri, columns,
				selection, new String[] { String.valueOf(type), account },
				null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// Each getter index matches the columns array, e.g. index 8 (main_url) becomes the
				// refresh token.
				r = new LoginResult(type);
				r.setUserName(cursor.getString(3));
				r.setToken(cursor.getString(2));
				r.setDisplayName(cursor.getString(9));
				r.setRefreshToken(cursor.getString(8));
				r.setAccount(cursor.getString(6));
				r.setAlias(cursor.getString(7));
				r.setFlags(cursor.getInt(11));
				r.setLoginTime(cursor.getLong(12));
				r.setActive(cursor.getInt(13) != 0);
				// For type -5 a missing user name falls back to the token, which was read from
				// name, and for type 2 it falls back to the alias, read from secret_weibo.
				switch (type) {
				case -5:
					if (r.getUserName() == null) {
						r.setUserName(r.getToken());
					}
					break;
				case 2:
					if (r.getUserName() == null) {
						r.setUserName(r.getAlias());
					}
					break;
				}
			}
		} finally {
			// Closed in finally so an exception thrown while reading a row still releases the
			// cursor.
			if (cursor != null) {
				cursor.close();
			}
		}
		return r;
	}

	/**
	 * Both this and getLoginResult pass includeInvalid false, so both return only valid rows for
	 * the current account.
	 */
	public static LoginResult getValidLoginResult(int type) {
		final String appAccount = PRISService.getInstance().getAccountId();
		return queryLoginResult(type, appAccount, false);
	}

	public static LoginResult getLoginResult(int type) {
		final String appAccount = PRISService.getInstance().getAccountId();
		return queryLoginResult(type, appAccount, false);
	}

	/**
	 * The context argument is not used; the lookup goes through ContextUtil's context inside
	 * queryLoginResult.
	 */
	public static LoginResult getLoginResultForAccount(Context context,
			String account, int type) {
		if (account == null) {
			account = PRISService.getInstance().getAccountId();
		}
		return queryLoginResult(type, account, false);
	}
	
	/**
	 * Collects every row of the account, valid or not, keyed by the type as a string; if two rows
	 * share a type the later one replaces the earlier. Returns null rather than an empty map when
	 * nothing matches.
	 */
	public static HashMap<String, LoginResult> getLoginResults(Context context,
			String appAccount) {
		if (appAccount == null)
			appAccount = PRISService.getInstance().getAccountId();

		
		Cursor cursor = context.getContentResolver().query(TableClassColumns.WeiboAccountColumn.weiboAccountUri, columns,
				asSelection("account =?"),
				new String[] { appAccount },
				null);
		try {
			HashMap<String, LoginResult> lrs = new HashMap<String, LoginResult>();			
			while (cursor != null && cursor.moveToNext()) {
				LoginResult lr = new LoginResult(cursor);
				lrs.put(String.valueOf(lr.getType()), lr);
			}

			return lrs.size() > 0 ? lrs : null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Returns an open cursor that the caller owns and must close, or null when context is null. An
	 * extra condition is joined with AND before the account clause.
	 */
	private static Cursor queryAccounts(Context context, String appAccount, String querySelection) {
		Cursor cursor = null;
		if (context!= null) {
			if (appAccount == null)
				appAccount = PRISService.getInstance().getAccountId();

			String selction = querySelection == null ? "account =? " 
					: querySelection + " AND account =? ";
			
			cursor = context.getContentResolver().query(TableClassColumns.WeiboAccountColumn.weiboAccountUri, columns, asSelection(selction),
						new String[] { appAccount },
						null);
		}
		
		return cursor;
	}	

	/**
	 * Same query as queryAccounts but only the row count is kept; yields 0 when context or the
	 * cursor is null.
	 */
	private static int countAccounts(Context context, String appAccount, String querySelection) {
		int i = 0;
		if (context != null) {
			if (appAccount == null)
				appAccount = PRISService.getInstance().getAccountId();

			String selction = querySelection == null ? "account =? " 
					: querySelection + " AND account =? ";
			
			Cursor cursor = context.getContentResolver().query(TableClassColumns.WeiboAccountColumn.weiboAccountUri, columns, asSelection(selction),
					new String[] { appAccount },
					null);
		
			if (cursor != null) {
				i = cursor.getCount();
				cursor.close();
			}
		}
		return i;
	}
	
	/**
	 * Restricts to positive type_weibo values for the current account.
	 */
	public static Cursor queryLinkedAccounts(Context context) {
		return queryAccounts(context, PRISService.getInstance().getAccountId(), 
				"type_weibo > 0");
	}
	
	public static Cursor queryAllAccounts(Context context) {
		return queryAccounts(context, PRISService.getInstance().getAccountId(), null);
	}

	/***
	 * 取消微博账号绑定
	 */
	public static void deleteAccount(Context context, int type) {
		if (context != null) {
			context.getContentResolver().delete(
					TableClassColumns.WeiboAccountColumn.weiboAccountUri, 
					"type_weibo =? " + " AND "
							+ "account =? ",
					new String[]{ String.valueOf(type), PRISService.getInstance().getAccountId()});
			ManagerSubCenter.clearSubscribeStatus(type);
		}
	}

	/**
	 * Counts the current account's rows after excluding a fixed list of types plus one more chosen
	 * by login type. For login type 2 the clause begins "type_weibo <> 3 AND type_weibo <> -2 AND
	 * ..."; login types without a case add no extra exclusion and only the fixed list applies.
	 */
	public static int countOtherAccounts(final Context context) {
		int loginType = PRISService.getInstance().getLoginType();
		String where1 = null;

		switch (loginType) {
		case 1:
			where1 = "type_weibo <> -5";
			break;
		case 2:
			where1 = "type_weibo <> 3";
			break;
		case 3:
			where1 = "type_weibo <> 2";
			break;
		case 5:
			where1 = "type_weibo <> 15";
			break;
		}

		// Adds the joining AND only when a login-type exclusion exists, so the clause never starts
		// with AND.
		String where2 = where1 == null ? "" : where1 + " AND ";

		StringBuilder where3 = new StringBuilder(where2);
		where3.append("type_weibo")
				.append(" <> ").append(-2);
		where3.append(" AND ").append("type_weibo")
				.append(" <> ").append(-4);
		where3.append(" AND ").append("type_weibo")
				.append(" <> ").append(-6);
		where3.append(" AND ").append("type_weibo")
				.append(" <> ").append(15);
		where3.append(" AND ").append("type_weibo")
				.append(" <> ").append(1);
		where3.append(" AND ").append("type_weibo")
				.append(" <> ").append(4);
		where3.append(" AND ").append("type_weibo")
				.append(" <> ").append(5);
		where3.append(" AND ").append("type_weibo")
				.append(" <> ").append(6);
		where3.append(" AND ").append("type_weibo")
				.append(" <> ").append(7);

		return countAccounts(context, PRISService.getInstance().getAccountId(),
				where3.toString());
	}
	
	/**
	 * Duplicates the valid rows of oldAccount under newAccount in one INSERT ... SELECT. The
	 * selected sync_time is the literal 1, not the source value. With OR IGNORE, SQLite skips rows
	 * that break a constraint instead of aborting the statement.
	 */
	public static void copyAccount(Context context, String oldAccount, String newAccount) {
		if (context == null || TextUtils.isEmpty(oldAccount) || TextUtils.isEmpty(newAccount))
			return;
		
		SQLiteOpenHelperEx db = SQLiteOpenHelperEx.getInstance(context);
		SQLiteDatabase sqlDB = db.getWritableDatabase();		
		
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT OR IGNORE INTO ").append("weibo_account")
				.append('(').append("account")
				.append(',').append("name").append(',')
				.append("userid").append(',')
				.append("last_login").append(',').append("type_weibo")
				.append(',').append("token_weibo").append(',').append("secret_weibo")
				.append(',').append("main_url")
				.append(',').append("portrait_url")
				.append(',').append("other")
				.append(',').append("p_type")
				.append(',').append("valid")
				.append(',').append("sync_time")
				.append(')')
				.append(" SELECT ").append("?,")
				.append("name").append(',')
				.append("userid").append(',')
				.append("last_login").append(',')
				.append("type_weibo").append(',')
				.append("token_weibo").append(',')
				.append("secret_weibo").append(',')
				.append("main_url").append(',')
				.append("portrait_url").append(',')
				.append("other").append(',')
				.append("p_type").append(',')
				.append("valid").append(',')
				.append("1")
				.append(" FROM ").append("weibo_account")
				.append(" WHERE ").append("account").append("=?")
				.append(" AND ").append("valid").append("=1");
		
		// Login types 0 and -1 add no exclusion. Other types append " AND type_weibo<>" and then
		// the excluded value, e.g. 40 gives type_weibo<>13.
		int loginType = PRISService.getInstance().getLoginType();
		if (loginType != 0 && loginType != -1) {
			sb.append(" AND ").append("type_weibo").append("<>");
			switch (loginType) {
			case 1:
				sb.append(-5);
				break;
			case 2:
				sb.append(3);
				break;
			case 3:
				sb.append(2);
				break;
			case 5:
				sb.append(15);
				break;
			case 40:
				sb.append(13);
				break;
			default:
				// For a login type with no case, the suffix just appended is cut off again, e.g.
				// type 7 leaves the WHERE ending at "valid=1".
				sb.setLength(sb.length() - (" AND " + "type_weibo" + "<>").length());
				break;
			}
		}
				
		sqlDB.beginTransaction();
		try {
			// Binding order follows the placeholders: the first ? is the SELECT value written to
			// account, the second is the WHERE filter on the source account.
			sqlDB.execSQL(sb.toString(), new Object[] { newAccount, oldAccount });
			// Reached only when no SQLException occurs; otherwise the exception is printed and
			// endTransaction rolls the insert back.
			sqlDB.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqlDB.endTransaction();			
	}
	
	/**
	 * Reassigns every row of oldAccount, valid or not, to newAccount in one UPDATE; an
	 * SQLException is printed and the change is rolled back.
	 */
	public static void renameAccount(Context context, String oldAccount, String newAccount) {
		if (context == null || TextUtils.isEmpty(oldAccount) || TextUtils.isEmpty(newAccount))
			return;
		
		SQLiteOpenHelperEx db = SQLiteOpenHelperEx.getInstance(context);
		SQLiteDatabase sqlDB = db.getWritableDatabase();		
		
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ")
				.append("weibo_account")
				.append(" SET ").append("account")
				.append("=?")
				.append(" WHERE ").append("account")
				.append("=?");
		
		sqlDB.beginTransaction();
		try {
			sqlDB.execSQL(sb.toString(), new Object[] { newAccount, oldAccount });
			sqlDB.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqlDB.endTransaction();			
	}

	/**
	 * Returns the selection unchanged; every query selection here passes through this one point.
	 */
	private static String asSelection(String selection) {
		return selection;
	}
	
}
