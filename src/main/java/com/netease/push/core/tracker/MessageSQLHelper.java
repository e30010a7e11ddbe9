/*
 * Creates the SQLite file "unitypush.db" with the event table used by MessageDAO, and hands out
 * one shared helper. On any schema version change the table is dropped and rebuilt.
 */
package com.netease.push.core.tracker;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageSQLHelper extends SQLiteOpenHelper {
    private static MessageSQLHelper instance;

    /**
     * Lazy singleton with a double null check; the public constructor can still create separate
     * helpers.
     */
    public static MessageSQLHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageSQLHelper.class) {
                if (instance == null) {
                    instance = new MessageSQLHelper(context);
                }
            }
        }
        return instance;
    }

    public MessageSQLHelper(Context context) {
        // Schema version 1; raising it makes existing databases go through onUpgrade.
        super(context, "unitypush.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append("table_push_track_event").append(" (");
        // AUTOINCREMENT row ids give the insertion order that queryEvents sorts by.
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("msgId").append(" TEXT, ");
        sql.append("unityPushId").append(" TEXT, ");
        sql.append("serverType").append(" INTEGER, ");
        sql.append("statisType").append(" INTEGER");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table before recreating it, so stored events that were not
        // uploaded are lost.
        if (oldVersion != newVersion) {
            dropTable(db);
            onCreate(db);
        }
    }

    private void dropTable(SQLiteDatabase db) {
        try {
            // IF EXISTS makes dropping an absent table a no-op; an SQLException is printed instead
            // of thrown.
            db.execSQL("DROP TABLE IF EXISTS table_push_track_event");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
