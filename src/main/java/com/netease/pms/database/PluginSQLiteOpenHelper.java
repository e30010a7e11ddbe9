/*
 * Owns the single plugin.db SQLite database, created on first use from ContextUtil's context. All
 * inserts, updates, deletes and queries go through synchronized methods on that one instance, so
 * calls from different threads run one at a time. The schema comes from PluginTable when the
 * database file is first created.
 */
package com.netease.pms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.pms.util.ContextUtil;

public class PluginSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "plugin.db";
    private static final int DATABASE_VERSION = 1;

    private static PluginSQLiteOpenHelper instance;

    private PluginSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still share one
     * helper.
     */
    public static synchronized PluginSQLiteOpenHelper getInstance() {
        if (instance == null) {
            instance = new PluginSQLiteOpenHelper(ContextUtil.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createTables(SQLiteDatabase db) {
        PluginTable.createTable(db);
    }

    synchronized public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 if SQLite rejects the row, for example on a primary-key or
        // UNIQUE conflict.
        return getWritableDatabase().insert(table, null, values);
    }

    synchronized public long update(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    synchronized public long delete(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }

    synchronized public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // The caller owns the returned Cursor and must close it.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

}
