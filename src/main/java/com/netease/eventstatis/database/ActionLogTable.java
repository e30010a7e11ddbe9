/*
 * Defines the SQLite schema of the ActionLog table and the static operations on it: create it,
 * insert one ActionLog, read up to n rows back as ActionLog objects, and delete the first n rows.
 * Every operation goes through the shared ESSQLiteOpenHelper instance, whose onCreate calls
 * createTable the first time the database file is made. ACTIONLOG_QUERY_COLUMNS and the COLUMNS_*
 * indices must stay in step, because rows are read by column position.
 */
package com.netease.eventstatis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionLogTable {

    /**
     * Extends BaseColumns to inherit _ID, which the schema makes the autoincrement primary key and
     * deleteFirstCount uses to pick rows.
     */
    public static final class ActionLogColumns implements BaseColumns {

        /**
         * Statistical time
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String C_TIME = "time";
        /**
         * Category
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String C_CATEGORY = "category";
        /**
         * Event ID
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String C_EVENT_ID = "event_id";
        /**
         * User ID
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String C_USER_ID = "user_id";
        /**
         * ClientVersion
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String C_CLIENT_VERSION = "client_version";
        /**
         * OsVersion
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String C_OS_VERSION = "os_version";
        /**
         * Attr
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String C_ATTRIBUTES = "attributes";
        /**
         * ActionLogTable Table Name
         */
        public static final String TABLE_NAME = "ActionLog";
    }

    /**
     * Projection for getActionLogList; the COLUMNS_* constants below are positions in this array,
     * not in the table.
     */
    static String[] ACTIONLOG_QUERY_COLUMNS = new String[] {
        ActionLogColumns.C_USER_ID,
        ActionLogColumns.C_EVENT_ID,
        ActionLogColumns.C_CATEGORY,
        ActionLogColumns.C_ATTRIBUTES,
        ActionLogColumns.C_TIME,
        ActionLogColumns.C_CLIENT_VERSION,
        ActionLogColumns.C_OS_VERSION
    };

    /**
     * Each value is the index of its column in ACTIONLOG_QUERY_COLUMNS, e.g. C_TIME sits at index
     * 4 and is read with getLong(4); reordering the array without updating these reads the wrong
     * columns.
     */
    public static final int COLUMNS_USER_ID = 0;
    public static final int COLUMNS_EVENT_ID = 1;
    public static final int COLUMNS_CATEGORY = 2;
    public static final int COLUMNS_ATTRIBUTES = 3;
    public static final int COLUMNS_TIME = 4;
    public static final int COLUMNS_CLIENT_VERSION = 5;
    public static final int COLUMNS_OS_VERSION = 6;

    /**
     * Create Table
     */
    public static void createTable(SQLiteDatabase db) {
        //@formatter:off
        StringBuilder sb = new StringBuilder();
        // user_id and event_id are NOT NULL. insertActionLog puts every field explicitly, and an
        // explicit null does not fall back to a DEFAULT, so a record with a null user id or event
        // id fails to insert.
        sb.append(" CREATE TABLE ").append(ActionLogColumns.TABLE_NAME).append(" ( ")
          .append(ActionLogColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
          .append(ActionLogColumns.C_USER_ID).append(" TEXT NOT NULL DEFAULT '',")
          .append(ActionLogColumns.C_EVENT_ID).append(" TEXT NOT NULL ,")
          .append(ActionLogColumns.C_CATEGORY).append(" TEXT DEFAULT '',")
          .append(ActionLogColumns.C_ATTRIBUTES).append(" TEXT DEFAULT '',")
          .append(ActionLogColumns.C_TIME).append(" INTEGER ,")
          .append(ActionLogColumns.C_CLIENT_VERSION).append(" TEXT DEFAULT '',")
          .append(ActionLogColumns.C_OS_VERSION).append(" TEXT DEFAULT ''")
          .append(" ) ");
        //@formatter:on

        db.execSQL(sb.toString());
    }

    /**
     * Returns true only when a row id above 0 comes back; a null actionLog returns false without
     * touching the database.
     */
    public static boolean insertActionLog(Context context, ActionLog actionLog) {
        boolean isDone = false;
        if (actionLog != null) {
            // Sized for the seven columns written below; _ID is left for SQLite to assign.
            ContentValues value = new ContentValues(ACTIONLOG_QUERY_COLUMNS.length);
            value.put(ActionLogColumns.C_USER_ID, actionLog.getUserId());
            value.put(ActionLogColumns.C_EVENT_ID, actionLog.getEventId());
            value.put(ActionLogColumns.C_CATEGORY, actionLog.getCategory());
            value.put(ActionLogColumns.C_ATTRIBUTES, actionLog.getAttributes());
            value.put(ActionLogColumns.C_TIME, actionLog.getTime());
            value.put(ActionLogColumns.C_CLIENT_VERSION, actionLog.getClientVersion());
            value.put(ActionLogColumns.C_OS_VERSION, actionLog.getOsVersion());
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails (for
            // example, on a NOT NULL violation), which yields false.
            long ret = ESSQLiteOpenHelper.getInstance(context).insert(ActionLogColumns.TABLE_NAME, value);
            isDone = ret > 0 ? true : false;
        }
        return isDone;
    }

    /**
     * A value of n of 0 or less does nothing. Otherwise, the rows whose _ids are among the first n
     * returned by the subquery are deleted, with that order being SQLite's scan order, as no ORDER
     * BY is given.
     */
    public static void deleteFirstCount(Context context, int n) {
        if (n > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(" DELETE FROM ").append(ActionLogColumns.TABLE_NAME).append(" WHERE ").append(ActionLogColumns._ID)
                    .append(" IN ").append(" ( ").append("SELECT ").append(ActionLogColumns._ID).append(" FROM ")
                    .append(ActionLogColumns.TABLE_NAME).append(" LIMIT ").append(n).append(" ) ");

            ESSQLiteOpenHelper.getInstance(context).getWritableDatabase().execSQL(sb.toString());
        }
    }

    /**
     * n becomes the query's LIMIT text. In SQLite a negative limit means no limit, so n = -1
     * returns every row, while n = 0 returns none.
     */
    public static List<ActionLog> getActionLogList(Context context, int n) {
        SQLiteDatabase db = ESSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = db.query(ActionLogColumns.TABLE_NAME, ACTIONLOG_QUERY_COLUMNS, null, null, null, null, null,
                String.valueOf(n));
        // A null cursor yields an empty, immutable list rather than null.
        if (cursor != null) {
            try {
                // Pre-sized to the cursor's row count, which is at most n.
                List<ActionLog> actionLogList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    ActionLog actionLog = new ActionLog();
                    actionLog.setUserId(cursor.getString(COLUMNS_USER_ID));
                    actionLog.setUserId(cursor.getString(COLUMNS_USER_ID));
                    actionLog.setEventId(cursor.getString(COLUMNS_EVENT_ID));
                    actionLog.setCategory(cursor.getString(COLUMNS_CATEGORY));
                    actionLog.setAttributes(cursor.getString(COLUMNS_ATTRIBUTES));
                    // time is stored as INTEGER and read back as a long.
                    actionLog.setTime(cursor.getLong(COLUMNS_TIME));
                    actionLog.setClientVersion(cursor.getString(COLUMNS_CLIENT_VERSION));
                    actionLog.setOsVersion(cursor.getString(COLUMNS_OS_VERSION));
                    actionLogList.add(actionLog);
                }
                return actionLogList;
            } finally {
                cursor.close();
            }
        }
        return Collections.emptyList();
    }
}
