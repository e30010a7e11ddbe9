/*
 * Copies, renames, inserts, deletes and queries rows of the shelf_book and book_info tables, keyed
 * by account. The copy methods duplicate every row of one account under another with a single
 * INSERT ... SELECT. The rename methods move rows to a new account with one UPDATE. Each runs in a
 * transaction that rolls back if the statement throws. addLocalBookInfos batches JSON-described
 * books through one compiled statement. The two query methods take their Context from ContextUtil
 * rather than from a parameter.
 */
package com.netease.pris.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.pris.provider.BookSQLiteOpenHelper;
import com.netease.pris.provider.ShelfBookColumns;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class ManagerNewBookTable
{
    /**
     * Copies each shelf_book row of fromAccount into a new row for toAccount. An empty account
     * name on either side makes this a no-op.
     */
    public static void copyShelfBooks(Context context, String fromAccount, String toAccount)
    {
        if (TextUtils.isEmpty(fromAccount) || TextUtils.isEmpty(toAccount))
        {
            return;
        }
        SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        // OR IGNORE skips any copied row that would break a table constraint instead of failing
        // the statement. On such a conflict the existing row stays and that copy is dropped.
        sql.append("INSERT OR IGNORE INTO ").append("shelf_book");
        sql.append('(');
        // This insert column list and the select list below must match one for one, in count and
        // order. The exception is account, which the select replaces with a placeholder. Columns
        // left out of the list get their defaults.
        sql.append("account").append(',');
        sql.append("uuid").append(',');
        sql.append("title").append(',');
        sql.append("cover").append(',');
        sql.append("author").append(',');
        sql.append("anchor").append(',');
        sql.append("orders").append(',');
        sql.append("groupName").append(',');
        sql.append("groupId").append(',');
        sql.append("sourceType").append(',');
        sql.append("publicType").append(',');
        sql.append("baoyueCount").append(',');
        sql.append("baoyueExpires").append(',');
        sql.append("updateTitle").append(',');
        sql.append("totalCount").append(',');
        sql.append("updateCount").append(',');
        sql.append("totalPercent").append(',');
        sql.append("readCount").append(',');
        sql.append("bookUpdateTime").append(',');
        sql.append("bookUpdateTimeLocal").append(',');
        sql.append("recordTime").append(',');
        sql.append("progressTime").append(',');
        sql.append("coner").append(',');
        sql.append("zoneType").append(',');
        sql.append("recommend").append(',');
        sql.append("freereadFromNewWelfare").append(',');
        sql.append("isVoiceReading").append(',');
        sql.append("isReading").append(',');
        sql.append("integrity").append(',');
        sql.append("other").append(')');

        sql.append(" SELECT ");
        // First placeholder: the select puts toAccount in place of the source row's account.
        sql.append("?,");// value for account


        sql.append("uuid").append(',');
        sql.append("title").append(',');
        sql.append("cover").append(',');
        sql.append("author").append(',');
        sql.append("anchor").append(',');
        sql.append("orders").append(',');
        sql.append("groupName").append(',');
        sql.append("groupId").append(',');
        sql.append("sourceType").append(',');
        sql.append("publicType").append(',');
        sql.append("baoyueCount").append(',');
        sql.append("baoyueExpires").append(',');
        sql.append("updateTitle").append(',');
        sql.append("totalCount").append(',');
        sql.append("updateCount").append(',');
        sql.append("totalPercent").append(',');
        sql.append("readCount").append(',');
        sql.append("bookUpdateTime").append(',');
        sql.append("bookUpdateTimeLocal").append(',');
        sql.append("recordTime").append(',');
        sql.append("progressTime").append(',');
        sql.append("coner").append(',');
        sql.append("zoneType").append(',');
        sql.append("recommend").append(',');
        sql.append("freereadFromNewWelfare").append(',');
        sql.append("isVoiceReading").append(',');
        sql.append("isReading").append(',');
        sql.append("integrity").append(',');
        sql.append("other");

        sql.append(" FROM ").append("shelf_book");
        sql.append(" WHERE ").append("account").append("=?");
        // If execSQL throws, setTransactionSuccessful is never reached, so endTransaction rolls
        // back. Nothing is caught, so the exception reaches the caller.
        db.beginTransaction();

        try
        {
            // Arguments follow placeholder order: toAccount for the select list, then fromAccount
            // for the WHERE.
            db.execSQL(sql.toString(), new Object[] { toAccount, fromAccount });
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Moves every shelf_book row of oldAccount to newAccount. If oldAccount has no rows, nothing
     * changes.
     */
    public static void renameShelfBookAccount(Context context, String oldAccount, String newAccount)
    {
        if (TextUtils.isEmpty(oldAccount) || TextUtils.isEmpty(newAccount))
        {
            return;
        }
        SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append("shelf_book");
        sql.append(" SET ").append("account").append("=?");
        sql.append(" WHERE ").append("account").append("=?");

        db.beginTransaction();
        try
        {
            // Arguments follow placeholder order: newAccount for SET, then oldAccount for WHERE.
            db.execSQL(sql.toString(), new Object[] { newAccount, oldAccount });
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Same INSERT OR IGNORE ... SELECT pattern as copyShelfBooks, applied to book_info and keyed
     * on account_name. The insert and select lists must stay aligned.
     */
    public static void copyBookInfos(Context context, String fromAccount, String toAccount)
    {
        if (TextUtils.isEmpty(fromAccount) || TextUtils.isEmpty(toAccount))
        {
            return;
        }
        SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT OR IGNORE INTO ").append("book_info");
        sql.append('(');
        sql.append("account_name").append(',');
        sql.append("book_id").append(',');
        sql.append("title").append(',');
        sql.append("cover").append(',');
        sql.append("author").append(',');

        sql.append("mime").append(',');
        sql.append("sub_mime").append(',');
        sql.append("local_path").append(',');
        sql.append("update_time").append(',');
        sql.append("publish_type").append(',');

        sql.append("payment_type").append(',');
        sql.append("is_paid").append(',');
        sql.append("integrity").append(',');
        sql.append("source_provider").append(',');
        sql.append("auto_buy").append(',');

        sql.append("is_followed").append(',');
        sql.append("tts_disabled").append(',');
        sql.append("overdue_state").append(',');
        sql.append("comment_count").append(',');
        sql.append("baoyue_id").append(',');

        sql.append("baoyue_free_id").append(',');
        sql.append("free_read_id").append(',');
        sql.append("css_name").append(',');
        sql.append("other");

        sql.append(')');

        sql.append(" SELECT ");
        // Placeholder that fills account_name with toAccount in every copied row.
        sql.append("?,");

        sql.append("book_id").append(',');
        sql.append("title").append(',');
        sql.append("cover").append(',');
        sql.append("author").append(',');

        sql.append("mime").append(',');
        sql.append("sub_mime").append(',');
        sql.append("local_path").append(',');
        sql.append("update_time").append(',');
        sql.append("publish_type").append(',');

        sql.append("payment_type").append(',');
        sql.append("is_paid").append(',');
        sql.append("integrity").append(',');
        sql.append("source_provider").append(',');
        sql.append("auto_buy").append(',');

        sql.append("is_followed").append(',');
        sql.append("tts_disabled").append(',');
        sql.append("overdue_state").append(',');
        sql.append("comment_count").append(',');
        sql.append("baoyue_id").append(',');

        sql.append("baoyue_free_id").append(',');
        sql.append("free_read_id").append(',');
        sql.append("css_name").append(',');
        sql.append("other");

        sql.append(" FROM ").append("book_info");
        sql.append(" WHERE ").append("account_name").append("=?");

        db.beginTransaction();
        try
        {
            db.execSQL(sql.toString(), new Object[] { toAccount, fromAccount });
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Same as renameShelfBookAccount, but rewrites account_name in book_info.
     */
    public static void renameBookInfoAccount(Context context, String oldAccount, String newAccount)
    {
        if (TextUtils.isEmpty(oldAccount) || TextUtils.isEmpty(newAccount))
        {
            return;
        }
        SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append("book_info");
        sql.append(" SET ").append("account_name").append("=?");
        sql.append(" WHERE ").append("account_name").append("=?");

        db.beginTransaction();
        try
        {
            db.execSQL(sql.toString(), new Object[] { newAccount, oldAccount });
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Inserts one book_info row with publish_type fixed at 2; unlisted columns keep their
     * defaults. Returns true unless insertRecord returns -1.
     */
    public static boolean insertBookInfo(Context context, String account, String bookId, String title, String cover, String mime, String subMime)
    {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", bookId);
        values.put("title", title);
        values.put("cover", cover);
        values.put("mime", mime);
        values.put("sub_mime", subMime);
        values.put("publish_type", 2);
        return (BookSQLiteOpenHelper.getInstance(context).insertRecord("book_info", values) != -1);
    }

    /**
     * Deletes the row for one account and book. Only a -1 from deleteRecords gives false, so a
     * result of 0 still returns true.
     */
    public static boolean deleteBookInfo(Context context, String account, String bookId)
    {
        StringBuffer where = new StringBuffer();
        where.append("account_name").append("=?");
        where.append(" and ");
        where.append("book_id").append("=?");
        String[] args =
        { account, bookId };

        return (BookSQLiteOpenHelper.getInstance(context).deleteRecords("book_info", where.toString(), args) != -1);
    }

    /**
     * Inserts or replaces one book_info row per JSON object, all in one transaction, so either
     * every row is kept or none is. Returns false for a null or empty list, on any exception, or
     * when an insert reports a negative row id.
     */
    public static boolean addLocalBookInfos(Context context, List<JSONObject> bookInfos)
    {
        boolean ret = false;
        if (bookInfos == null || bookInfos.isEmpty())
        {
            return ret;
        }
        SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        // Nine columns, matching the nine placeholders and bind indexes 1 to 9 below.
        final String COL_INFOS = "account_name,book_id,title,cover,author,mime,local_path,publish_type,is_paid";
        SQLiteStatement stmt = null;
        try
        {
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT OR REPLACE INTO ");
            builder.append("book_info");
            builder.append("(");
            builder.append(COL_INFOS);
            builder.append(")");
            builder.append(" VALUES(");
            builder.append("?,?,?,?,?").append(",?,?,?,?");
            builder.append(");");

            // Compiled before the transaction begins and reused for every object, with all nine
            // indexes rebound each time.
            stmt = db.compileStatement(builder.toString());
            long index = -1;
            db.beginTransaction();
            for (JSONObject bookInfo : bookInfos)
            {
                // optString returns "" for a missing key, so absent text fields are stored as
                // empty strings, not NULL. optInt gives 0 for a missing or non-numeric
                // publishType.
                bindStringOrNull(stmt, 1, bookInfo.optString("account"));
                bindStringOrNull(stmt, 2, bookInfo.optString("bookId"));// 书id
                bindStringOrNull(stmt, 3, bookInfo.optString("title"));// 书名
                bindStringOrNull(stmt, 4, bookInfo.optString("cover"));
                bindStringOrNull(stmt, 5, bookInfo.optString("author"));
                bindStringOrNull(stmt, 6, bookInfo.optString("mime"));
                bindStringOrNull(stmt, 7, bookInfo.optString("localPath"));
                stmt.bindLong(8, bookInfo.optInt("publishType"));
                // is_paid is always 1 for rows added here.
                stmt.bindLong(9, 1);
                index = stmt.executeInsert();
                // Returning here still runs finally, which closes the statement and ends the
                // transaction without marking it successful. Rows inserted for earlier objects
                // roll back, and false is returned.
                if (index < 0)
                {
                    return ret;
                }
            }
            db.setTransactionSuccessful();
            ret = true;
        }
        catch (Exception ex)
        {
            // Exceptions are logged and swallowed; ret stays false and the transaction rolls back
            // in finally.
            ex.printStackTrace();
            NTLog.error("ManagerNewBookTable", "addLocalBookInfoDatas exception:" + ex.toString());
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (db != null)
            {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * SQLiteStatement.bindString rejects null, so a null value becomes SQL NULL.
     */
    private static void bindStringOrNull(SQLiteStatement stmt, int index, String value)
    {
        if (value == null)
        {
            stmt.bindNull(index);
        }
        else
        {
            stmt.bindString(index, value);
        }
    }

    /**
     * Reads only the first shelf row for the account and book and returns {uuid, title,
     * bookUpdateTimeLocal}. A time of 1500, for example, becomes "1500". With no row it returns a
     * three-element array of nulls, never null itself.
     */
    public synchronized static String[] getShelfBookRow(String account, String bookId)
    {
        Context context = ContextUtil.getContext();
        // The Context comes from ContextUtil, not from the caller.
        Cursor cursor = BookSQLiteOpenHelper.getInstance(context).queryRecords("shelf_book", ShelfBookColumns.columns,
                "account =?  and uuid =? ",
                new String[]
                { account, bookId }, null);

        String[] bookInfo = new String[3];
        try
        {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                // Columns are found by name, so ShelfBookColumns.columns must include uuid, title
                // and bookUpdateTimeLocal.
                String uid = cursor.getString(cursor.getColumnIndex("uuid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                long bookUpdateTime = cursor.getLong(cursor.getColumnIndex("bookUpdateTimeLocal"));
                bookInfo = new String[]
                { uid, title, bookUpdateTime + ""};
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return bookInfo;
    }


    /**
     * Collects the uuid of every shelf_book row whose sourceType is "book", across all accounts,
     * since no account filter is applied. The set drops duplicates, so a book on two accounts'
     * shelves appears once. Returns an empty set when nothing matches.
     */
    public static HashSet<String> getBookUuids()
    {
        HashSet<String> bookIds = new HashSet<String>();
        String[] columns = new String[]
                { "uuid" };
        StringBuffer where = new StringBuffer();
        where.append("sourceType").append("=?");
        String[] selectionArgs =
        { "book" };
        Context context = ContextUtil.getContext();
        Cursor cursor = BookSQLiteOpenHelper.getInstance(context).queryRecords("shelf_book", columns, where.toString(), selectionArgs, null);

        try
        {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    String uuid = cursor.getString(0);
                    bookIds.add(uuid);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return bookIds;

    }

}
