/*
 * Opens the push SDK's SQLite database and defines its two tables: one holds queued product
 * commands and one holds recent message ids. getInstance creates one helper per process on first
 * use, so every DAO shares the same helper and the database object it opens. Schema creation runs
 * the first time the database file is opened. Any change of version drops both tables and
 * recreates them empty.
 */
package com.netease.wenman.pushservice.db

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.netease.wenman.pushservice.util.SdkLog

class PushDatabaseHelper(context: Context, databaseName: String, factory: SQLiteDatabase.CursorFactory?, databaseVersion: Int) :
    SQLiteOpenHelper(context, databaseName, factory, databaseVersion) {

    companion object {
        private var tag = "PushDatabaseHelper"
        @Volatile
        var instance: PushDatabaseHelper? = null
        var databaseVersion = 1
            private set
        var databaseName = "netease_wenman_pushservice.db"
            private set

        /**
         * Double-checked locking. The volatile field lets later callers skip the lock. The second
         * null check inside the lock stops two threads that both saw null from each building a
         * helper. Only the first caller's context is kept; later contexts are ignored.
         */
        fun getInstance(context: Context): PushDatabaseHelper {
            if (instance == null) {
                synchronized(PushDatabaseHelper::class) {
                    if (instance == null) {
                        instance = PushDatabaseHelper(
                            context, databaseName,
                            null,
                            databaseVersion
                        )
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * SQLiteOpenHelper runs this only when the file has no stored version yet, or from onUpgrade
     * after the drop. IF NOT EXISTS makes each statement a no-op when its table is already
     * present.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // 命令表
        val CMD_SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TableConstant.cmdTable.TABLE + " (" +
                    TableConstant.ID_COLUMN + " INTEGER PRIMARY KEY NOT NULL, " +
                    TableConstant.cmdTable.PRODUCT_COLUMN + " TEXT NOT NULL, " +
                    TableConstant.cmdTable.CMD_TYPE_COLUMN + " TEXT NOT NULL, " +
                    TableConstant.cmdTable.PACKAGE_NAME_COLUMN + " TEXT NOT NULL, " +
                    TableConstant.cmdTable.EXTRA_COLUMN + " TEXT)"
        db.execSQL(CMD_SQL_CREATE_TABLE)

        // 消息id表
        val MESSAGE_ID_SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TableConstant.recentMsgIdTable.TABLE + " (" +
                    TableConstant.ID_COLUMN + " INTEGER PRIMARY KEY NOT NULL, " +
                    TableConstant.recentMsgIdTable.MESSAGE_ID_COLUMN + " TEXT, " +
                    TableConstant.recentMsgIdTable.PUSH_ID_COLUMN + " TEXT NOT NULL UNIQUE, " +
                    TableConstant.recentMsgIdTable.MESSAGE_TIMESTAMP_COLUMN + " TEXT)"
        // push_id is declared UNIQUE, so SQLite rejects a second row with the same push id; this
        // constraint is what lets the table deduplicate messages.
        db.execSQL(MESSAGE_ID_SQL_CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        SdkLog.info(
            tag, String.format(
                "onUpdate from %s to %s", oldVersion,
                newVersion
            )
        )
        // There is no column migration: any version difference drops and rebuilds both tables, so
        // stored commands and message ids are lost.
        if (oldVersion != newVersion) {
            dropTables(db)
            onCreate(db)
        }
    }

    private fun dropTables(database: SQLiteDatabase) {
        // A failed drop is only printed, and onCreate still runs afterwards. Because onCreate uses
        // IF NOT EXISTS, a table that failed to drop keeps its old layout.
        try {
            database.execSQL("DROP TABLE IF EXISTS " + TableConstant.cmdTable.TABLE)
            database.execSQL("DROP TABLE IF EXISTS " + TableConstant.recentMsgIdTable.TABLE)
        } catch (sqlException: SQLException) {
            sqlException.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
