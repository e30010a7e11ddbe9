/*
 * SQLite helper for the agent's database, fixed at version 1, which builds every table when the
 * database is first created.
 */
package com.netease.mam.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mam.agent.util.AgentLog;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = DBHelper.class.getSimpleName();
    private static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "netease_apm.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            AgentLog.debug("[" + TAG + "] onCreate createAllTables");
            // The transaction makes table creation all-or-nothing: if createAllTables throws,
            // endTransaction in the finally block runs without setTransactionSuccessful and rolls
            // it back.
            db.beginTransaction();
            DbTableCreator.createAllTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
