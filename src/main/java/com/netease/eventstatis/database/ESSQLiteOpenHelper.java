/*
 * Opens the SQLite file eventstatis.db at schema version 1 and hands out one process-wide helper,
 * so every table operation shares it. onCreate builds the ActionLog table when the file is first
 * created; insert and delete each fetch the writable database on every call.
 */
package com.netease.eventstatis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ESSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "eventstatis.db";

    /**
     * Created on the first getInstance call and kept for the process; later calls ignore their
     * context argument.
     */
    private static ESSQLiteOpenHelper mInstance;

    public static ESSQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ESSQLiteOpenHelper(context);
        }
        return mInstance;
    }

    public ESSQLiteOpenHelper(Context context) {
        this(context, null, DB_VERSION);
    }

    public ESSQLiteOpenHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        // A null factory makes queries use the default cursor type.
        super(context, DB_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ActionLogTable.createTable(db);
    }

    /**
     * Called only when an existing file carries a stored version lower than DB_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * Returns the number of rows deleted.
     */
    public long delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
